/*
 * Covers setting a pattern by drawing it twice. The helper opens the screen in a given state, with
 * the preference key to write and a list of two apps: WhatsApp chosen and Chrome not.
 * SET_THIS_APP_KEY stores the main pattern; SET_APPS_KEY also writes the pattern under each chosen
 * app and removes the apps not chosen. A matching second drawing stores the pattern and opens the
 * main menu, while a mismatch shows an error and starts over.
 */
package com.minolor.applock.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.InitApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetPatternPasswordActivityTest {

    private static SetPatternPasswordActivity open(int state) {
        // The extras use the literal keys state and get_password, so the tests expect the activity
        // to read them under exactly those names.
        Intent intent = new Intent(Phone.app(), SetPatternPasswordActivity.class)
                .putExtra("state", state)
                .putExtra("get_password", "password_key_main")
                .putExtra(Config.GET_APPS_LIST, new ArrayList<>(Arrays.asList(
                        new InitApp(null, "WhatsApp", "com.whatsapp", true),
                        new InitApp(null, "Chrome", "com.android.chrome", false))));
        return Robolectric.buildActivity(SetPatternPasswordActivity.class, intent).setup().get();
    }

    private static void assertOpensTheMainMenu() {
        assertEquals(MainMenuActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPatternDrawnTwiceIsStoredAndOpensTheMainMenu() {
        SetPatternPasswordActivity activity = open(Config.SET_THIS_APP_KEY);
        View patternView = activity.findViewById(R.id.pattern_lock_view);
        Phone.drawPattern(patternView, 0, 1, 2, 4);
        // After the first drawing nothing is stored yet; the header asks for the pattern again.
        assertEquals(activity.getString(R.string.repeat_pattern), ((TextView) activity.findViewById(R.id.header)).getText().toString());
        Phone.drawPattern(patternView, 0, 1, 2, 4);
        // The default "NULL" makes a missing key show up as a clear mismatch in a failing
        // assertion.
        assertEquals("0124", Phone.prefs().getString("password_key_main", "NULL"));
        assertOpensTheMainMenu();
    }

    @Test
    public void twoDifferentPatternsSaySoAndStartOver() {
        SetPatternPasswordActivity activity = open(Config.SET_THIS_APP_KEY);
        View patternView = activity.findViewById(R.id.pattern_lock_view);
        Phone.drawPattern(patternView, 0, 1, 2, 4);
        Phone.drawPattern(patternView, 6, 7, 8);
        // The mismatch message is checked as a literal string rather than a resource, so any
        // change to that text must be made here as well.
        assertEquals("Ключи не совпадают", ((TextView) activity.findViewById(R.id.header)).getText().toString());
        assertFalse(Phone.prefs().contains("password_key_main"));
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        // The mismatch reset the screen to its first step, so 678 drawn twice is now stored and
        // the earlier 0124 plays no part.
        Phone.drawPattern(patternView, 6, 7, 8);
        Phone.drawPattern(patternView, 6, 7, 8);
        assertEquals("678", Phone.prefs().getString("password_key_main", "NULL"));
    }

    @Test
    public void withAListOfAppsTheChosenAreStoredAndTheOthersRemoved() {
        // Chrome starts out protected and WhatsApp does not, so the chosen list has to both add
        // and remove an entry.
        Phone.prefs().edit().putString("password_key_main", "0124").putString("com.android.chrome", "0124").commit();
        View patternView = open(Config.SET_APPS_KEY).findViewById(R.id.pattern_lock_view);
        Phone.drawPattern(patternView, 0, 1, 2, 4);
        Phone.drawPattern(patternView, 0, 1, 2, 4);
        assertEquals("0124", Phone.prefs().getString("com.whatsapp", null));
        assertFalse(Phone.prefs().contains("com.android.chrome"));
        assertOpensTheMainMenu();
    }
}
