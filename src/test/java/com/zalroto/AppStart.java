/*
 * Drives the app in Robolectric the way a device opens it: it starts the launcher activity,
 * advances the main looper until the splash starts its successor, builds that screen, and lets
 * network answers and animations settle. It then renders the window into a bitmap, writes it out
 * and lists the visible texts. It uses AppTestBase's static backend and its clip and frame setup,
 * so the API base setting is in place before any screen loads.
 */
package com.zalroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalroto.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the app in its host, Robolectric, from its launcher intent against the
 * backend replacement, lets the splash clips end, then saves target/home.png and prints the texts
 * that the home screen shows. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Starts the backend replacement and points the API base setting at it.
        BackendServer backend = AppTestBase.backend;
        Application app = RuntimeEnvironment.getApplication();
        // Both steps come before the first activity is built: the clips need their durations and
        // frames must step with the looper clock.
        AppTestBase.registerClips(app);
        AppTestBase.frameByClock();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the run follows whichever
        // activity the app opens first.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = null;
        // Up to 20 rounds of 500 ms of looper time, 10 s in all, until the splash starts another
        // activity; if it never does, next stays null and the following step throws.
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity home = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
        // Each round moves the looper clock 200 ms and sleeps 100 ms of real time, so HTTP answers
        // arriving on other threads get posted and handled: 6 s of looper time, about 3 s of wall
        // time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }

        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The host's part of a frame: the drawing time that animations read, here with no
        // surface to set it. The first draw starts the list's layout animation, the last shows it ended.
        for (int i = 0; i < 3; i++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen (" + home.getClass().getSimpleName() + "), saved " + png.getAbsolutePath());
        printTexts(root);
        backend.stop();
    }

    /**
     * Walks the tree depth first and stops at any view that is not VISIBLE or has no part inside
     * the window, so hidden or scrolled-off views and all their children are skipped; empty texts
     * print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
