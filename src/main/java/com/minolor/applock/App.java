/*
 * Sets up process-wide state when the application starts: it activates the analytics library with
 * a key read from string resources and turns on its automatic activity tracking. It then registers
 * the notification channel that the locker service posts to, so the channel exists before any
 * screen or service runs.
 */
package com.minolor.applock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {

    /**
     * Id of the channel created in createChannelID; notifications must name this same id to land
     * in that channel.
     */
    public final String CHANNEL_ID = "app_locker";

    @Override
    public void onCreate() {
        super.onCreate();
        String yandexMetricaKey = getString(R.string.app_metrica);
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(yandexMetricaKey).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
        createChannelID();
    }

    public void createChannelID(){
        // Notification channels exist only from API 26, so on older versions nothing is created
        // and notifications need no channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Locker Service", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Scans the services the system reports as running and matches on the fully qualified class
     * name; returns false when none matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
