/*
 * Starts BlockEverOnService when no running service has its class name, then closes. If a matching
 * service is already running, the activity stays open on its layout. Any exception is shown as a
 * toast.
 */
package com.minolor.applock.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.minolor.applock.R;
import com.minolor.applock.util.services.BlockEverOnService;

public class AppRefreshingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_refreshing);

        try {

            if (!isServiceRunning(BlockEverOnService.class)) {
                // From API 26, a background-started service must be launched with
                // startForegroundService, and it must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getApplicationContext(), BlockEverOnService.class));
                } else {
                    startService(new Intent(getApplicationContext(), BlockEverOnService.class));
                }
                finish();
            }
        }catch (Exception ex){
            Toast.makeText(this.getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the result count. Each running service is matched by
        // its fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
