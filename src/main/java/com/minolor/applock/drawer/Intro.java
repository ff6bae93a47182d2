/*
 * Acts as a splash screen that starts the PhoneIsLockedChecker service, paints the status bar
 * black on API 21 and up, hides the action bar, and then forwards to MainActivity after a short
 * delay. The delay is 400 ms on the first run and 850 ms later on; the first run is recorded by
 * storing false under isInit. Helpers check the usage-stats permission through AppOpsManager. They
 * can also open the system usage-access settings and poll until the permission is granted, then
 * bring this activity back to the front.
 */
package com.minolor.applock.drawer;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.minolor.applock.MainActivity;
import com.minolor.applock.R;
import com.minolor.applock.util.services.PhoneIsLockedChecker;

@SuppressWarnings("convert_to_lambda")
public class Intro extends AppCompatActivity {

    //===================================[Global Variables]==================================//

    private final int REQUEST_CODE_PERMISSION_ACCESS = 10295;
    /**
     * Shared between usageAccessSettingsPage and its polling runnable, which reposts itself on
     * this handler until the check passes.
     */
    private Handler permissionCheckingHandler;
    private Runnable waitingRunnable;

    /**
     * Window in milliseconds within which a second back press closes the splash.
     */
    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    private long lastTimeBackPressed;

    //===================================[Override Methods]==================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The service is started again on every creation of this activity, not only on the first
        // run.
        startService(new Intent(getApplicationContext(), PhoneIsLockedChecker.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(Color.BLACK);
        }

        getSupportActionBar().hide();

        startApp();

    }

    private void accessAllowed() {
        long delay;

        SharedPreferences prefs = getSharedPreferences(getApplicationContext().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // A missing key counts as the first run.
        Boolean init = prefs.getBoolean("isInit", true);

        if (init) {
            delay = 400;
        } else {
            delay = 850;
        }


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences(getApplicationContext().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
                Boolean init = prefs.getBoolean("isInit", true);
                if (init) {

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    // commit writes synchronously, so isInit is already stored as false before
                    // finish runs and the next launch takes the 850 ms path.
                    SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isInit", false);
                    editor.commit();

                } else {

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }

                // Finishing removes the splash, so back from MainActivity does not return here.
                finish();
            }
        }, delay);

    }

    //Открывает настройки доступа к статистике использования и ждёт выдачи разрешения
    public void usageAccessSettingsPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        Toast.makeText(getApplicationContext(), getString(R.string.make_the_roots), Toast.LENGTH_LONG).show();

        // Checks every 300 ms until usage access is granted, then brings this activity back to the
        // top. Each check is posted again, so the main thread stays free in between.
        waitingRunnable = new Runnable() {
            @Override
            public void run() {
                if (checkPermission())
                    clearToThis();
                else
                    permissionCheckingHandler.postDelayed(this, 300);
            }
        };
        permissionCheckingHandler = new Handler();
        // The first check comes 500 ms after the settings screen is opened.
        permissionCheckingHandler.postDelayed(waitingRunnable, 500);
    }

    public boolean startApp() {
        // The result is only returned: accessAllowed schedules the move to MainActivity whether or
        // not usage access is granted.
        boolean userHavePermision = checkPermission();
        accessAllowed();
        return userHavePermision;
    }

    public boolean checkPermission() {
        boolean summaryPermissionSuccess;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as
            // granted, so modes such as MODE_IGNORED or MODE_DEFAULT give false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getApplicationContext().getPackageName());
            summaryPermissionSuccess = (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any exception while querying counts as not granted.
            summaryPermissionSuccess = false;
        }

        return summaryPermissionSuccess;
    }

    private void clearToThis() {
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        // CLEAR_TOP brings an existing instance of this activity to the front and finishes the
        // activities above it in the same task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Same double-press rule as the launcher screen: a second press inside 1500 ms
            // finishes, and any slower press restarts the window.
            if (System.currentTimeMillis() - lastTimeBackPressed < TIME_INTERVAL_FOR_EXIT) {
                finish();
            } else {
                lastTimeBackPressed = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), R.string.tapAgainToExit, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
