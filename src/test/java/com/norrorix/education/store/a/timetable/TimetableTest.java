/*
 * Covers three screens: a class day's detail, the class catalog, and moving one session, seen both
 * by the teacher and by a signed-up student. setUp seeds one teacher with two classes: an early
 * class today that is already over, and a writing class tomorrow from 10:00 to 11:00. It registers
 * a student and signs him up for both. The tests reach the main screen's child fragments by tag
 * and open screens by tapping rows. They then compare what the screens show with the rows the
 * server holds, decoding URL-encoded fields where needed. drag sends a raw touch gesture to a
 * picker to change the hour.
 */
package com.norrorix.education.store.a.timetable;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.view.wheelview.WheelView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A class day's detail (LessonTimetableActivity), the class's catalog timetable (TimetablesActivity) and moving a session (AmendTimetablesTimeActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class TimetableTest {
    private StoreServer server;
    private String teacher, student, early, writing;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "许老师");
        early = Users.lessonClass(server, teacher, "晨读", 0, LocalDate.now(), "00:00", "00:01"); // today's, over
        writing = Users.lessonClass(server, teacher, "书法", 0, LocalDate.now().plusDays(1), "10:00", "11:00");
        student = Users.register(server, "何同学", 2);
        // The sign-up to the early class is what the day screen lists as its single student, under
        // the name given here.
        Users.signUp(server, student, early, "何同学");
        Users.signUp(server, student, writing, "何同学");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void teacherSeesTheDaysStudentsAndRenamesACatalogEntry() throws Exception {
        MainActivity main = Users.login(server, teacher); // on the calendar tab, today
        Users.settle();
        LessonTimetableActivity day = openTodaysClass(main);
        assertEquals(day.getString(R.string.jm_teacher_lesson_details_str), text(day, R.id.title_text));
        // The lesson name carries the session number, so opening the early class from today's
        // table shows its first session.
        assertEquals("晨读(第1节)", text(day, R.id.lessonname_text));
        assertEquals("1名", text(day, R.id.studentcount_text));
        assertEquals("何同学", text(day, R.id.studentname_text));

        tap(day.findViewById(R.id.operate_view)); // 目录
        TimetablesActivity catalog = next(day, TimetablesActivity.class);
        Users.settle();
        View rows = catalog.findViewById(R.id.recycler_view);
        assertEquals(List.of("第4课", "第3课", "第2课", "第1课"), Users.rows(rows, R.id.indexname_text)); // the last first
        // The edit icon puts the entry's current name into insert_edit, and sure_btn then renames
        // that entry in place. The row count and positions stay the same, as the next list check
        // shows.
        tap(Users.row(rows, R.id.indexname_text, "第2课").findViewById(R.id.edit_img));
        assertEquals("第2课", text(catalog, R.id.insert_edit));
        type(catalog.findViewById(R.id.insert_edit), "认识偏旁");
        tap(catalog.findViewById(R.id.sure_btn));
        Users.settle();
        assertEquals(List.of("第4课", "第3课", "认识偏旁", "第1课"), Users.rows(rows, R.id.indexname_text));
        // The catalog row is matched by class id and catalog_index, both compared as strings;
        // index 2 is the entry that was shown as 第2课.
        Map<String, Object> entry = server.db.where("catalogs", c -> early.equals(String.valueOf(c.get("classid")))
                && "2".equals(String.valueOf(c.get("catalog_index")))).get(0);
        assertEquals("认识偏旁", URLDecoder.decode(String.valueOf(entry.get("catalogname")), StandardCharsets.UTF_8));
    }

    @Test
    public void studentSeesHisTeacherNamesHimselfAndMayNotEditTheCatalog() throws Exception {
        MainActivity main = Users.login(server, student);
        tap(main.findViewById(R.id.calendar_view));
        Users.settle();
        LessonTimetableActivity day = openTodaysClass(main);
        assertEquals(day.getString(R.string.jm_student_lesson_details_str), text(day, R.id.title_text));
        assertEquals("许老师", text(day, R.id.teachername_text));
        // The phone shown to the student must be the bindmobile the server stores for the teacher.
        assertEquals(String.valueOf(server.db.find("users", "id", teacher).get("bindmobile")), text(day, R.id.teacherphone_text));
        assertEquals("何同学", text(day, R.id.studentclassname_text));
        tap(day.findViewById(R.id.studentclassname_view));
        // Renaming goes through the same name dialog, and the new name must reach the classusers
        // row of the early class.
        Dialog name = dialog();
        type(name.findViewById(R.id.name_edit), "何小明");
        tap(name.findViewById(R.id.sure_btn));
        Users.settle();
        assertEquals("何小明", text(day, R.id.studentclassname_text));
        // username is compared as stored here, without the URL decoding applied to catalogname
        // above.
        assertEquals("何小明", server.db.where("classusers", c -> early.equals(String.valueOf(c.get("classid")))).get(0).get("username"));

        tap(day.findViewById(R.id.operate_view));
        TimetablesActivity catalog = next(day, TimetablesActivity.class);
        Users.settle();
        View rows = catalog.findViewById(R.id.recycler_view);
        // The student sees the same four catalog entries as the teacher, only without the edit
        // icons.
        assertEquals(4, Users.rows(rows, R.id.indexname_text).size());
        assertEquals(View.GONE, rows.findViewById(R.id.edit_img).getVisibility()); // no editing for a student
    }

    @Test
    public void oneSessionIsMovedToALongerLaterTime() throws Exception {
        MainActivity main = Users.login(server, teacher);
        tap(main.findViewById(R.id.type_time_text)); // the timetable of sessions that can still move
        Users.settle();
        // Fragment tag 2 and its child tag 1 give the list of sessions that can still move, and
        // openTodaysClass uses tag 2 with child 0. Changing these tags breaks both lookups.
        View sessions = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager()
                .findFragmentByTag("1").getView().findViewById(R.id.recycler_view);
        // Rows show their time as 时间：date start-end. The first row must be tomorrow's 10:00
        // writing session, since the early class is over.
        String first = "时间：" + LocalDate.now().plusDays(1) + " 10:00-11:00";
        assertEquals(first, Users.rows(sessions, R.id.time_text).get(0));
        tap(Users.row(sessions, R.id.time_text, first).findViewById(R.id.item_view));
        AmendTimetablesTimeActivity amend = next(main, AmendTimetablesTimeActivity.class);
        Users.settle();
        // The duration opens at the session's current length: 10:00 to 11:00 is 60 minutes.
        assertEquals("60分钟", text(amend, R.id.time_text));

        tap(amend.findViewById(R.id.time_view));
        View durations = popup();
        ((WheelView) durations.findViewById(R.id.wv_birth_year)).setCurrentItem(17); // the wheel turned to 90 minutes
        tap(durations.findViewById(R.id.btn_sure));
        assertEquals("90分钟", text(amend, R.id.time_text));
        tap(amend.findViewById(R.id.date_view));
        drag(dialog().findViewById(R.id.hour_picker)); // one hour later
        tap(dialog().findViewById(R.id.btn_sure));
        // Dragging one row moves the start from 10:00 to 11:00 on the same day.
        assertEquals(LocalDate.now().plusDays(1) + " 11:00", text(amend, R.id.date_text));
        tap(amend.findViewById(R.id.operate_view)); // 完成
        Users.settle();
        assertEquals(true, amend.isFinishing());

        // The writing class's schedules are read in the server's order: index 0 is tomorrow's
        // session and index 1 is the next one, a week later.
        List<Map<String, Object>> moved = server.db.where("schedules", s -> writing.equals(String.valueOf(s.get("classid"))));
        // The new start is 11:00, and with the chosen 90 minutes the end is 11:00 + 1:30 = 12:30,
        // as the next check expects.
        assertEquals(LocalDate.now().plusDays(1) + " 11:00:00", moved.get(0).get("planstarttime"));
        assertEquals(LocalDate.now().plusDays(1) + " 12:30:00", moved.get(0).get("planendtime"));
        assertEquals(LocalDate.now().plusDays(8) + " 10:00:00", moved.get(1).get("planstarttime")); // only this one moved
    }

    /**
     * Opens the early class by its lesson name from the table in fragment tag 2, child 0. Both
     * callers must be on today's calendar: the teacher lands there at login, and the student
     * reaches it by tapping calendar_view.
     */
    private static LessonTimetableActivity openTodaysClass(MainActivity main) {
        View table = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager()
                .findFragmentByTag("0").getView().findViewById(R.id.recycler_view_table);
        tap(Users.row(table, R.id.lessonname_text, "晨读").findViewById(R.id.item_view));
        LessonTimetableActivity day = next(main, LessonTimetableActivity.class);
        Users.settle();
        return day;
    }

    /** The finger pulls the picker's wheel up by one row. */
    private static void drag(View picker) {
        // One row is taken as a fifth of the picker's height, and the gesture starts at the
        // centre. For example, a 500px picker is dragged from y 250 to y 150.
        float row = picker.getHeight() / 5f, x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        // All three events share one down time and are 50 ms apart, so the picker sees a single
        // down, move, up gesture.
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - row, 0));
        // UP is sent at the moved position, so the drag ends one row up rather than snapping back.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - row, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
