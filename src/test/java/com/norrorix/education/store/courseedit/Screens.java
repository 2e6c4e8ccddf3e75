/*
 * Helpers for the courseedit tests that find views by their text, start a screen from whatever
 * launcher code a test passes, and read both the app's in-window toasts and Robolectric's system
 * toasts. withText searches depth-first, and rowOf builds on it by climbing from the match to the
 * clickable row.
 */
package com.norrorix.education.store.courseedit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Small readers of the screen for this area's tests. */
public final class Screens {
    private Screens() {
    }

    /** The view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        // A match must also be shown, so hidden views with the same text are passed over. A parent
        // is tested before its children, and the first child in order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    /** The clickable view that holds the text (a list row). */
    public static View rowOf(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" on the screen", v);
        // Climbs until a view has a click listener; if none has one, the climb stops at the
        // topmost view and returns it.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Calls the starter with a host activity and starts the screen it asked for. */
    public static <T extends Activity> T start(Class<T> type, Consumer<Activity> starter) {
        // A bare Activity is enough to host the start, because its shadow records the intent
        // instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        // The target is built from that intent, so its extras reach the new screen as the app
        // passes them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's in-window toasts queue in a static singleton: a test starts with it empty, as a fresh app does. */
    public static void resetToasts() throws ClassNotFoundException {
        com.norrorix.education.store.support.Host.resetApp();
    }

    /** The text of the app's own in-window toast (StoreUtils.showToast) on this screen, or "". */
    public static String shownToast(Activity a) {
        // Unlike Session.toast, this takes the first msg_text found anywhere in the activity, with
        // no order among several.
        View msg = a.findViewById(com.norrorix.education.store.R.id.msg_text);
        return msg == null ? "" : ((TextView) msg).getText().toString();
    }

    public static String toast() {
        // Reads Robolectric's record of system Toasts, which is separate from the in-window toast
        // above.
        return ShadowToast.getTextOfLatestToast();
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
