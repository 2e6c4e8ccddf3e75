/*
 * Starts the app cold on Robolectric, accepts the agreement dialog, and checks that the start
 * screen hands over to the main screen showing the login entry and then finishes.
 */
package com.norrorix.education.store.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norrorix.education.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.norrorix.education.store.a.school.Users;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreementThenMainActivity() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        // Confirming the agreement is what lets the start screen move on.
        agreement.findViewById(R.id.c_tv_confirm).performClick();
        // Moves the main looper's clock forward 2.1 seconds so that a delayed start of the next
        // screen is run.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the very Intent the start screen sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_view).getVisibility());
        assertTrue(start.isFinishing());
        Users.settle(); // the main screen's replies land here, not in the next test's setup
    }
}
