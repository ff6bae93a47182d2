/*
 * Tests the service that watches which app is in front and covers a protected app with the pattern
 * lock screen. Foreground changes are faked as usage events on the UsageStatsManager shadow, and
 * then time is run on so the service can poll. An unlocked package stays in the service's static
 * unblockedApps set until the screen goes off.
 */
package com.minolor.applock.util.services;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;

import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.ui.AppRefreshingActivity;
import com.minolor.applock.ui.PatternPasswordActivity;
import com.minolor.applock.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockEverOnServiceTest {

    @Before
    public void protectWhatsApp() {
        // unblockedApps is static, so it outlives each test; clearing it first keeps one test's
        // unlock from affecting the next.
        BlockEverOnService.unblockedApps.clear();
        Phone.installLauncherApp("com.whatsapp", "WhatsApp");
        Phone.installLauncherApp("com.android.chrome", "Chrome");
        Phone.prefs().edit()
                .putString(Config.GET_THIS_APP_PASSWORD, "0124")
                .putString("com.whatsapp", "0124")
                .commit();
        // The service is started the way the app starts it.
        Robolectric.buildActivity(AppRefreshingActivity.class).setup();
        // Building AppRefreshingActivity must have started a service, or this assertion fails.
        assertNotNull(Phone.nextService());
    }

    private static void bringToFront(String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) Phone.app().getSystemService(Context.USAGE_STATS_SERVICE);
        // A MOVE_TO_FOREGROUND event stamped with the current time is what the service reads as
        // the app now in front.
        shadowOf(usageStatsManager).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Usage events carry wall-clock times: let a moment pass, as on a phone, before the polls.
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs a second of queued work, so the service's polling can see the new event.
        Phone.run(1000);
    }

    @Test
    public void aProtectedAppInFrontOpensTheLockScreenForIt() {
        bringToFront("com.whatsapp");
        Intent lock = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(PatternPasswordActivity.class.getName(), lock.getComponent().getClassName());
        // The default -1 makes a missing state extra fail instead of passing by accident.
        assertEquals(Config.GET_OTHER_APP_KEY, lock.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertEquals("0124", lock.getStringExtra(Config.GET_PASSWORD));
        assertEquals("com.whatsapp", lock.getStringExtra(Config.GET_CALLING_APP));
    }

    @Test
    public void anUnprotectedAppOrOneUnlockedAlreadyStaysOpen() {
        bringToFront("com.android.chrome");
        BlockEverOnService.unblockedApps.add("com.whatsapp");
        bringToFront("com.whatsapp");
        // Chrome has no stored pattern and WhatsApp is already in unblockedApps, so neither move
        // may start anything.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void anUnlockedAppStaysOpenUntilTheScreenGoesOff() {
        Phone.openFromLauncher();
        bringToFront("com.whatsapp");
        Activity lockScreen = Phone.nextActivity();
        // Drawing 0124 unlocks; the lock screen then launches WhatsApp itself and adds it to
        // unblockedApps.
        Phone.drawPattern(lockScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 4);
        assertEquals("com.whatsapp", shadowOf(Phone.app()).getNextStartedActivity().getComponent().getPackageName());

        bringToFront("com.whatsapp");
        bringToFront("com.android.chrome");
        bringToFront("com.whatsapp");
        // Moving to Chrome and back does not relock WhatsApp, because leaving an app does not end
        // its unlock.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        // Screen off is expected to clear unblockedApps, so WhatsApp is locked again the next time
        // it comes to the front.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        bringToFront("com.android.chrome");
        bringToFront("com.whatsapp");
        assertEquals("com.whatsapp", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra(Config.GET_CALLING_APP));
    }
}
