package com.norrorix.education.store.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.database.ApkDao;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.dialog.ShareDialog;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.PathUtils;

import java.io.File;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's host in the tests: the back-end stand-in in-process, and a user's hands on the screen. */
public final class Host {
    private static StoreServer server;
    private static Object serverApp;

    private Host() {
    }

    /**
     * The back-end stand-in on a free port, a new one for each test (Robolectric gives each test a new
     * application): no test sees another's data. The app reaches it through store.server.
     * The user has granted the app's permissions (storage, camera, microphone, phone).
     */
    public static synchronized StoreServer server() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.CALL_PHONE");
        // the start screen sets where the app keeps its files before MainActivity opens
        PathUtils.setParentPath(RuntimeEnvironment.getApplication(),
                Environment.getExternalStorageDirectory().toString() + File.separator);
        if (serverApp != RuntimeEnvironment.getApplication()) {
            resetApp();
            if (server != null) {
                server.stop();
            }
            serverApp = RuntimeEnvironment.getApplication();
            try {
                server = StoreServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("store.server", server.url());
        return server;
    }

    /**
     * The app keeps statics that outlive a test and stay bound to its application: the local database and its
     * DAOs, the main screen, the in-window toast queue, the last loading and share dialogs. A new test starts
     * without them, as a freshly started app does.
     */
    public static void resetApp() {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(UserDao.class, "instance", "helper");
        Singletons.reset(ApkDao.class, "instance", "dbHelper");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
        Singletons.reset(MainActivity.class, "instance");
        Singletons.reset(StoreUtils.class, "toast", "loadingDialog");
        Singletons.reset(ShareDialog.class, "dialog");
        try {
            Singletons.reset(Class.forName("com.norrorix.education.store.view.toast.ToastManager"), "instance");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), 30 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static long lastTap;

    /** A tap, at a user's pace: the app drops taps that come within 530 ms of the last one. */
    public static void tap(View view) {
        assertNotNull(view);
        pace();
        assertTrue(view.performClick());
        lastTap = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
    }

    /** A finger taps the screen where the view shows: whatever is drawn on top there takes the tap. */
    public static void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        pace();
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        lastTap = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
    }

    private static void pace() {
        long wait = lastTap + 550 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    public static void type(View edit, String text) {
        ((TextView) edit).setText(text);
    }

    /** The screen the activity asked to start next, started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** The same, with its controller, for a test that pauses or recreates it. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), String.valueOf(intent.getComponent() == null ? intent : intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    public static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", p);
        return p.getContentView();
    }
}
