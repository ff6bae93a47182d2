/*
 * Checks a first launch with an empty preferences file. Opening the splash from the launcher
 * intent must start PhoneIsLockedChecker. After 400 ms of main-looper time, the app must have
 * started MainActivity and then AppsOnLock.
 */
package com.minolor.applock.drawer;

import com.minolor.applock.MainActivity;
import com.minolor.applock.Phone;
import com.minolor.applock.ui.AppsOnLock;
import com.minolor.applock.util.services.PhoneIsLockedChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void withNoPatternTheSplashLeadsToTheAppsToProtect() {
        Robolectric.buildActivity(Intro.class,
                Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName())).setup();
        assertTrue(Phone.nextService() instanceof PhoneIsLockedChecker);
        // This also waits for queued AsyncTasks before the looper advances, so whatever work the
        // splash runs has finished.
        Phone.run(400);
        assertTrue(Phone.nextActivity() instanceof MainActivity);
        assertTrue(Phone.nextActivity() instanceof AppsOnLock);
    }
}
