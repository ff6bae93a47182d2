/*
 * Adds a fingerprint path to the pattern lock screen. The parent first reads the intent and builds
 * the pattern view, then this class loads an interstitial ad. On Android M or later with the
 * sensor ready, it changes the header prompt and starts a FingerprintHandler with the parent's
 * callingApp and state. The pattern keeps working alongside the fingerprint.
 */
package com.minolor.applock.ui;

import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.FingerprintHandler;

/**
 * The pattern lock screen with the fingerprint added: when the reader is READY (hardware, an
 * enrolled finger and a secure keyguard), FingerprintHandler unlocks on a recognised finger; the
 * pattern stays as the fallback.
 */
public class FingerPrintActivity extends PatternPasswordActivity {
    public InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first because it sets the layout and fills header, callingApp and state,
        // which the fingerprint branch reads.
        super.onCreate(savedInstanceState);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The && short-circuits, so below Android M neither checkSensorState nor the
        // FingerprintManager lookup runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSensorState() == Config.SensorState.READY) {
            header.setText(R.string.touch_the_sensor);
            new FingerprintHandler(this, callingApp, state).startAuthentication(getSystemService(FingerprintManager.class), null);
        }
    }

    private Config.SensorState checkSensorState() {
        // The checks run in order (hardware, secure keyguard, enrolled fingers), and the first one
        // that fails decides the returned state.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        if (!fingerprintManager.isHardwareDetected()) {
            return Config.SensorState.NOT_SUPPORTED;
        }
        if (!((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardSecure()) {
            return Config.SensorState.NOT_BLOCKED;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return Config.SensorState.NO_FINGERPRINTS;
        }
        return Config.SensorState.READY;
    }
}
