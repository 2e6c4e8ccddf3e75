/*
 * Seeds a small class that meets every weekday from today, a student's sign-up for today, and a
 * courseware on the lesson. It then drives the teacher's calendar tab to today's session, adds
 * that courseware to the session, previews it and removes it. Each step is checked on screen and
 * against the session's courseware rows on the server.
 */
package com.norrorix.education.store.a.courseware;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.PlayDemoUrlActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session's coursewares, from the teacher's calendar: added from the lesson's coursewares, previewed, removed. */
@RunWith(RobolectricTestRunner.class)
public class ClassCoursewareTest {


    @Test
    public void addPreviewAndRemoveASessionsCourseware() throws Exception {
        Users.login("13900001001", "韩同学", false);
        Users.logout();
        MainActivity main = Users.login("13900001002", "冯老师", true);
        Map<String, Object> lesson = Users.addLesson("13900001002", "英语绘本课");
        String today = LocalDate.now().toString();
        // Weekdays "0" to "6" make the class meet every day from today, so today's calendar is
        // sure to show a session.
        Map<String, Object> cls = Users.addClass(lesson.get("id"), "小班课", 4, "绘本班", 0, "0", today, "0,1,2,3,4,5,6");
        // The sign-up runs from ten to eleven today, which is what gives the calendar a session
        // row for this class.
        Users.call(Users.user("13900001001").get("id"), "Unipay", "OrderClass", "lessonid", String.valueOf(lesson.get("id")),
                "classid", String.valueOf(cls.get("id")), "rid", String.valueOf(lesson.get("rid")),
                "username", URLEncoder.encode("韩同学", "UTF-8"),
                "planstarttime", today + " 10:00:00", "planendtime", today + " 11:00:00");
        // The courseware is added to the lesson as its teacher, so it appears in the add screen's
        // list of the lesson's coursewares.
        Users.call(lesson.get("teacheruserid"), "CourseWare", "AddCourseWare", "lessonid", String.valueOf(lesson.get("id")),
                "coursewarename", URLEncoder.encode("字母歌", "UTF-8"));

        // his calendar (a teacher's first tab) was loaded before the sign-up: he picks another day, then today
        View calendar = Users.tab(main, ClassCalendarFragment.class);
        // The week row that contains today's marker.
        View week = row(calendar.findViewById(R.id.recycler_view), "今");
        TextView first = week.findViewById(R.id.day_01_tv);
        // If today is the first cell of the week, the second cell is tapped instead, so the tap
        // always moves to a different day before coming back to today.
        tap("今".contentEquals(first.getText()) ? week.findViewById(R.id.day_02_tv) : first);
        tap(Users.text(week, "今"));
        View session = row(calendar.findViewById(R.id.recycler_view_table), "班级：绘本班");
        tap(session.findViewById(R.id.add_courseware_text));
        CourseWareLookActivity look = next(main, CourseWareLookActivity.class);
        tap(look.findViewById(R.id.bottom_view));
        CourseWareaAddActivity add = next(look, CourseWareaAddActivity.class);
        tap(row(add.findViewById(R.id.recycler_view), "字母歌").findViewById(R.id.add_text));
        // Adding writes a row for the class's session coursewares; the test waits for it on the
        // server.
        waitUntil("added to the session", () -> Users.find("classcoursewares", "classid", cls.get("id")) != null);
        // The added courseware's row now shows the added label instead of the add control.
        row(add.findViewById(R.id.recycler_view), add.getString(R.string.jm_added_str));
        Users.back(add, look);
        View ware = row(look.findViewById(R.id.recycler_view), "字母歌");
        tap(ware.findViewById(R.id.item_view));
        // Tapping the courseware opens the player screen as its preview.
        next(look, PlayDemoUrlActivity.class);
        tap(row(look.findViewById(R.id.recycler_view), "字母歌").findViewById(R.id.delete_text));
        waitUntil("removed", () -> Users.text(look.findViewById(R.id.recycler_view), "字母歌") == null);
        // After the row leaves the list, the server's record for the session is gone as well.
        assertNull(Users.find("classcoursewares", "classid", cls.get("id")));
    }
}
