/*
 * Robolectric tests for the screen where apps are chosen for protection. Each test begins with
 * four launcher apps and an AppsOnLock that has opened and finished loading. listed() reads the
 * ListView adapter back as names, with a star for each row chosen for protection, so a whole list
 * can be compared as one string. The tests cover ordering and preselection, the action bar's
 * check-all box, reopening with saved apps, check-all during loading, and saving with and without
 * usage access.
 */
package com.minolor.applock.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.applock.Phone;
import com.minolor.applock.R;
import com.minolor.applock.util.InitApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsOnLockTest {
    private AppsOnLock activity;

    @Before
    public void openWithFourLauncherApps() {
        Phone.installLauncherApp("com.android.calculator2", "Calculator");
        Phone.installLauncherApp("com.android.chrome", "Chrome");
        // A launcher label with styling, as some apps have.
        Phone.installLauncherApp("org.telegram.messenger", Html.fromHtml("<b>Telegram</b>"));
        Phone.installLauncherApp("com.whatsapp", "WhatsApp");
        open();
        // The list loads through AsyncTasks, so this waits for them before any test reads the
        // rows.
        Phone.run(0);
    }

    private void open() {
        activity = Robolectric.buildActivity(AppsOnLock.class).setup().get();
    }

    private List<String> listed() {
        ListView list = (ListView) activity.findViewById(R.id.results);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is an InitApp row; the star comes from its app_in_quae flag.
            InitApp app = (InitApp) list.getAdapter().getItem(i);
            names.add(app.getApp_name() + (app.getApp_in_quae() ? "*" : ""));
        }
        return names;
    }

    /**
     * Usage access is an app-op rather than a runtime permission, so it is set on the shadow
     * AppOpsManager for this app's uid and package.
     */
    private static void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) Phone.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), Phone.app().getPackageName(), mode);
    }

    /**
     * This checks literal extra keys and values ("state", "get_password") rather than Config
     * constants.
     */
    private static void assertOpensSetPattern(Intent intent) {
        assertEquals(SetPatternPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("state", -1));
        assertEquals("password_key_main", intent.getStringExtra("get_password"));
    }

    @Test
    public void listsTheLauncherAppsWithCommonOnesPreselectedOnTop() {
        // The apps were installed in a different order, so the screen itself puts WhatsApp and
        // Telegram on top and preselects them.
        assertEquals("[WhatsApp*, Telegram*, Calculator, Chrome]", listed().toString());
    }

    @Test
    public void checkAllSelectsEveryAppAndUncheckingKeepsTheSavedOnes() {
        // Any stored value under a package name marks it as protected. So turning check-all off
        // keeps Chrome chosen, while WhatsApp and Telegram lose their default selection.
        Phone.prefs().edit().putString("com.android.chrome", "NULL").commit();
        CheckBox checkAll = findCheckBox(activity.findViewById(android.support.v7.appcompat.R.id.action_bar));
        checkAll.performClick();
        assertEquals("[WhatsApp*, Telegram*, Calculator*, Chrome*]", listed().toString());
        checkAll.performClick();
        assertEquals("[WhatsApp, Telegram, Calculator, Chrome*]", listed().toString());
        // The save label counts the chosen rows; only Chrome remains, giving (1).
        assertEquals(activity.getString(R.string.protect_is) + " (1)", ((TextView) activity.findViewById(R.id.save_text)).getText().toString());
    }

    @Test
    public void reopeningKeepsTheSavedAppsSelectedAndBackKeepsThemSaved() {
        // Chrome is saved before the reopen, so it joins the preselected apps above Calculator.
        // Back must leave its stored value unchanged.
        Phone.prefs().edit().putString("com.android.chrome", "0124").commit();
        open();
        Phone.run(0);
        assertEquals("[WhatsApp*, Telegram*, Chrome*, Calculator]", listed().toString());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0124", Phone.prefs().getString("com.android.chrome", null));
    }

    @Test
    public void checkAllWhileTheListLoadsChangesNothing() {
        final CountDownLatch busy = new CountDownLatch(1);
        // This task blocks on the latch and so holds AsyncTask.SERIAL_EXECUTOR. The list load
        // queued by open() cannot run until the finally block releases it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        CheckBox checkAll;
        try {
            open();
            checkAll = findCheckBox(activity.findViewById(android.support.v7.appcompat.R.id.action_bar));
            // Clicked while the rows have not loaded yet. After loading, the box must be unchecked
            // and only the default preselection present.
            checkAll.performClick();
        } finally {
            // Releasing in finally keeps a failure in open() from leaving the executor blocked,
            // which would make Phone.run time out after 10 s.
            busy.countDown();
        }
        Phone.run(0);
        assertFalse(checkAll.isChecked());
        assertEquals("[WhatsApp*, Telegram*, Calculator, Chrome]", listed().toString());
    }

    /**
     * Depth-first search that returns the first CheckBox under view, or null.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        // The instanceof test in the condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void saveWithUsageAccessStoresTheChosenAppsAndOpensSetPattern() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.btn_save).performClick();
        // Save writes the chosen packages immediately. Chrome, which is not chosen, gets no key.
        assertTrue(Phone.prefs().contains("com.whatsapp"));
        assertTrue(Phone.prefs().contains("org.telegram.messenger"));
        assertFalse(Phone.prefs().contains("com.android.chrome"));
        // 850 ms of looper time lets any delayed start of the pattern setup run before the check.
        Phone.run(850);
        assertOpensSetPattern(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void saveWithoutUsageAccessOpensItsSettingsAndWaitsForIt() throws Exception {
        // A phone's default: usage access not granted yet.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        activity.findViewById(R.id.btn_save).performClick();
        Phone.run(3000);
        // With access refused, the usage access settings screen opens within 3000 ms of looper
        // time.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
        // The user grants usage access in the settings; the app keeps polling meanwhile.
        final CountDownLatch userBack = new CountDownLatch(1);
        // Stands for the user in the settings screen. It grants access once the main thread counts
        // the latch down, or after 2 s of real time at most.
        Thread user = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    userBack.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                setUsageAccess(AppOpsManager.MODE_ALLOWED);
            }
        });
        user.start();
        // Polling must not hold the main thread: nothing opens before access is granted.
        Phone.run(1000);
        // Nothing was started during that second of polling, because access was still refused.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        userBack.countDown();
        // join waits until the grant is in place, so the next looper run sees access allowed.
        user.join();
        Phone.run(300);
        // Takes the next started activity and builds it when it belongs to this app, so the check
        // below reads the intent that follows it.
        Phone.nextActivity();
        Phone.run(850);
        assertOpensSetPattern(shadowOf(Phone.app()).getNextStartedActivity());
    }
}
