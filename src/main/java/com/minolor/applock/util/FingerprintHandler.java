/*
 * Receives fingerprint results for the activity given to the constructor and chooses where to go
 * on success. When that activity's intent carries the only-check mode, it goes to the home screen.
 * When the state is GET_THIS_APP_KEY, it opens the main menu; otherwise it launches the locked
 * package callingApp after recording it in the service's unblockedApps. startAuthentication must
 * run first to register this object as the callback. Each success also moves a COUNT_CODE counter
 * in the app preferences, which shows the activity's interstitial ad on every fourth success.
 */
package com.minolor.applock.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.minolor.applock.R;
import com.minolor.applock.ui.FingerPrintActivity;
import com.minolor.applock.ui.MainMenuActivity;
import com.minolor.applock.util.services.BlockEverOnService;

/**
 * Класс обработчика для входа посредством FingerPrint;
 * В режиме ONLY_CHECK_MODE после успешного ввода переходим на домашний экран
 * Если state 2(Это самое приложение) -- мы просто заходим на главное меню
 * Иначе -- запускаем заблокированное приложение callingApp
 * После каждого успешного ввода обновляем счётчик COUNT_CODE; при значении 4 показываем рекламу
 */

@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback{
    //переданное activity, с котрого мы должны перейти и состояние этого действия
    private Activity applicationActivity;
    /**
     * Package launched after a successful scan whenever state is not GET_THIS_APP_KEY.
     */
    private String callingApp;
    private int state;

    public FingerprintHandler(Activity applicationActivity, String callingApp, int state) {
        this.applicationActivity = applicationActivity;
        this.callingApp = callingApp;
        this.state = state;
    }

    @RequiresApi(Build.VERSION_CODES.M)
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(applicationActivity.getApplicationContext(),
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        SharedPreferences prefs = applicationActivity.getSharedPreferences(applicationActivity.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferences = prefs.edit();
        // The check-only mode is read from the activity's intent, not from state, and it wins over
        // both state branches; the null test keeps equals off a missing extra.
        if(applicationActivity.getIntent().getStringExtra(Config.MODE) != null && applicationActivity.getIntent().getStringExtra(Config.MODE).equals(Config.MODE_ONLY_CHECK)) {
            showHomeScreen();
        } else {
            if (state == Config.GET_THIS_APP_KEY) {
                // NEW_TASK is required because the start goes through the application context
                // rather than the activity.
                applicationActivity.getApplicationContext().startActivity(new Intent(applicationActivity.getApplicationContext(), MainMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                applicationActivity.finish();
            } else {
                try {
                    // Records the package in the service's static unblockedApps before launching
                    // it; lockScreenReciver clears that collection when the screen turns off.
                    BlockEverOnService.unblockedApps.add(callingApp);
                    Intent intent = applicationActivity.getPackageManager().getLaunchIntentForPackage(callingApp);
                    applicationActivity.startActivity(intent);
                    applicationActivity.finish();
                } catch (Exception e) {
                }
            }
        }

        // Counter trace: successes read 1, 2 and 3 and write 2, 3 and 4, and the fourth reads 4,
        // resets to 1 and tries the ad, so the cycle repeats every four successes; a missing value
        // counts as 1.
        int unlockCount = prefs.getInt("COUNT_CODE", 1);
        if(unlockCount == 4) {
            unlockCount = 1;
            preferences.putInt("COUNT_CODE", unlockCount);
            // The activity must be a FingerPrintActivity because mInterstitialAd is read through a
            // cast. A loaded ad shows at once; otherwise it is checked again after 1 s, and if it
            // is still not loaded, show is called after another 1 s without a further check.
            if(((FingerPrintActivity) applicationActivity).mInterstitialAd != null && ((FingerPrintActivity) applicationActivity).mInterstitialAd.isLoaded()) {
                ((FingerPrintActivity) applicationActivity).mInterstitialAd.show();
            } else if (((FingerPrintActivity) applicationActivity).mInterstitialAd != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((FingerPrintActivity) applicationActivity).mInterstitialAd.isLoaded()) {
                            ((FingerPrintActivity) applicationActivity).mInterstitialAd.show();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((FingerPrintActivity) applicationActivity).mInterstitialAd.show();
                                }
                            }, 1000);
                        }
                    }
                }, 1000);
            }
        } else {
            // Re-reads the stored count and adds one, for example 2 becomes 3.
            preferences.putInt("COUNT_CODE", prefs.getInt("COUNT_CODE", 1)+1);
        }

        // The reset or the increment is written only here, asynchronously through apply.
        preferences.apply();


    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // Runs for each unrecognised finger and only shows a toast, so the scan keeps listening.
        Toast.makeText(applicationActivity.getApplicationContext(), "The scanner did not recognize the existing data!", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the launcher through a home intent; NEW_TASK is needed when starting from the
     * application context. Always returns true.
     */
    public boolean showHomeScreen () {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationActivity.getApplicationContext().startActivity(startMain);
        return true;
    }


}
