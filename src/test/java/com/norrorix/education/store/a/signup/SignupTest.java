/*
 * Drives the student side of the app under Robolectric through signing up for a class from a
 * lesson's page. Each test first seeds its data in separate logins: a student account is made,
 * then a teacher adds a lesson and its classes, and only then does the student log in again on a
 * new main screen. The paid test takes the confirm page through a cashier left unpaid and then a
 * queued paid result, checking the stored order in between. The free test signs up for an audition
 * class, whose date and length must be picked, and for a class that costs nothing. It then looks
 * for both on the registered-lessons page and on today's calendar.
 */
package com.norrorix.education.store.a.signup;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.a.lesson.Users.scroll;
import static com.norrorix.education.store.a.lesson.Users.shows;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.nextController;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.classess.AlreadyRegisteredLessonActivity;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Signing up for a class from the lesson's page: paid through Alipay (left unpaid, then paid), or free. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {


    /** The student on the main screen, logged in again after the teacher has set up the lesson. */
    static MainActivity student(String phone) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the login view is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        Users.loginAgain(main, phone);
        return main;
    }

    /**
     * Finds the class row by its label, which is the class type and the class name joined by an
     * underscore as passed to addClass. It taps that row's sign-up button and returns the confirm
     * page that the tap is expected to start.
     */
    static ConfirmSignupClassChargingActivity signup(LessonDetailsActivity details, String classRow) {
        tap(row(details.findViewById(R.id.recycler_view), classRow).findViewById(R.id.signup_text));
        return next(details, ConfirmSignupClassChargingActivity.class);
    }

    @Test
    public void paidSignupLeftUnpaidThenPaid() throws Exception {
        StoreServer server = Host.server();
        // The student account is made and logged out first, so the teacher can add the lesson in a
        // session of his own before the student logs back in.
        Users.login("13900000501", "林同学", false);
        Users.logout();
        Users.login("13900000502", "何老师", true);
        Map<String, Object> lesson = Users.addLesson("13900000502", "美术素描课");
        Users.addClass(lesson.get("id"), "小班课", 4, "素描周末班", 0, "600", "2030-03-04", "1,3");
        Users.logout();

        MainActivity main = student("13900000501");
        Object student = Users.user("13900000501").get("id");
        LessonDetailsActivity details = Users.openLesson(main, "美术素描课");
        // signup() is not used here because the controller is needed below to drive the confirm
        // page's lifecycle by hand.
        tap(row(details.findViewById(R.id.recycler_view), "小班课_素描周末班").findViewById(R.id.signup_text));
        ActivityController<ConfirmSignupClassChargingActivity> page = nextController(details, ConfirmSignupClassChargingActivity.class);
        ConfirmSignupClassChargingActivity confirm = page.get();
        // The price given to addClass as "600" is expected to come back on the page as a decimal,
        // "600.0".
        assertEquals("600.0", ((TextView) confirm.findViewById(R.id.price_text)).getText().toString());
        tap(confirm.findViewById(R.id.username_view)); // the child's name, not the account's
        Dialog name = dialog();
        type(name.findViewById(R.id.name_edit), "林小同");
        tap(name.findViewById(R.id.sure_btn));
        // A full pause-to-resume cycle between typing the child's name and submitting checks that
        // the name survives it; the order row checked below must still carry that name.
        page.pause().stop().restart().start().resume(); // a look at another app and back
        // No PayTask result has been queued yet, so this first attempt is expected to come back
        // unpaid.
        tap(confirm.findViewById(R.id.signup_text));
        shows(confirm, "已取消支付"); // the cashier left unpaid
        // Even unpaid, an order row is expected to exist, with the full price, the child's name
        // stored URL-encoded (hence the decode) and a paystate of 0. No next page is started.
        Map<String, Object> order = Users.find("orders", "userid", student);
        assertEquals(600.0, order.get("paymoney"));
        assertEquals("林小同", URLDecoder.decode(String.valueOf(order.get("username")), StandardCharsets.UTF_8));
        assertEquals(0, order.get("paystate"));
        assertNull(shadowOf(confirm).peekNextStartedActivity());

        // Queues the result that the next PayTask call hands back: a reply the app should treat as
        // paid, carrying the trade number that the success page shows below.
        PayTask.setNextResultForTest(Map.of("resultStatus", "9000", "memo", "",
                "result", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"2030030422001\"}}"));
        tap(confirm.findViewById(R.id.signup_text));
        // Polls until the success page has been started rather than checking once, since the paid
        // reply is handled after the tap returns.
        waitUntil("paid", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        SignupClassSuccessActivity success = next(confirm, SignupClassSuccessActivity.class);
        assertEquals("2030030422001", ((TextView) success.findViewById(R.id.ordernumber_text)).getText().toString());
        assertEquals("素描周末班", ((TextView) success.findViewById(R.id.class_text)).getText().toString());
    }

    @Test
    public void freeSignupsShowInRegisteredLessonsAndTheCalendar() throws Exception {
        Users.login("13900000511", "高同学", false);
        Users.logout();
        Users.login("13900000512", "罗老师", true);
        Map<String, Object> lesson = Users.addLesson("13900000512", "书法体验课");
        Users.addClass(lesson.get("id"), "一对一", 1, "书法试听", 1, "0", "2030-03-04", "1,3");
        // This class starts today and lists all seven day values, which is what lets today's
        // calendar show it at the end of the test.
        Users.addClass(lesson.get("id"), "小班课", 4, "书法公益班", 0, "0", LocalDate.now().toString(), "0,1,2,3,4,5,6");
        Users.logout();

        // an audition class: its day and length are the student's choice
        MainActivity main = student("13900000511");
        LessonDetailsActivity details = Users.openLesson(main, "书法体验课");
        ConfirmSignupClassChargingActivity audition = signup(details, "一对一_书法试听");
        // Submitting before a date is picked is expected to show the choose-a-date prompt and
        // start nothing.
        tap(audition.findViewById(R.id.signup_text));
        shows(audition, audition.getString(R.string.jm_please_choose_classdate_str));
        tap(audition.findViewById(R.id.audiodate_view));
        // Reads characters 11 and 12 of the shown date text as the hour the picker starts on. For
        // example, if it starts at 14, the scroll below moves the hour picker by 9 - 14 = -5,
        // landing on 9.
        int hour = Integer.parseInt(((TextView) audition.findViewById(R.id.audiodate_text)).getText().toString().substring(11, 13));
        Dialog date = dialog();
        scroll(date.findViewById(R.id.year_picker), 1);
        scroll(date.findViewById(R.id.hour_picker), 9 - hour); // next year at 9 o'clock
        tap(date.findViewById(R.id.btn_sure));
        tap(audition.findViewById(R.id.audiotime_view));
        tap(popup().findViewById(R.id.btn_sure)); // 60 minutes
        tap(audition.findViewById(R.id.signup_text));
        waitUntil("signed up", () -> shadowOf(audition).peekNextStartedActivity() != null);
        next(audition, SignupClassSuccessActivity.class);

        // a class that costs nothing
        ConfirmSignupClassChargingActivity free = signup(details, "小班课_书法公益班");
        tap(free.findViewById(R.id.signup_text));
        waitUntil("signed up", () -> shadowOf(free).peekNextStartedActivity() != null);
        next(free, SignupClassSuccessActivity.class);

        // Opens the registered-lessons page through the "my" section; both classes signed up above
        // are expected to be listed there.
        tap(main.findViewById(R.id.mydynamic_view));
        tap(main.findViewById(R.id.registered_view));
        AlreadyRegisteredLessonActivity registered = next(main, AlreadyRegisteredLessonActivity.class);
        Users.shows(registered, "[一对一]书法试听；");
        tap(registered.findViewById(R.id.message_text));
        Users.shows(registered, "[小班课]书法公益班；");
        Users.shows(registered, "时长：1小时0分钟"); // 10:00-11:00

        tap(main.findViewById(R.id.calendar_view));
        // The calendar tab's table for today should hold a row for the class that starts today;
        // row() is expected to find it by its label.
        RecyclerView today = Users.tab(main, ClassCalendarFragment.class).findViewById(R.id.recycler_view_table);
        row(today, "班级：书法公益班");
    }
}
