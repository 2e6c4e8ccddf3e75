/*
 * Covers password login on the login tab (tab index 5), and what a newly built MainActivity does
 * at start. It logs in again with a stored password, or logs out when none was stored. Session
 * registers users on the server from Host and returns their id. loginByPassword and loginByCode
 * make an earlier login before a second MainActivity is built. Each test checks StoreUtils' login
 * state, the local UserDao row and which views the activity shows.
 */
package com.norrorix.education.store.fragment;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.Session;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 login by password on the login tab; J4 the main screen logging in again on resume, or out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndKeepsTheRightOne() throws Exception {
        String id = Session.register(server, "13800000031", "李妈妈", "pass31", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        // Tapping the type text switches the tab to password mode: the SMS button becomes
        // invisible, and sms_edit then takes the password.
        tap(tabView(main, 5, R.id.type_text));
        assertEquals(View.INVISIBLE, tabView(main, 5, R.id.getsms_view).getVisibility());
        type(tabView(main, 5, R.id.phone_edit), "13800000031");

        tap(tabView(main, 5, R.id.action_text));
        // An empty password is refused on the phone with a toast.
        waitUntil("the empty password refused", () -> Session.toast(main).equals(main.getString(R.string.jm_please_enter_password_code)));

        type(tabView(main, 5, R.id.sms_edit), "wrong");
        tap(tabView(main, 5, R.id.action_text));
        // A wrong password reaches the server, whose message is shown in a dialog. The user stays
        // logged out, with the login view still visible.
        waitUntil("the server's refusal", () -> Session.dialogText().equals("账号或密码错误"));
        assertFalse(StoreUtils.isLoggedIn(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_view).getVisibility());

        type(tabView(main, 5, R.id.sms_edit), "pass31");
        tap(tabView(main, 5, R.id.action_text));
        waitUntil("the logged-in tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE);
        assertEquals(id, StoreUtils.getLoginUid(main));
        UserInfo stored = UserDao.getInstance(main).findUser(id);
        assertEquals("李妈妈", stored.mName);
        // The typed password is kept as mReallyPassword, which the next start uses to log in
        // again.
        assertEquals("pass31", stored.mReallyPassword);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mydynamic_view).getVisibility());
        // The phone field is cleared after a successful login.
        assertEquals("", ((android.widget.TextView) tabView(main, 5, R.id.phone_edit)).getText().toString());
    }

    @Test
    public void resumeLogsInAgainWithTheStoredPasswordElseLogsOut() throws Exception {
        String id = Session.register(server, "13800000032", "王爸爸", "pass32", 2);
        Session.loginByPassword("13800000032", "pass32");
        // the profile changes on another phone; the next start logs in again and takes it
        Session.call(server, "c", "User", "a", "updateuser", "id", id, "uname", "王老爸");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity logs in again with the stored password and overwrites the local row
        // with the newer name.
        waitUntil("the silent login", () -> "王老爸".equals(UserDao.getInstance(again).findUser(id).mName));
        assertEquals(id, StoreUtils.getLoginUid(again));
        assertEquals("pass32", UserDao.getInstance(again).findUser(id).mReallyPassword);
        assertEquals(View.GONE, again.findViewById(R.id.login_view).getVisibility());
    }

    @Test
    public void resumeWithoutAStoredPasswordLogsOut() throws Exception {
        // logged in by a code, no password is kept: the next start logs out
        String id = Session.register(server, "13800000033", "赵妈妈", "pass33", 2);
        MainActivity main = Session.loginByCode(server, "13800000033").get();
        assertEquals(id, StoreUtils.getLoginUid(main));
        // Logging in by code leaves mReallyPassword empty, and that empty value is what makes the
        // next start log out.
        assertTrue(UserDao.getInstance(main).findUser(id).mReallyPassword.isEmpty());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the logout", () -> again.findViewById(R.id.login_view).getVisibility() == View.VISIBLE);
        assertFalse(StoreUtils.isLoggedIn(again));
        // Logging out deletes the local row, so findUser returns defaults with an empty mUserId.
        assertEquals("", UserDao.getInstance(again).findUser(id).mUserId);
        assertEquals(View.GONE, again.findViewById(R.id.calendar_view).getVisibility());
    }
}
