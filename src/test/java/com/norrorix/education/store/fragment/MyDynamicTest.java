/*
 * Checks the "my" tab of MainActivity (tab index 3) for a parent who registered and then logged in
 * by code. The header must show the registered name, and each entry view must start its own
 * screen. opens taps one view and takes the next started intent, comparing its component's class
 * name. Each call uses up exactly one intent, so the checks can follow one another without
 * leftovers.
 */
package com.norrorix.education.store.fragment;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.classess.AlreadyRegisteredLessonActivity;
import com.norrorix.education.store.a.collection.CollectionLessonActivity;
import com.norrorix.education.store.a.collection.CollectionSchoolActivity;
import com.norrorix.education.store.a.collection.CollectionTeacherActivity;
import com.norrorix.education.store.a.user.Session;
import com.norrorix.education.store.a.user.UserAmendActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.webrtc.test.GetTestCodeActivityStudent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24 the "my" tab of a parent: the header with the user's name and the links to the parent's screens. */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    private static void opens(MainActivity main, int view, Class<?> screen) {
        tap(tabView(main, 3, view));
        // getNextStartedActivity removes the intent it returns. If the tap started nothing,
        // started is null and the next line throws instead of asserting.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void myTabShowsTheParentAndLinksToItsScreens() throws Exception {
        Session.register(server, "13800000101", "蒋妈妈", "pass101", 2);
        // a code login gives a user without a head image the default one
        MainActivity main = Session.loginByCode(server, "13800000101").get();
        tap(main.findViewById(R.id.mydynamic_view));
        // The header fills in asynchronously, so the test waits until the name text equals the
        // registered name.
        waitUntil("the header", () -> ((TextView) tabView(main, 3, R.id.name_text)).getText().toString().equals("蒋妈妈"));

        // The user view and the edit text both lead to the same screen, and each is checked on its
        // own.
        opens(main, R.id.user_view, UserAmendActivity.class);
        opens(main, R.id.edit_text, UserAmendActivity.class);
        opens(main, R.id.school_view, CollectionSchoolActivity.class);
        opens(main, R.id.teacher_view, CollectionTeacherActivity.class);
        opens(main, R.id.lesson_view, CollectionLessonActivity.class);
        opens(main, R.id.test_view, GetTestCodeActivityStudent.class);
        opens(main, R.id.registered_view, AlreadyRegisteredLessonActivity.class);
        opens(main, R.id.set_view, UserSetActivity.class);
    }
}
