/*
 * Tests the pattern lock screen that MainActivity opens when a main pattern is stored: the right
 * pattern opens the main menu and finishes the lock screen, a wrong one shows an error and stays,
 * and back goes to the home screen.
 */
package com.minolor.applock.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.minolor.applock.MainActivity;
import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternPasswordActivityTest {
    private Activity lockScreen;

    @Before
    public void openThisAppWithAPatternStored() {
        // Unlike FingerPrintActivityTest, this file sets up no fingerprint reader, and the first
        // test expects the pattern screen to be the one opened.
        Phone.prefs().edit()
                .putString(Config.GET_THIS_APP_PASSWORD, "0124").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        lockScreen = Phone.nextActivity();
    }

    @Test
    public void theStoredPatternOpensTheMainMenu() {
        assertTrue(lockScreen instanceof PatternPasswordActivity);
        // 0, 1, 2, 4 matches the stored 0124 dot for dot.
        Phone.drawPattern(lockScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void anotherPatternShowsTheErrorAndStays() {
        // 0, 1, 2 is the stored pattern without its last dot, so this checks that a matching start
        // alone does not unlock.
        Phone.drawPattern(lockScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        assertEquals(Phone.app().getString(R.string.wrong_pattern), ((TextView) lockScreen.findViewById(R.id.header)).getText().toString());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(lockScreen.isFinishing());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        // onKeyDown is called directly, so this checks the activity's own back handling: it must
        // start a home-category intent and finish itself.
        lockScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(Phone.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lockScreen.isFinishing());
    }
}
