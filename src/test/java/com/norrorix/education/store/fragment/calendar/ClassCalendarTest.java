/*
 * Checks the calendar tab's week view for a student and a teacher who share two classes this week.
 * One class is today and already over; the other is on another day of the same week. setUp creates
 * the teacher, both classes, the student and the two sign-ups on the server from Host, and
 * tearDown calls Users.reset. The helpers find the week shown on screen, read which of its seven
 * day columns carry a dot, and map a date to its column. The tests then compare sets of columns
 * and the rows of the chosen day's table.
 */
package com.norrorix.education.store.fragment.calendar;

import static com.norrorix.education.store.support.Host.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar tab's week (ClassCalendarFragment): the status dots on class days and the chosen day's classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class ClassCalendarTest {
    /**
     * Both arrays are indexed by column, 0 for Sunday up to 6 for Saturday, matching dayOf.
     */
    private static final int[] DOTS = {R.id.day_01_img, R.id.day_02_img, R.id.day_03_img, R.id.day_04_img,
            R.id.day_05_img, R.id.day_06_img, R.id.day_07_img};
    private static final int[] DAYS = {R.id.day_01_tv, R.id.day_02_tv, R.id.day_03_tv, R.id.day_04_tv,
            R.id.day_05_tv, R.id.day_06_tv, R.id.day_07_tv};

    private StoreServer server;
    private String teacher, student;
    private final LocalDate today = LocalDate.now();
    /** Another day of this week (weeks start on Sunday). */
    private final LocalDate other = today.getDayOfWeek().getValue() % 7 == 0 ? today.plusDays(1)
            : today.minusDays(today.getDayOfWeek().getValue() % 7);

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "秦老师");
        String early = Users.lessonClass(server, teacher, "晨读", 0, today, "00:00", "00:01"); // over whenever the test runs
        String writing = Users.lessonClass(server, teacher, "书法", 0, other, "10:00", "11:00");
        student = Users.register(server, "尤同学", 2);
        Users.signUp(server, student, early, "尤同学");
        Users.signUp(server, student, writing, "尤同学");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void signedUpStudentSeesHisClassDaysAndEachDaysClasses() throws Exception {
        MainActivity main = Users.login(server, student);
        tap(main.findViewById(R.id.calendar_view));
        Users.settle();
        View calendar = calendar(main);
        // Comparing sets ignores column order and still demands dots on exactly these two days and
        // no others.
        assertEquals(Set.of(dayOf(today), dayOf(other)), Set.copyOf(dotted(calendar)));
        View table = calendar.findViewById(R.id.recycler_view_table);
        assertEquals(List.of("晨读"), Users.rows(table, R.id.lessonname_text));
        // The early class ended at 00:01, so its state reads as ended.
        assertEquals(List.of("已结束"), Users.rows(table, R.id.state_text));
        // The table shows the student names to the teacher only, as the teacher test confirms.
        assertEquals(List.of(), Users.rows(table, R.id.studentname_text)); // a student sees no student names

        // Tapping another day's column replaces the table's rows with that day's classes.
        tap(week(calendar).findViewById(DAYS[dayOf(other)]));
        Users.settle();
        assertEquals(List.of("书法"), Users.rows(table, R.id.lessonname_text));
        assertEquals(List.of("上课时间：10:00-11:00"), Users.rows(table, R.id.time_text));
    }

    @Test
    public void teacherSeesTheSameDaysWithTheStudentsNames() throws Exception {
        MainActivity main = Users.login(server, teacher); // a teacher starts on the calendar tab
        Users.settle();
        View calendar = calendar(main);
        assertEquals(Set.of(dayOf(today), dayOf(other)), Set.copyOf(dotted(calendar)));
        View table = calendar.findViewById(R.id.recycler_view_table);
        assertEquals(List.of("晨读"), Users.rows(table, R.id.lessonname_text));
        assertEquals(List.of("学生姓名：尤同学"), Users.rows(table, R.id.studentname_text));
    }

    /** The calendar tab's week view (CalendarFragment's child "0"). */
    private static View calendar(MainActivity main) {
        // The lookup is by tag strings and fails with a NullPointerException if the calendar tab's
        // fragments do not exist yet.
        return main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().findFragmentByTag("0").getView();
    }

    /** The week on screen in the horizontal week list. */
    private static View week(View calendar) {
        ViewGroup weeks = calendar.findViewById(R.id.recycler_view);
        Users.rows(weeks, R.id.day_01_tv);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View child = weeks.getChildAt(i);
            // The week list scrolls sideways. The child whose left edge lies within [0, width) is
            // the one on screen; the others are laid out off to either side.
            if (child.getLeft() >= 0 && child.getLeft() < weeks.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no week shown");
    }

    /** The columns (0 = Sunday) of the shown week that carry a status dot. */
    private static List<Integer> dotted(View calendar) {
        View week = week(calendar);
        List<Integer> columns = new ArrayList<>();
        for (int i = 0; i < DOTS.length; i++) {
            if (week.findViewById(DOTS[i]).getVisibility() == View.VISIBLE) {
                columns.add(i);
            }
        }
        return columns;
    }

    private static int dayOf(LocalDate date) {
        // Uses the same mapping as the other field, so a date's value here indexes DOTS and DAYS
        // directly.
        return date.getDayOfWeek().getValue() % 7;
    }
}
