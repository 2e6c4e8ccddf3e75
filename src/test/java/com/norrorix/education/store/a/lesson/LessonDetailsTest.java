/*
 * Checks a lesson's page and a class's details page against the store server, with all data made
 * by the same package's Users. Logins go through SMS codes, and lessons and classes are posted as
 * the new-lesson and new-class screens would post them. The first test opens a lesson as a guest,
 * is sent to login by the collect button, then collects, uncollects, follows the teacher and opens
 * the share popup. The second checks that the class details screen lists the lesson named by its
 * intent extras, and still does after being recreated.
 */
package com.norrorix.education.store.a.lesson;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.classess.ClassDetailsActivity;
import com.norrorix.education.store.a.user.LoginsActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A lesson's page as a student sees it: its classes and teacher; collecting it, following the teacher, sharing. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {


    @Test
    public void aGuestIsSentToLoginThenCollectsFollowsAndShares() throws Exception {
        // The server must be running before any login, since every Users step talks to it.
        StoreServer server = Host.server();
        // The student signs up first and logs out, so the login below is a returning user whose
        // profile is already done.
        Users.login("13900000401", "陈同学", false);
        Users.logout();
        // A teacher's first login creates his own school, the rooms row that addLesson looks up.
        Users.login("13900000402", "郑老师", true);
        Map<String, Object> lesson = Users.addLesson("13900000402", "钢琴启蒙课");
        // The class gets mode 小班课 with mode id 4, demo 0, price 600, a start date and the cycle
        // "1,3". The page lists it as mode_name, that is 小班课_钢琴小班.
        Users.addClass(lesson.get("id"), "小班课", 4, "钢琴小班", 0, "600", "2030-03-04", "1,3");
        Users.logout();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LessonDetailsActivity details = Users.openLesson(main, "钢琴启蒙课");
        TextView lessonName = details.findViewById(R.id.lessonname_text);
        // The lesson's name fills in only after the page's data arrives, so the test waits for it.
        waitUntil("the lesson's page", () -> "钢琴启蒙课".contentEquals(lessonName.getText()));
        assertEquals("郑老师", ((TextView) details.findViewById(R.id.name_text)).getText().toString());
        row(details.findViewById(R.id.recycler_view), "小班课_钢琴小班");

        tap(details.findViewById(R.id.collect_view));
        LoginsActivity login = next(details, LoginsActivity.class);
        // loginAgain waits for an SMS code that differs from the one left by the first login, so
        // the old code is never typed.
        Users.loginAgain(login, "13900000401");
        Object student = Users.user("13900000401").get("id");

        TextView collect = details.findViewById(R.id.collect_text);
        // Collecting flips the label and adds a collections row; the second tap removes both
        // again.
        tap(details.findViewById(R.id.collect_view));
        waitUntil("collected", () -> "已收藏".contentEquals(collect.getText()));
        assertNotNull(Users.find("collections", "userid", student));
        tap(details.findViewById(R.id.collect_view));
        waitUntil("not collected", () -> "收藏".contentEquals(collect.getText()));
        assertNull(Users.find("collections", "userid", student));

        TextView follow = details.findViewById(R.id.attention_text);
        tap(details.findViewById(R.id.attention_view));
        waitUntil("following the teacher", () -> "已关注".contentEquals(follow.getText()));

        tap(details.findViewById(R.id.share_view));
        // The share popup is found through the application's shadow as its latest popup window.
        waitUntil("the share popup", () -> org.robolectric.Shadows.shadowOf(details.getApplication()).getLatestPopupWindow() != null);
    }

    @Test
    public void classDetailsShowTheLessonAskedForAndKeepItWhenRecreated() throws Exception {
        Host.server();
        Users.login("13900000403", "孙老师", true);
        Map<String, Object> lesson = Users.addLesson("13900000403", "书法入门课");
        // The ids come from the db as Numbers and are put in as ints under the extras mRoomId and
        // mLessonId.
        Intent intent = new Intent().putExtra("mRoomId", ((Number) lesson.get("rid")).intValue())
                .putExtra("mLessonId", ((Number) lesson.get("id")).intValue());
        ActivityController<ClassDetailsActivity> page = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
        row(page.get().findViewById(R.id.recycler_view), "书法入门课");
        // recreate destroys the screen and builds it again, so the list must be rebuilt from the
        // same extras.
        page.recreate();
        row(page.get().findViewById(R.id.recycler_view), "书法入门课");
    }
}
