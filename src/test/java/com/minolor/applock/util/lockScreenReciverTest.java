/*
 * Sends screen-on and boot broadcasts to the app and collects every activity they start. Each
 * broadcast is expected to start AppRefreshingActivity, which in turn starts the lock service.
 * When the lock-at-screen-on setting is on and a main pattern is stored, the pattern lock screen
 * is also started in check-only mode, and unlocking it goes to the home screen.
 */
package com.minolor.applock.util;

import android.content.Intent;

import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.ui.AppRefreshingActivity;
import com.minolor.applock.ui.PatternPasswordActivity;
import com.minolor.applock.util.services.BlockEverOnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class lockScreenReciverTest {

    @Before
    public void startTheApp() {
        Phone.openFromLauncher();
    }

    private void storePatternAndScreenOnSetting(boolean lockAtScreenOn) {
        Phone.prefs().edit()
                .putString(Config.GET_THIS_APP_PASSWORD, "0124")
                .putBoolean(Phone.app().getString(R.string.BLOCK_SYS_MONITOR), lockAtScreenOn)
                .commit();
    }

    private List<Intent> broadcast(String action) {
        Phone.app().sendBroadcast(new Intent(action));
        Phone.run(0);
        List<Intent> started = new ArrayList<>();
        // Drains the started intents until none are left, keeping them in the order they were
        // started, so nothing from one broadcast is still queued for the next.
        for (Intent intent; (intent = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    private static List<String> classesOf(List<Intent> intents) {
        List<String> classes = new ArrayList<>();
        for (Intent intent : intents) {
            classes.add(intent.getComponent().getClassName());
        }
        return classes;
    }

    @Test
    public void screenOnRestartsTheLockService() {
        List<Intent> started = broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(Arrays.asList(AppRefreshingActivity.class.getName()), classesOf(started));
        // The broadcast starts only AppRefreshingActivity; building that activity is what must
        // start the service.
        Robolectric.buildActivity(AppRefreshingActivity.class, started.get(0)).setup();
        assertTrue(Phone.nextService() instanceof BlockEverOnService);
    }

    @Test
    public void withThePhoneLockOnScreenOnAndBootOpenTheLockScreenThatGoesHome() {
        storePatternAndScreenOnSetting(true);
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_BOOT_COMPLETED}) {
            List<Intent> started = broadcast(action);
            assertTrue(action, classesOf(started).contains(AppRefreshingActivity.class.getName()));
            // If no lock screen was started, indexOf gives -1 and get(-1) throws, which fails the
            // test.
            Intent lock = started.get(classesOf(started).indexOf(PatternPasswordActivity.class.getName()));
            assertEquals(Config.MODE_ONLY_CHECK, lock.getStringExtra(Config.MODE));
            assertEquals("0124", lock.getStringExtra(Config.GET_PASSWORD));

            PatternPasswordActivity lockScreen = Robolectric.buildActivity(PatternPasswordActivity.class, lock).setup().get();
            Phone.drawPattern(lockScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
            assertTrue(shadowOf(Phone.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void withThePhoneLockOffScreenOnAndBootOpenNoLockScreen() {
        storePatternAndScreenOnSetting(false);
        // With the setting off, AppRefreshingActivity is the only start, for both screen on and
        // boot.
        assertEquals(Arrays.asList(AppRefreshingActivity.class.getName()), classesOf(broadcast(Intent.ACTION_SCREEN_ON)));
        assertEquals(Arrays.asList(AppRefreshingActivity.class.getName()), classesOf(broadcast(Intent.ACTION_BOOT_COMPLETED)));
    }
}
