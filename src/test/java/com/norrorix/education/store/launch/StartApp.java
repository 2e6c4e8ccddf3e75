/*
 * Drives the app from its first screen to the home screen the way a user would, then reports what
 * that screen shows. The test starts the in-process server through Host and confirms the start
 * screen's dialog. It lets the looper run so the next activity is requested, then starts that
 * activity from the recorded intent and waits for it. Finally it lays the window out at 480 by
 * 800, prints every shown text and writes a PNG of the drawn window.
 */
package com.norrorix.education.store.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.StartActivity;
import com.norrorix.education.store.support.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's launcher (README: the start command): starts the back-end stand-in and the app, goes through the
 * agreement and the splash into MainActivity as a user would, prints the visible texts of the screen it reached
 * and writes a screenshot to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("back-end stand-in: " + Host.server().url());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.tap(Host.dialog().findViewById(R.id.c_tv_confirm));
        // Runs main-looper work that falls due within the next 2100 ms. Whatever starts the next
        // screen has to fall inside that window, or getNextStartedActivity below returns null.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitUntil("the home page", () -> false == main.isFinishing());
        // Forty rounds of 50 ms looper time and 25 ms real sleep give answers arriving on other
        // threads time to land before the screen is measured.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        View root = main.getWindow().getDecorView().getRootView();
        // The decor view is measured and laid out at exactly 480 by 800 so that it matches the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("screen: " + main.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots when it is missing; FileOutputStream overwrites the PNG on
        // each run.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints the non-empty text of every TextView that is
     * shown, indented by two spaces. A hidden view's whole subtree is skipped, because isShown is
     * false for its children too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unused")
    private static Activity unused;
}
