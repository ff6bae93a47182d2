package com.minolor.applock.util.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.minolor.applock.util.lockScreenReciver;

/**
 * Keeps a lockScreenReciver registered for screen on and screen off while it runs: Android hands
 * these two broadcasts only to receivers registered in code.
 */
public class PhoneIsLockedChecker extends Service {
    private lockScreenReciver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new lockScreenReciver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
