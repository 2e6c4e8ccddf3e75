/*
 * Tests the lesson's courseware list against the in-process back end: a new courseware made
 * through the bottom bar's title dialog, and the list paged ten at a time with load-more. Each
 * test rebuilds the local database singletons, gets a fresh server from Host.server() and logs a
 * teacher in. The list screen is started through CourseWareManageActivity.start with that
 * teacher's lesson. The wares() helper counts the server's coursewares rows for the lesson, so
 * assertions can check what a tap actually created on the server.
 */
package com.norrorix.education.store.courseedit.edit;

import static com.norrorix.education.store.courseedit.Screens.rowOf;
import static com.norrorix.education.store.courseedit.Screens.toast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.nextController;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.tapOnScreen;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A lesson's coursewares: the list (paged by 10), a new one with a title. */
@RunWith(RobolectricTestRunner.class)
public class CourseWareManageTest {
    private StoreServer server;
    private Teacher teacher;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
        server = Host.server();
        teacher = Teacher.make("张老师").login();
    }

    private CourseWareManageActivity open() {
        return Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
    }

    private int wares() {
        // Both ids go through String.valueOf, so a lesson id stored as Integer, Long or String
        // still matches.
        return server.db.where("coursewares", w -> String.valueOf(teacher.lesson.mLessonId).equals(String.valueOf(w.get("lessonid")))).size();
    }

    @Test
    public void newCoursewareWithATitleGoesOnTopAndStaysOnTheServer() throws Exception {
        CourseWareManageActivity manage = open();
        // With no coursewares the reload view shows once the empty answer arrives; waiting for it
        // makes sure the first load has finished before anything is added.
        waitUntil("the empty list answered", () -> manage.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);

        tap(manage.findViewById(R.id.bottom_view));
        Dialog input = dialog();
        tap(input.findViewById(R.id.btn_cconfirm));
        // An empty title is refused with a toast and creates nothing on the server.
        assertEquals("标题不能为空", toast());
        assertEquals(0, wares());

        type(input.findViewById(R.id.edit_title), "第一课 认识音符");
        tap(input.findViewById(R.id.btn_cconfirm));
        waitUntil("the new courseware shown", () -> withText(manage, "第一课 认识音符") != null);
        // tapOnScreen sends the touch to the root view at the row's centre, so the test only
        // passes if the row is drawn there and takes the touch, opening its menu.
        tapOnScreen(withText(manage, "第一课 认识音符")); // its row is seen and takes the tap: its menu
        assertNotNull(dialog().findViewById(R.id.btn_edit));
        dialog().dismiss();
        assertEquals(1, wares());
        int id = (Integer) server.db.find("coursewares", "coursewarename", "第一课 认识音符").get("id");
        // The id found on the server must also key the courseware in the phone's WareDao, with the
        // same name.
        assertEquals("第一课 认识音符", WareDao.getInstance(manage).getWare(id).warename);
        // The server row's coursewareid is compared with equals against an Integer, so it must be
        // stored as an Integer for the count to be 1.
        assertEquals("it starts with one empty page", 1, server.db.where("pages", p -> p.get("coursewareid").equals(id)).size());

        tap(manage.findViewById(R.id.bottom_view));
        type(dialog().findViewById(R.id.edit_title), "第二课");
        tap(dialog().findViewById(R.id.btn_cconfirm));
        waitUntil("the second on top", () -> withText(manage, "第二课") != null);
        View list = manage.findViewById(R.id.recycler_view);
        // A smaller top means higher on the screen, so the newer courseware is listed first.
        assertTrue("on top", rowOf(list, "第二课").getTop() < rowOf(list, "第一课 认识音符").getTop());
    }

    @Test
    public void listPagesByTenAndLoadsMoreAtTheEnd() throws Exception {
        // Twelve coursewares exist before the screen opens: ten fill the first page and two are
        // left for the second.
        for (int i = 1; i <= 12; i++) {
            teacher.addWare(teacher.lesson.mLessonId, "课件" + i);
        }
        // A plain host activity starts the screen, so that the list activity's controller can be
        // kept and recreated.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseWareManageActivity.start(host, teacher.lesson);
        ActivityController<CourseWareManageActivity> page = nextController(host, CourseWareManageActivity.class);
        waitUntil("the first page", () -> ((RecyclerView) page.get().findViewById(R.id.recycler_view)).getAdapter() != null);
        // The recreated activity must show the first page again: ten rows plus the load-more
        // footer make 11 items.
        CourseWareManageActivity manage = page.recreate().get(); // the phone turned
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        assertEquals("10 and the load-more footer", 11, list.getAdapter().getItemCount());
        assertNotNull("newest first", withText(manage, "课件12"));

        // onLoadMore is called directly, as scrolling to the end of the list would.
        manage.onLoadMore(); // the list scrolled to its end
        // The second page brings the remaining two rows, so the count goes from 11 to 13.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 13);
        assertEquals("课件1", WareDao.getInstance(manage).getWare(
                (Integer) server.db.find("coursewares", "coursewarename", "课件1").get("id")).warename);
        // After the short page, another onLoadMore must not change the count.
        manage.onLoadMore(); // a short page hid the footer: nothing more is asked for
        // The condition is always true, so this only runs the main looper once, letting any posted
        // work finish before the count is checked.
        waitUntil("idle", () -> true);
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
