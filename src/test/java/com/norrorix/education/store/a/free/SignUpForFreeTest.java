/*
 * Checks the home page banner, then has a logged-out visitor sign up for a free trial. The visitor
 * fills a name and picks a subject and a grade on wheel pickers. An SMS code is then requested
 * from the test server: a wrong code is refused and leaves the visitor logged out, and the code
 * actually sent both logs in and enrols. One enrolment row must result, with the decoded fields
 * and the new user's id. The logged-in user must also be saved locally with the phone.
 */
package com.norrorix.education.store.a.free;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.a.user.Session;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.wheelview.WheelView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J22 the home page's banner and the free trial sign-up of a logged-out visitor (code login, then enrolment). */
@RunWith(RobolectricTestRunner.class)
public class SignUpForFreeTest {
    /**
     * The test server, taken fresh for each test, serves both the SMS lookups and the enrolment
     * table queries.
     */
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    private static String text(SignUpForFreeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the picker for the given field, sets its wheel to the index and confirms; all of the
     * pickers use the same wheel id. Index 1 is each list's second entry, which gives the 数学 and
     * 二年级 checked below.
     */
    private static void choose(SignUpForFreeActivity a, int view, int index) {
        tap(a.findViewById(view));
        View wheel = popup();
        ((WheelView) wheel.findViewById(R.id.wv_birth_year)).setCurrentItem(index);
        tap(wheel.findViewById(R.id.btn_sure));
    }

    /**
     * Stored text fields are percent-encoded, so they are decoded as UTF-8 before being compared.
     */
    private static String decode(Object value) {
        return URLDecoder.decode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    @Test
    public void visitorSignsUpWithAnSmsCodeAndIsEnrolled() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner view holds its pager as the first child, and that pager's adapter is expected
        // to hold two pages.
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) tabView(main, 0, R.id.banner)).getChildAt(0);
        waitUntil("the banner", () -> banner.getAdapter() != null);
        assertEquals(2, banner.getAdapter().getCount());

        tap(tabView(main, 0, R.id.c_iv_register));
        SignUpForFreeActivity signUp = next(main, SignUpForFreeActivity.class);
        // The block shown only to visitors who are not logged in must be visible.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.nologin_view).getVisibility());
        Dispatcher network = MyApplication.getInstance().requestManager;
        // Waits until OkHttp has no running or queued calls and the main looper is idle, so the
        // subject and grade lists are loaded before any picker is opened.
        waitUntil("the subjects and grades", () -> network.runningCallsCount() + network.queuedCallsCount() == 0
                && ShadowLooper.shadowMainLooper().isIdle());
        tap(signUp.findViewById(R.id.signup_text));
        // Signing up with no name must show the name prompt.
        waitUntil("no name refused", () -> Session.toast(signUp).equals("请输入您的姓名"));
        type(signUp.findViewById(R.id.name_edit), "小明");
        choose(signUp, R.id.subject_view, 1);
        choose(signUp, R.id.grade_view, 1);
        assertEquals("数学", text(signUp, R.id.subject_text));
        assertEquals("二年级", text(signUp, R.id.grade_text));

        type(signUp.findViewById(R.id.phone_edit), "13800000091");
        tap(signUp.findViewById(R.id.getsms_text));
        waitUntil("the SMS", () -> server.lastSms("13800000091") != null);
        // A code other than the one sent, to check the refusal.
        type(signUp.findViewById(R.id.msg_edit), "000000");
        tap(signUp.findViewById(R.id.signup_text));
        waitUntil("the wrong code refused", () -> Session.dialogText().equals("验证码错误"));
        // A refused code must leave the visitor logged out.
        assertFalse(StoreUtils.isLoggedIn(signUp));

        // The code the server actually sent for this phone.
        type(signUp.findViewById(R.id.msg_edit), server.lastSms("13800000091"));
        tap(signUp.findViewById(R.id.signup_text));
        // The success dialog is recognised by having a sure_text view and no msg_text view, so a
        // dialog with a msg_text view is never taken for it.
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.sure_text) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_text) == null);
        // Exactly one enrolment row must exist for the phone.
        List<Map<String, Object>> enrolled = server.db.where("enrollusers", r -> "13800000091".equals(r.get("phone")));
        assertEquals(1, enrolled.size());
        assertEquals("小明", decode(enrolled.get(0).get("name")));
        assertEquals("二年级", decode(enrolled.get(0).get("gradename")));
        assertEquals("数学", decode(enrolled.get(0).get("lessonname")));
        String uid = StoreUtils.getLoginUid(signUp);
        // The enrolment belongs to the user now logged in, and that user is stored locally with
        // the same phone.
        assertEquals(uid, enrolled.get(0).get("userid"));
        assertEquals("13800000091", UserDao.getInstance(signUp).findUser(uid).mPhone);

        Dialog success = ShadowDialog.getLatestDialog();
        tap(success.findViewById(R.id.sure_text));
        assertTrue(!success.isShowing());
    }
}
