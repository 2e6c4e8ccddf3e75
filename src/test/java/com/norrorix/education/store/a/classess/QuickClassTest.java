/*
 * Runs a teacher's quick-class screen end to end: it refuses a save without a class name, then
 * sets the date, length, weekday and lesson count and saves. The test then checks on the test
 * server that the class sits under a lesson owned by that teacher, with its mode, price, weekday,
 * count and start hour. After the save a share dialog shows once the share link comes back, and
 * sharing closes the screen.
 */
package com.norrorix.education.store.a.classess;

import static com.norrorix.education.store.a.lesson.Users.result;
import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.a.lesson.Users.scroll;
import static com.norrorix.education.store.a.lesson.Users.shows;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's quick class for his own students (SetChargingClassActivity2): made under his own lesson, then shared. */
@RunWith(RobolectricTestRunner.class)
public class QuickClassTest {


    @Test
    public void quickClassGoesUnderTheTeachersOwnLesson() throws Exception {
        StoreServer server = Host.server();
        MainActivity main = Users.login("13900000301", "吴老师", true);
        Object teacher = Users.user("13900000301").get("id");
        // The quick-class screen opens straight from the main screen, without going through a
        // lesson.
        tap(main.findViewById(R.id.mydynamic_view));
        SetChargingClassActivity2 quick = next(main, SetChargingClassActivity2.class);
        tap(quick.findViewById(R.id.save_view));
        // The class name is the first thing checked on save.
        shows(quick, "请先设置班级名");
        type(quick.findViewById(R.id.et_class_name), "一对一辅导");
        tap(quick.findViewById(R.id.date_view));
        // Takes characters 11–12 of a "yyyy-MM-dd HH:mm" style text as the current hour; with
        // "2030-03-04 16:00" the hour is 16 and the scroll below is 9 − 16 = −7.
        int hour = Integer.parseInt(((TextView) quick.findViewById(R.id.date_text)).getText().toString().substring(11, 13));
        Dialog date = dialog();
        scroll(date.findViewById(R.id.year_picker), 1);
        scroll(date.findViewById(R.id.hour_picker), 9 - hour); // next year at 9 o'clock
        tap(date.findViewById(R.id.btn_sure));
        tap(quick.findViewById(R.id.time_view));
        tap(Host.popup().findViewById(R.id.btn_sure)); // 60 minutes
        tap(quick.findViewById(R.id.classperiod_view));
        SetClassPeriodActivity period = next(quick, SetClassPeriodActivity.class);
        // Only Tuesday is picked, which the stored classcycle "2" reflects.
        tap(row(period.findViewById(R.id.recycler_view), "星期二").findViewById(R.id.item_view));
        period.onBackPressed();
        result(quick, period);
        tap(quick.findViewById(R.id.lessoncount_edit));
        type(quick.findViewById(R.id.insert_edit), "8");
        tap(quick.findViewById(R.id.sure_btn));
        tap(quick.findViewById(R.id.save_view));

        // The save reaches the server later, so the test waits for the record before reading it.
        waitUntil("the class made", () -> Users.find("classes", "classname", "%E4%B8%80%E5%AF%B9%E4%B8%80%E8%BE%85%E5%AF%BC") != null);
        Map<String, Object> cls = Users.find("classes", "classname", "%E4%B8%80%E5%AF%B9%E4%B8%80%E8%BE%85%E5%AF%BC");
        Map<String, Object> lesson = Users.find("lessons", "id", cls.get("lessonid"));
        // Ids are compared as text so a number and a string with the same digits still match.
        assertEquals(String.valueOf(teacher), String.valueOf(lesson.get("teacheruserid")));
        assertEquals(6, cls.get("classmode")); // own students, free
        // Along with the mode code, a zero actual price marks a free class.
        assertEquals(0.0, cls.get("actualprice"));
        assertEquals("2", cls.get("classcycle"));
        assertEquals(8, cls.get("totalnumber"));
        assertEquals("09:", String.valueOf(cls.get("starttime")).substring(0, 3));
        waitUntil("the share dialog, once the share link is back", () -> dialog().findViewById(R.id.c_tv_share) != null);
        tap(dialog().findViewById(R.id.c_tv_share)); // the lesson has no cover picture
        // Sharing closes the quick-class screen once it returns.
        waitUntil("shared and back", quick::isFinishing);
    }
}
