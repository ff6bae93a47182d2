/*
 * Handles screen-on, screen-off and boot broadcasts for the app lock. On screen-on or boot, it
 * opens AppRefreshingActivity when BlockEverOnService is not among the running services.
 * Screen-off clears the service's unblockedApps. When a main password is stored and the
 * BLOCK_SYS_MONITOR setting is on, screen-on and boot also open a check-only lock screen, either
 * fingerprint or pattern.
 */
package com.minolor.applock.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.Toast;

import com.minolor.applock.R;
import com.minolor.applock.ui.AppRefreshingActivity;
import com.minolor.applock.ui.FingerPrintActivity;
import com.minolor.applock.ui.PatternPasswordActivity;
import com.minolor.applock.util.services.BlockEverOnService;

public class lockScreenReciver extends BroadcastReceiver {
    /**
     * Set to false each time the check-only lock screen is launched; this class never sets it back
     * to true.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            try {
                // Any exception from the check or the start is shown as a short toast instead of
                // propagating.
                if (!isServiceRunning(context, BlockEverOnService.class)) {
                    Intent intent2 = new Intent(context, AppRefreshingActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if(BlockEverOnService.unblockedApps!=null) {
                BlockEverOnService.unblockedApps.clear();
            }

        }

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // All three conditions must hold: the action is screen-on or boot, a main password other
        // than the "NULL" default exists, and BLOCK_SYS_MONITOR is true, which defaults to false.
        if (((intent.getAction().equals(Intent.ACTION_SCREEN_ON)) || (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))) &&
                !prefs.getString(Config.GET_THIS_APP_PASSWORD, "NULL").equals("NULL") &&
                prefs.getBoolean(context.getResources().getString(R.string.BLOCK_SYS_MONITOR), false)) {


            wasScreenOn = false;
            Intent intent1;
            // The fingerprint screen is chosen whenever hardware is detected, even if no
            // fingerprint is enrolled.
            if (checkFingerprintCompatibility(context)) {
                intent1 = new Intent(context, FingerPrintActivity.class);
            } else {
                intent1 = new Intent(context, PatternPasswordActivity.class);
            }

            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These extras ask for a check of this app's own key in check-only mode, which
            // FingerprintHandler turns into a jump to the home screen on success.
            intent1.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
            intent1.putExtra(Config.GET_PASSWORD, prefs.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
            intent1.putExtra(Config.MODE, Config.MODE_ONLY_CHECK);
            context.startActivity(intent1);

        }
        // isBlocksRunning is reset to false only when the service is not found running, and the
        // reset happens before the service is restarted.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            try {
                if (!isServiceRunning(context, BlockEverOnService.class)) {
                    SharedPreferences.Editor preferences = prefs.edit();
                    preferences.putBoolean("isBlocksRunning", false);
                    preferences.apply();
                    Intent intent2 = new Intent(context, AppRefreshingActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } catch (Exception e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Works like FingerprintHandler.showHomeScreen but uses the given context; always returns
     * true.
     */
    public boolean showHomeScreen(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        return true;
    }

    /**
     * True whenever fingerprint hardware exists, regardless of enrolled fingerprints or
     * permission.
     */
    public static boolean checkFingerprintCompatibility(@NonNull Context context) {
            return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * Compares class names of running services; Integer.MAX_VALUE asks for no limit, and an empty
     * list yields false.
     */
    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
