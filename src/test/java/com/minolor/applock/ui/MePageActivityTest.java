/*
 * Checks two settings on the Me page: the switch that stores whether to lock at screen on, and the
 * button that leads to setting a new main pattern.
 */
package com.minolor.applock.ui;

import android.content.Intent;

import com.minolor.applock.Phone;
import com.minolor.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MePageActivityTest {

    @Test
    public void theSwitchStoresTheLockAtScreenOnSetting() {
        MePageActivity activity = Robolectric.buildActivity(MePageActivity.class).setup().get();
        // The preference key is a string resource, so the test reads it through the same resource
        // rather than spelling it out.
        String key = activity.getString(R.string.BLOCK_SYS_MONITOR);
        activity.findViewById(R.id.blockSysMonitor).performClick();
        // Each click flips the stored boolean. Each read uses a default opposite to the expected
        // value, which proves the key was written both times.
        assertTrue(Phone.prefs().getBoolean(key, false));
        activity.findViewById(R.id.blockSysMonitor).performClick();
        assertFalse(Phone.prefs().getBoolean(key, true));
    }

    @Test
    public void changePatternReplacesTheStoredPattern() {
        Phone.prefs().edit().putString("password_key_main", "0124").commit();
        Robolectric.buildActivity(MePageActivity.class).setup().get().findViewById(R.id.changePattern).performClick();
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        // The intent the Me page started is built into a real activity, so the extras that page
        // supplied decide which stored pattern is replaced.
        SetPatternPasswordActivity setPattern = Robolectric.buildActivity(SetPatternPasswordActivity.class, intent).setup().get();
        Phone.drawPattern(setPattern.findViewById(R.id.pattern_lock_view), 2, 4, 6);
        Phone.drawPattern(setPattern.findViewById(R.id.pattern_lock_view), 2, 4, 6);
        // 246 is the diagonal from the top right to the bottom left, and it replaces the earlier
        // 0124.
        assertEquals("246", Phone.prefs().getString("password_key_main", null));
    }
}
