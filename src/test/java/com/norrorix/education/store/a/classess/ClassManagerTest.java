/*
 * Drives the class screens of a teacher's lesson end to end on Robolectric. The first test fills
 * in a new charging class through its dialogs, pickers and sub-screens, checks the computed total
 * on screen, then checks the record the test server stored, edits it and makes an audition class.
 * The second test seeds two classes directly on the server, then checks filtering by mode and
 * publish state, taking a class off the shelf and deleting one. Screen results are passed back by
 * hand with result, and list changes that arrive later are awaited with waitUntil.
 */
package com.norrorix.education.store.a.classess;

import static com.norrorix.education.store.a.lesson.Users.result;
import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.a.lesson.Users.scroll;
import static com.norrorix.education.store.a.lesson.Users.shows;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.a.school.OpenSchoolTest;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.view.wheelview.WheelView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The classes of a lesson: a new charging class with its mode, price, start, length and weekdays; editing it; an audition class. */
@RunWith(RobolectricTestRunner.class)
public class ClassManagerTest {


    /**
     * Reads a TextView's current text by id; the cast fails if the id belongs to another kind of
     * view.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void createAChargingClassThenEditIt() throws Exception {
        StoreServer server = Host.server();
        MainActivity main = Users.login("13900000201", "李老师", true);
        LessonManagerActivity lessons = Users.lessons(main);
        // The class manager is opened through the lesson row's own class button.
        tap(row(lessons.findViewById(R.id.recycler_view), "学科辅导/语文").findViewById(R.id.class_manager_view));
        ClassManagerActivity manager = next(lessons, ClassManagerActivity.class);
        tap(manager.findViewById(R.id.operate_view));
        CreateNewClassActivity create = next(manager, CreateNewClassActivity.class);
        // Submitting the empty form first checks that a missing class mode is the first thing
        // refused.
        tap(create.findViewById(R.id.bottom_view));
        shows(create, "上课模式未选择！");
        tap(create.findViewById(R.id.classmode_view));
        Dialog modes = dialog();
        // Picking a mode takes two steps, the row and then the dialog's confirm button; the label
        // only updates after the confirm.
        tap(row(modes.findViewById(R.id.recycler_view), "小班课").findViewById(R.id.item_view));
        tap(modes.findViewById(R.id.sure_text));
        assertEquals("小班课", text(create, R.id.modename_text));
        type(create.findViewById(R.id.classname_edit), "周末班");

        // the charging settings: price, start, length, weekdays, number of lessons
        tap(create.findViewById(R.id.charge_view));
        SetChargingClassActivity charging = next(create, SetChargingClassActivity.class);
        // Saving with nothing set is refused with the price message first.
        tap(charging.findViewById(R.id.save_view));
        shows(charging, "请先设置原价");
        // Numbers are entered through a shared input dialog: tap the field, type into insert_edit,
        // then confirm.
        tap(charging.findViewById(R.id.unitprice_edit));
        type(charging.findViewById(R.id.insert_edit), "120");
        tap(charging.findViewById(R.id.sure_btn));
        tap(charging.findViewById(R.id.date_view));
        Dialog date = dialog();
        // Scrolling back 30 steps, more than the hours in a day, brings the hour wheel to its
        // first hour from any start, so the next 10 steps reach the hour the stored starttime is
        // later checked against.
        scroll(date.findViewById(R.id.year_picker), 1); // next year
        scroll(date.findViewById(R.id.hour_picker), -30);
        scroll(date.findViewById(R.id.hour_picker), 10); // at 10 o'clock
        tap(date.findViewById(R.id.btn_sure));
        tap(charging.findViewById(R.id.time_view));
        View lengths = popup();
        ((WheelView) lengths.findViewById(R.id.wv_birth_year)).setCurrentItem(17);
        tap(lengths.findViewById(R.id.btn_sure));
        tap(charging.findViewById(R.id.classperiod_view));
        SetClassPeriodActivity period = next(charging, SetClassPeriodActivity.class);
        tap(row(period.findViewById(R.id.recycler_view), "星期六").findViewById(R.id.item_view));
        // Going back from the weekday screen is what produces its result, which result then
        // delivers to the charging screen.
        period.onBackPressed();
        result(charging, period);
        tap(charging.findViewById(R.id.lessoncount_edit));
        type(charging.findViewById(R.id.insert_edit), "10");
        tap(charging.findViewById(R.id.sure_btn));
        // Worked through: 120 × 1.5 hours × 10 lessons = 1800, shown with two decimals.
        assertEquals("¥1800.00", text(charging, R.id.totalprice_text)); // 120 an hour, 90 minutes, 10 times
        tap(charging.findViewById(R.id.save_view));
        result(create, charging);
        assertEquals("总价：¥1800.00", text(create, R.id.chaprice_text));
        // The introduction editor is the same one the school-opening test drives, so its helper is
        // reused here.
        OpenSchoolTest.writeIntroduction(create, "周六上午上课");
        tap(create.findViewById(R.id.bottom_view));
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // Looking the row up by its title confirms the new class now shows in the manager's list.
        row(list, "小班课 - 周末班");

        // Stored text fields are percent-encoded, as the decode of introduce below shows, so the
        // lookup key is the encoded name.
        Map<String, Object> cls = Users.find("classes", "classname", "%E5%91%A8%E6%9C%AB%E7%8F%AD");
        // Mode code 4 is the same code paired with 小班课 when classes are seeded in the other test.
        assertEquals(4, cls.get("classmode"));
        // Only Saturday was picked, and the weekday is kept as its number, here "6".
        assertEquals("6", cls.get("classcycle"));
        assertEquals(10, cls.get("totalnumber"));
        assertEquals(1800.0, cls.get("actualprice"));
        // The year picker was moved one step forward, so the start date must fall in next year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), String.valueOf(cls.get("startdate")).substring(0, 4));
        assertEquals("10:", String.valueOf(cls.get("starttime")).substring(0, 3));
        assertTrue(URLDecoder.decode(String.valueOf(cls.get("introduce")), StandardCharsets.UTF_8).contains("周六上午上课"));

        // editing keeps it a charging class and renames it
        tap(row(list, "小班课 - 周末班").findViewById(R.id.edit_view));
        CreateNewClassActivity edit = next(manager, CreateNewClassActivity.class);
        tap(edit.findViewById(R.id.audition_view));
        // An existing charging class refuses to become an audition class; the name and price can
        // still change.
        shows(edit, "正式班不可以修改为试听班！");
        type(edit.findViewById(R.id.classname_edit), "周末提高班");
        tap(edit.findViewById(R.id.charge_view)); // a unit price with cents
        SetChargingClassActivity recharging = next(edit, SetChargingClassActivity.class);
        tap(recharging.findViewById(R.id.unitprice_edit));
        type(recharging.findViewById(R.id.insert_edit), "12.5");
        tap(recharging.findViewById(R.id.sure_btn));
        // The price changes but the 90 minutes and 10 lessons carry over: 12.5 × 1.5 × 10 = 187.5.
        assertEquals("¥187.50", text(recharging, R.id.totalprice_text));
        tap(recharging.findViewById(R.id.save_view));
        result(edit, recharging);
        tap(edit.findViewById(R.id.bottom_view));
        row(list, "小班课 - 周末提高班");
        // The test expects the map found earlier to show the edit, so no fresh lookup is made.
        assertEquals("%E5%91%A8%E6%9C%AB%E6%8F%90%E9%AB%98%E7%8F%AD", cls.get("classname"));
        assertEquals(12.5, cls.get("unitprice"));
        assertEquals(187.5, cls.get("totalprice"));

        // a new audition class: its one session costs the unit price
        tap(manager.findViewById(R.id.operate_view));
        CreateNewClassActivity trial = next(manager, CreateNewClassActivity.class);
        tap(trial.findViewById(R.id.classmode_view));
        Dialog trialModes = dialog();
        tap(row(trialModes.findViewById(R.id.recycler_view), "小班课").findViewById(R.id.item_view));
        tap(trialModes.findViewById(R.id.sure_text));
        type(trial.findViewById(R.id.classname_edit), "试听班");
        // For a new class the audition button opens the audition settings instead of refusing.
        tap(trial.findViewById(R.id.audition_view));
        SetAuditionClassActivity audition = next(trial, SetAuditionClassActivity.class);
        tap(audition.findViewById(R.id.unitprice_edit));
        type(audition.findViewById(R.id.insert_edit), "50");
        tap(audition.findViewById(R.id.sure_btn));
        tap(audition.findViewById(R.id.save_view));
        result(trial, audition);
        tap(trial.findViewById(R.id.bottom_view));
        row(list, "小班课 - 试听班");
        // An audition class has one session, so its total equals the 50 unit price.
        assertEquals(50.0, Users.find("classes", "classname", "%E8%AF%95%E5%90%AC%E7%8F%AD").get("totalprice"));
    }

    @Test
    public void filterByModeAndPublishStateUnpublishAndDelete() throws Exception {
        StoreServer server = Host.server();
        MainActivity main = Users.login("13900000202", "周老师", true);
        Object teacher = Users.user("13900000202").get("id");
        Map<String, Object> lesson = Users.find("lessons", "teacheruserid", teacher);
        // Both classes are seeded straight on the server, bypassing the create screens: an
        // audition class and a charging class priced 600.
        Map<String, Object> audition = Users.addClass(lesson.get("id"), "一对一", 1, "试听班", 1, "0", "2030-03-04", "1,3");
        Map<String, Object> small = Users.addClass(lesson.get("id"), "小班课", 4, "春季班", 0, "600", "2030-03-04", "1,3");

        LessonManagerActivity lessons = Users.lessons(main);
        tap(row(lessons.findViewById(R.id.recycler_view), "学科辅导/语文").findViewById(R.id.class_manager_view));
        ClassManagerActivity manager = next(lessons, ClassManagerActivity.class);
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        row(list, "一对一 - 试听班");
        row(list, "小班课 - 春季班");

        tap(manager.findViewById(R.id.mode_text));
        tap(row(popup().findViewById(R.id.recycler_view), "一对一").findViewById(R.id.item_view));
        // The list reloads after the filter changes, so the test waits until the other mode's row
        // is gone.
        waitUntil("only one-to-one classes", () -> Users.text(list, "小班课 - 春季班") == null);
        row(list, "一对一 - 试听班");
        tap(manager.findViewById(R.id.mode_text));
        // Resetting the filter to 全部 brings both rows back for the steps that follow.
        tap(row(popup().findViewById(R.id.recycler_view), "全部").findViewById(R.id.item_view));

        // taking the charging class off the shelf; then only published classes
        View spring = row(list, "小班课 - 春季班");
        // A published class offers 下架 as its action.
        assertEquals("下架", ((TextView) spring.findViewById(R.id.control_text)).getText().toString());
        tap(spring.findViewById(R.id.control_text));
        // After the tap the same row offers 上架招生, and the server record is no longer published.
        assertNotNull(Users.text(row(list, "上架招生"), "小班课 - 春季班"));
        assertEquals(0, small.get("ispublish"));
        tap(manager.findViewById(R.id.shelves_text));
        tap(row(popup().findViewById(R.id.recycler_view), "已上架").findViewById(R.id.item_view));
        // With the 已上架 filter on, the unpublished class must drop out of the list.
        waitUntil("only published classes", () -> Users.text(list, "小班课 - 春季班") == null);

        // deleting asks first
        tap(row(list, "一对一 - 试听班").findViewById(R.id.delete_view));
        // Deleting only goes ahead after the dialog's confirm; both the server record and the row
        // then disappear, each awaited because the change lands later.
        tap(dialog().findViewById(R.id.sure_text));
        waitUntil("the class deleted", () -> Users.find("classes", "id", audition.get("id")) == null);
        waitUntil("its row gone", () -> Users.text(list, "一对一 - 试听班") == null);
    }
}
