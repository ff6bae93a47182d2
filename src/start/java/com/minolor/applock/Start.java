package com.minolor.applock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.minolor.applock.drawer.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Android's part, played by Robolectric. The app runs as on a phone with a few launcher
 * apps: App is created from the manifest, the launcher activity opens, and the main looper runs
 * so that the app moves on by itself. This class only builds each activity and service that the
 * app starts, prints each activity reached and saves a PNG of its screen under target/screens/.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone.installLauncherApp("com.whatsapp", "WhatsApp");
        Phone.installLauncherApp("org.telegram.messenger", "Telegram");
        Phone.installLauncherApp("com.android.chrome", "Chrome");
        Phone.installLauncherApp("com.android.calculator2", "Calculator");

        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(Intro.class,
                Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName())).setup().get();
        for (int step = 1; activity != null; step++) {
            System.out.println("Activity reached: " + activity.getClass().getName());
            while (Phone.nextService() != null) {
                // Each service that the app starts is created and started.
            }
            Phone.run(5000);
            File screen = new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), screen);
            System.out.println("Screen saved: " + screen);
            activity = Phone.nextActivity();
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
