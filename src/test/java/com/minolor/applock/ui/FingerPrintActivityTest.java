/*
 * Drives the fingerprint lock screen with Robolectric's package manager, fingerprint and keyguard
 * shadows set up as a phone with a reader, one enrolled finger and a secure lock. Each test opens
 * the screen in one of two ways: through MainActivity, which is expected to hand over to
 * FingerPrintActivity once a main pattern is stored, or with an explicit intent for a locked app.
 * The test then makes the shadow reader report success or failure and checks what is started or
 * shown.
 */
package com.minolor.applock.ui;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.InterstitialAd;
import com.minolor.applock.MainActivity;
import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.services.BlockEverOnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {
    /**
     * The shadow behind the app's fingerprint service; tests call it to make an authentication
     * succeed or fail.
     */
    private ShadowFingerprintManager reader;

    @Before
    public void aReaderWithAnEnrolledFingerAndASecureKeyguard() {
        // A normal permission: Android grants it at install, as the manifest asks for it.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The feature, the detected hardware, an enrolled finger and a secure keyguard are all set
        // so the fingerprint path can be taken; the last test unsets the keyguard to check the
        // fallback.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(Phone.app().getSystemService(Context.FINGERPRINT_SERVICE));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // Stores the main pattern 0124, which is the top row and then the centre dot (4 = row 1 *
        // 3 + column 1), so MainActivity has a pattern to check against.
        Phone.prefs().edit()
                .putString(Config.GET_THIS_APP_PASSWORD, "0124").commit();
    }

    private FingerPrintActivity openThisApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cast fails the test if MainActivity opens any lock screen other than the fingerprint
        // one.
        return (FingerPrintActivity) Phone.nextActivity();
    }

    @Test
    public void aRecognisedFingerOpensTheMainMenuAndEveryFourthShowsTheAd() {
        // A one-element array, so the anonymous ad below can count into it; a local int cannot be
        // changed from inside that class.
        final int[] adsShown = {0};
        for (int success = 1; success <= 4; success++) {
            FingerPrintActivity lockScreen = openThisApp();
            // Replaces the activity's ad with one whose show() only counts its calls, so the test
            // can see when the ad would appear.
            lockScreen.mInterstitialAd = new InterstitialAd(lockScreen) {
                @Override
                public void show() {
                    adsShown[0]++;
                }
            };
            reader.authenticationSucceeds();
            // Lets 2500 ms of queued work run, so that delayed steps after the success are done
            // before the main menu is checked.
            Phone.run(2500);
            assertEquals(MainMenuActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
            // The counter adds up across the whole loop, so it must stay 0 after successes 1 to 3
            // and be exactly 1 after the fourth. That means one show per four successes, counted
            // across four separate screens.
            assertEquals("success " + success, success == 4 ? 1 : 0, adsShown[0]);
        }
    }

    @Test
    public void anUnrecognisedFingerShowsTheHandlersToast() {
        openThisApp();
        reader.authenticationFails();
        assertEquals("The scanner did not recognize the existing data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecognisedFingerLaunchesTheLockedAppAndKeepsItUnlocked() {
        Phone.installLauncherApp("com.whatsapp", "WhatsApp");
        Intent lock = new Intent(Phone.app(), FingerPrintActivity.class)
                .putExtra(Config.CURRENT_USING_STATE, Config.GET_OTHER_APP_KEY)
                .putExtra(Config.GET_PASSWORD, "0124")
                .putExtra(Config.GET_CALLING_APP, "com.whatsapp");
        Robolectric.buildActivity(FingerPrintActivity.class, lock).setup();
        reader.authenticationSucceeds();
        assertEquals("com.whatsapp", shadowOf(Phone.app()).getNextStartedActivity().getComponent().getPackageName());
        // After a success, the package is expected in the lock service's static unblockedApps set,
        // which that service checks before locking the app again.
        assertTrue(BlockEverOnService.unblockedApps.contains("com.whatsapp"));
    }

    @Test
    public void withoutASecureKeyguardOnlyThePatternUnlocks() {
        // This is set after the @Before method ran but before the screen opens, so the activity
        // sees an insecure keyguard and should show the pattern header instead.
        shadowOf((KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        FingerPrintActivity lockScreen = openThisApp();
        assertEquals(Phone.app().getString(R.string.draw_pattern_to_unlock), lockScreen.header.getText().toString());
        // The stored 0124, drawn on the pattern view, is expected to unlock just as it does on
        // PatternPasswordActivity.
        Phone.drawPattern(lockScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
