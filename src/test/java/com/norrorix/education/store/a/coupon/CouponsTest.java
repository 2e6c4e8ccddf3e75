/*
 * Drives the coupon screens on Robolectric. The first test walks a teacher from a lesson's hub to
 * creating coupons, checks the amount and count limits, then checks the stored record and the
 * coupon list. The second test seeds a student, a lesson, a class priced 600 and two coupon
 * amounts through server calls, then signs the student up: a 100 coupon lowers the price to 500
 * and leaves an order behind when payment is cancelled, and a 600 coupon makes the class free so
 * sign-up goes straight to the success screen.
 */
package com.norrorix.education.store.a.coupon;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.lesson.TeacherLessonManagerActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.a.signup.ConfirmSignupClassChargingActivity;
import com.norrorix.education.store.a.signup.SignupClassSuccessActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Coupons: a teacher hands out coupons for a lesson; a student takes one off a class's price at sign-up. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {


    @Test
    public void aLessonsCouponsAreMadeAndListed() throws Exception {
        MainActivity main = Users.login("13900000701", "董老师", true);
        LessonManagerActivity lessons = Users.lessons(main);
        // Tapping the lesson row itself, not its class button, opens the lesson's hub.
        tap(row(lessons.findViewById(R.id.recycler_view), "学科辅导/语文").findViewById(R.id.item_view));
        TeacherLessonManagerActivity hub = next(lessons, TeacherLessonManagerActivity.class);
        // The hub fills its name after loading, and its buttons are used only once it has.
        waitUntil("the hub", () -> ((TextView) hub.findViewById(R.id.name_text)).getText().length() > 0);
        tap(hub.findViewById(R.id.discount_view));
        CouponsActivity coupons = next(hub, CouponsActivity.class);
        tap(coupons.findViewById(R.id.bottom_view));
        CreateCouponsActivity create = next(coupons, CreateCouponsActivity.class);
        tap(create.findViewById(R.id.bottom_view));
        // With nothing filled in, the amount is the first thing refused.
        shows(create, "请填写优惠金额");
        type(create.findViewById(R.id.money_edit), "50");
        type(create.findViewById(R.id.count_edit), "501");
        tap(create.findViewById(R.id.bottom_view));
        // 501 is one over the allowed 0–500 range, so the count is refused.
        shows(create, "请填写优惠券数量0-500张");
        type(create.findViewById(R.id.count_edit), "20");
        tap(create.findViewById(R.id.date_view));
        Dialog deadline = dialog();
        scroll(deadline.findViewById(R.id.year_picker), 1); // valid until next year
        tap(deadline.findViewById(R.id.btn_sure));
        tap(create.findViewById(R.id.bottom_view));
        // The create screen closes only after the coupons are saved.
        waitUntil("the coupons made", create::isFinishing);

        Map<String, Object> coupon = Users.find("coupons", "userid", Users.user("13900000701").get("id"));
        assertEquals(50.0, coupon.get("discountmoney"));
        assertEquals(20, coupon.get("totalnumber"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), String.valueOf(coupon.get("deadline")).substring(0, 4));
        // The list sits in the coupon screen's current fragment, so the row is looked up in that
        // fragment's view.
        row(coupons.nowFragment.getView().findViewById(R.id.recycler_view), "课程优惠券：50元券");
    }

    @Test
    public void aCouponAtSignupLowersThePriceOrMakesTheClassFree() throws Exception {
        // The student account is created first and logged out, so the later login is to an
        // existing account.
        Users.login("13900000711", "许同学", false);
        Users.logout();
        Users.login("13900000712", "袁老师", true);
        Object teacher = Users.user("13900000712").get("id");
        Map<String, Object> lesson = Users.addLesson("13900000712", "围棋入门课");
        Users.addClass(lesson.get("id"), "小班课", 4, "围棋周末班", 0, "600", "2030-03-04", "1,3");
        for (String money : new String[]{"100", "600"}) {
            // One call per amount gives two coupons, 100 and 600, valid until far in the future so
            // none has expired.
            Users.call(teacher, "DiscountCode", "AddDiscountCodes", "rid", String.valueOf(lesson.get("rid")),
                    "lessonid", String.valueOf(lesson.get("id")), "discountmoney", money, "number", "5",
                    "deadline", "2099-12-31  00:00");
        }
        Users.logout();

        // A fresh main screen starts logged out, so the student logs in again from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        Users.loginAgain(main, "13900000711");
        Object student = Users.user("13900000711").get("id");
        LessonDetailsActivity details = Users.openLesson(main, "围棋入门课");
        tap(row(details.findViewById(R.id.recycler_view), "小班课_围棋周末班").findViewById(R.id.signup_text));
        // A controller rather than the activity is taken so the screen can be recreated.
        ActivityController<ConfirmSignupClassChargingActivity> page = nextController(details, ConfirmSignupClassChargingActivity.class);
        shows(page.get(), "有2张优惠券可用");
        // After recreation the coupon count must still be shown, so it survives the rebuilt
        // screen.
        ConfirmSignupClassChargingActivity confirm = page.recreate().get(); // the phone turned
        TextView price = confirm.findViewById(R.id.price_text);
        shows(confirm, "有2张优惠券可用");

        tap(confirm.findViewById(R.id.coupon_view));
        tap(row(popup().findViewById(R.id.recycler_view), "100元券").findViewById(R.id.type_text));
        // 600 minus the 100 coupon leaves 500.
        assertEquals("500.0", price.getText().toString());
        tap(confirm.findViewById(R.id.signup_text));
        shows(confirm, "已取消支付");
        // Payment was cancelled, yet the order already records the reduced 500.
        assertEquals(500.0, Users.find("orders", "userid", student).get("paymoney"));

        tap(confirm.findViewById(R.id.coupon_view));
        tap(row(popup().findViewById(R.id.recycler_view), "600元券").findViewById(R.id.type_text));
        // A 600 coupon on a 600 class leaves 0.
        assertEquals("0.0", price.getText().toString());
        tap(confirm.findViewById(R.id.signup_text)); // nothing left to pay
        waitUntil("signed up", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        next(confirm, SignupClassSuccessActivity.class);
        Map<String, Object> signup = Users.find("classusers", "userid", student);
        // paymoney is read through its text form so a stored number or string both parse; the
        // delta of 0 makes the check exact.
        assertEquals(0.0, Double.valueOf(String.valueOf(signup.get("paymoney"))), 0);
    }
}
