/*
 * Routes each launch to the right first screen and finishes at once, so this activity never stays
 * on the back stack. If no master password is stored, it opens the list of apps to lock. Otherwise
 * it opens the fingerprint screen when fingerprint hardware is present, or the pattern screen, and
 * passes the stored password for this app so that screen can check it. A second back press within
 * 1.5 seconds closes the activity.
 */
package com.minolor.applock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.minolor.applock.ui.AppsOnLock;
import com.minolor.applock.ui.FingerPrintActivity;
import com.minolor.applock.ui.PatternPasswordActivity;
import com.minolor.applock.util.Config;

@SuppressWarnings("convert_to_lambda")
public class MainActivity extends AppCompatActivity {

    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    private long lastTimeBackPressed;

    //===================================[Override Methods]==================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // "NULL" is the default returned when the key is absent, so this literal string also
        // serves as the marker for no master password.
        if (sharedPreferences.getString("password_key_main", "NULL").equals("NULL")) {
            startActivity(new Intent(getApplicationContext(), AppsOnLock.class));
            finish();
        } else {
            Intent intent;
            // Only the presence of the hardware is checked, not whether any fingerprint is
            // enrolled.
            if (checkFingerprintCompatibility(getApplicationContext())) {
                intent = new Intent(getApplicationContext(), FingerPrintActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), PatternPasswordActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The state extra tells the lock screen it guards this app itself; the password extra
            // carries the value stored under GET_THIS_APP_PASSWORD, or "NULL" if that key is
            // absent.
            intent.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
            intent.putExtra(Config.GET_PASSWORD, sharedPreferences.getString(Config.GET_THIS_APP_PASSWORD, "NULL"));
            startActivity(intent);
            finish();
        }
    }

    public static boolean checkFingerprintCompatibility(@NonNull Context context) {
        return android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: presses at 1000 ms and 2200 ms differ by 1200, which is under 1500, so the
            // second one finishes. Had it come at 2600 ms, the gap of 1600 would only restart the
            // window and show the toast again.
            if (System.currentTimeMillis() - lastTimeBackPressed < TIME_INTERVAL_FOR_EXIT){
                finish();
            }else {
                lastTimeBackPressed = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(),R.string.tapAgainToExit,Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
