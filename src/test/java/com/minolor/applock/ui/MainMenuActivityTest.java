/*
 * Exercises the main menu's two lists of launcher apps, the full list and the protected list, with
 * Chrome unprotected and WhatsApp protected by the stored main pattern. A tap toggles protection
 * by writing the app's package as a preference key holding the main pattern, or by removing that
 * key. With no main pattern yet, a tap leads to setting one instead, after which the tapped app
 * and the already protected one both take the new pattern.
 */
package com.minolor.applock.ui;

import android.app.Activity;
import android.text.Html;
import android.widget.ListView;

import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.util.InitApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private MainMenuActivity activity;

    @Before
    public void openWithWhatsAppProtected() {
        Phone.installLauncherApp("com.android.chrome", "Chrome");
        // A launcher label with styling, as some apps have.
        Phone.installLauncherApp("com.whatsapp", Html.fromHtml("<b>WhatsApp</b>"));
        // A protected app is stored as a preference whose key is its package name and whose value
        // is the main pattern; this entry makes WhatsApp the one protected app.
        Phone.prefs().edit().putString("password_key_main", "0124").putString("com.whatsapp", "0124").commit();
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs queued work so both lists are filled before any test reads them.
        Phone.run(0);
    }

    private ListView list(int container) {
        // Both containers hold a list with the same id, results, so the search is scoped to the
        // container first.
        return (ListView) activity.findViewById(container).findViewById(R.id.results);
    }

    private static void tap(ListView list, int position) {
        // getView builds a fresh row so performItemClick has a view to pass; the position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Phone.run(0);
    }

    @Test
    public void aTapInTheFullListLocksAnAppAndASecondUnlocksIt() {
        ListView all = list(R.id.appsOnLock);
        // The test relies on Chrome being first of the two apps, because every tap below uses
        // position 0.
        assertEquals(2, all.getAdapter().getCount());
        assertEquals("com.android.chrome", ((InitApp) all.getAdapter().getItem(0)).getApp_package());
        tap(all, 0);
        assertEquals("0124", Phone.prefs().getString("com.android.chrome", null));
        tap(all, 0);
        // The second tap removes the key rather than leaving an empty value behind.
        assertFalse(Phone.prefs().contains("com.android.chrome"));
    }

    @Test
    public void aTapInTheProtectedListUnprotectsTheAppAndRemovesItsRow() {
        ListView protectedApps = list(R.id.protectedApps);
        assertEquals(1, protectedApps.getAdapter().getCount());
        assertEquals("com.whatsapp", ((InitApp) protectedApps.getAdapter().getItem(0)).getApp_package());
        tap(protectedApps, 0);
        // The row disappears from the same adapter, so its count drops from 1 to 0 without the
        // list being rebuilt.
        assertEquals(0, protectedApps.getAdapter().getCount());
        assertFalse(Phone.prefs().contains("com.whatsapp"));
    }

    @Test
    public void withNoPatternYetATappedAppIsStoredAndGetsThePatternSetNext() {
        // Removing the main pattern and storing isInit as false puts the menu in its state before
        // any pattern exists.
        Phone.prefs().edit().remove("password_key_main").putBoolean("isInit", false).commit();
        tap(list(R.id.appsOnLock), 0);
        Activity setPattern = Phone.nextActivity();
        assertTrue(setPattern instanceof SetPatternPasswordActivity);
        // The pattern is drawn twice to confirm it; dots 6, 7 and 8 are the bottom row, so it is
        // stored as 678.
        Phone.drawPattern(setPattern.findViewById(R.id.pattern_lock_view), 6, 7, 8);
        Phone.drawPattern(setPattern.findViewById(R.id.pattern_lock_view), 6, 7, 8);
        assertEquals("678", Phone.prefs().getString("com.android.chrome", null));
        assertEquals("678", Phone.prefs().getString("com.whatsapp", null));
        // The default true makes a missing isInit key fail here, so the stored false must survive
        // setting the pattern.
        assertFalse(Phone.prefs().getBoolean("isInit", true));
    }

    @Test
    public void theBottomLinksOpenTheMePageAndTheFeedbackForm() {
        activity.findViewById(R.id.me).performClick();
        assertEquals(MePageActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.support).performClick();
        assertEquals(DevelopersSupport.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
