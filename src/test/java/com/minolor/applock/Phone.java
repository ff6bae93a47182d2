package com.minolor.applock;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minolor.applock.drawer.Intro;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's and the user's part under Robolectric: installs launcher apps, lets the main
 * looper and the AsyncTasks run, builds what the app starts, and draws patterns.
 */
public class Phone {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The APP_PREFERENCES file that the app keeps its settings and protected apps in. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
    }

    public static void installLauncherApp(String packageName, CharSequence label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Opens the app from the launcher and lets it settle: the splash starts PhoneIsLockedChecker. */
    public static void openFromLauncher() {
        Robolectric.buildActivity(Intro.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        nextService();
        run(1000);
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Waits for the queued AsyncTasks, then runs the main looper for the given time. */
    public static void run(long millis) {
        FutureTask<Void> marker = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            marker.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds, creates and resumes the activity that the app started last, or returns null. */
    public static Activity nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
            return null;
        }
        return Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Builds, creates and starts the service that the app started last, or returns null. Service
     * intents with no component (the analytics library's own service) are passed over.
     */
    public static Service nextService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app()).getNextStartedService();
        }
        if (intent == null) {
            return null;
        }
        return Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the dots (0 to 8, row by row) on a 3x3 pattern view with one finger. */
    public static void drawPattern(View patternView, int... dots) {
        if (patternView.getWidth() == 0) {
            patternView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            patternView.layout(0, 0, 300, 300);
        }
        float cell = patternView.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(patternView, time, action, (dots[i] % 3 + 0.5f) * cell, (dots[i] / 3 + 0.5f) * cell);
        }
        int last = dots[dots.length - 1];
        touch(patternView, time, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * cell, (last / 3 + 0.5f) * cell);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
