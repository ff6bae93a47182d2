package com.minolor.applock.util.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.minolor.applock.App;
import com.minolor.applock.R;
import com.minolor.applock.ui.FingerPrintActivity;
import com.minolor.applock.ui.PatternPasswordActivity;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.lockScreenReciver;

import java.util.ArrayList;

/**
 * Foreground service that watches which app comes to the foreground (usage access) and puts the
 * lock screen in front of each protected app: a package stored as a key in APP_PREFERENCES that
 * is not this app and was not unlocked since the screen last went off.
 */
public class BlockEverOnService extends Service {
    /**
     * Apps unlocked since the screen last went off; lockScreenReciver empties it at screen-off.
     */
    public static ArrayList<String> unblockedApps = new ArrayList<>();

    private static final long POLL_INTERVAL = 500;
    private final Handler handler = new Handler();
    private long lastPollTime;
    private String foregroundApp;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            String app = currentForegroundApp();
            if (app != null && !app.equals(foregroundApp)) {
                foregroundApp = app;
                SharedPreferences prefs = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                if (prefs.contains(app) && !app.equals(getPackageName()) && !unblockedApps.contains(app)) {
                    openLockScreen(app, prefs.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
                }
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1, new NotificationCompat.Builder(this, ((App) getApplication()).CHANNEL_ID)
                .setSmallIcon(R.drawable.locked)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.protecting_your_apps))
                .build());
        lastPollTime = System.currentTimeMillis();
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The package of the last app moved to the foreground since the previous poll, or null when
     * none was.
     */
    private String currentForegroundApp() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastPollTime, now);
        lastPollTime = now;
        String app = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                app = event.getPackageName();
            }
        }
        return app;
    }

    private void openLockScreen(String app, String password) {
        Intent intent;
        if (lockScreenReciver.checkFingerprintCompatibility(this)) {
            intent = new Intent(this, FingerPrintActivity.class);
        } else {
            intent = new Intent(this, PatternPasswordActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Config.CURRENT_USING_STATE, Config.GET_OTHER_APP_KEY);
        intent.putExtra(Config.GET_PASSWORD, password);
        intent.putExtra(Config.GET_CALLING_APP, app);
        startActivity(intent);
    }
}
