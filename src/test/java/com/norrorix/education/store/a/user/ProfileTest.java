/*
 * Exercises three settings flows of a logged-in parent against the server. The first edits name,
 * WeChat, sex and avatar. The second switches the identity between teacher and parent. The third
 * changes the password with an SMS code. Screens are opened through the main activity's tabs or
 * UserSetTest.settings, and text goes in through the shared name dialog by enter. Each change is
 * then checked in up to three places: the server's users row, the local UserDao copy, and what the
 * main screen shows. Each check of the main screen comes after the controller has paused and
 * resumed it.
 */
package com.norrorix.education.store.a.user;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10 editing the profile, J11 setting the identity, J12 changing the password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the input dialog behind entry, types value into its name_edit and confirms. When the
     * value is refused the dialog stays open, so the caller must close it, as the blank-name step
     * does.
     */
    private static void enter(Activity a, int entry, String value) {
        tap(a.findViewById(entry));
        Dialog input = dialog();
        type(input.findViewById(R.id.name_edit), value);
        tap(input.findViewById(R.id.sure_btn));
    }

    @Test
    public void editedProfileIsUploadedAndKept() throws Exception {
        String id = Session.register(server, "13800000051", "孙妈妈", "pass51", 2);
        ActivityController<MainActivity> controller = Session.loginByPassword("13800000051", "pass51");
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.mydynamic_view));
        // Tab 3 is the my page, and its user_view opens the profile editor.
        tap(tabView(main, 3, R.id.user_view));
        UserAmendActivity amend = next(main, UserAmendActivity.class);
        assertEquals("孙妈妈", text(amend, R.id.name_text));

        // A name made only of spaces counts as blank: the toast shows, the dialog stays open, and
        // after cancel the old name is still shown.
        enter(amend, R.id.name_view, "  ");
        waitUntil("the blank name refused", () -> Session.toast(amend).equals("不能为空"));
        assertTrue(dialog().isShowing());
        tap(dialog().findViewById(R.id.cancel_btn));
        assertEquals("孙妈妈", text(amend, R.id.name_text));
        enter(amend, R.id.name_view, "孙小美");
        enter(amend, R.id.wx_view, "sunwx51");
        tap(amend.findViewById(R.id.sex_view));
        // Confirming the sex popup without turning its wheel gives 男.
        tap(popup().findViewById(R.id.btn_sure));
        assertEquals("男", text(amend, R.id.sex_text));
        // The head view starts the image picker. The clipped file is then handed over directly
        // with setAvatarFile.
        tap(amend.findViewById(R.id.head_view));
        assertEquals(ImageCategoryActivity.class.getName(),
                shadowOf(amend).getNextStartedActivity().getComponent().getClassName());
        // The avatar is written into the cache dir, so a real file exists to upload.
        File avatar = new File(amend.getCacheDir(), "clip.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        amend.setAvatarFile(avatar); // what the clip screen hands back
        tap(amend.findViewById(R.id.operate_view));
        waitUntil("the profile saved", amend::isFinishing);

        Map<String, Object> user = server.db.find("users", "id", id);
        assertEquals("孙小美", user.get("uname"));
        assertEquals("男", user.get("sex"));
        assertEquals("sunwx51", user.get("wx"));
        // headimg holds the key the server filed the upload under, so a non-null entry means the
        // avatar reached it.
        assertNotNull(server.db.uploads.get(String.valueOf(user.get("headimg"))));
        // The new name must also reach the local user table and the stored login name, not only
        // the server.
        assertEquals("孙小美", UserDao.getInstance(main).findUser(id).mName);
        assertEquals("孙小美", StoreUtils.getLoginUserName(main));
        controller.pause().resume();
        waitUntil("the my page", () -> ((TextView) tabView(main, 3, R.id.name_text)).getText().toString().equals("孙小美"));
    }

    /**
     * Opens the identity popup in settings, turns its wheel to wheelIndex and confirms. Index 1
     * gives the teacher identity and index 0 the student one, which the server stores as identity
     * 1 and 2.
     */
    public static void chooseIdentity(UserSetActivity set, int wheelIndex) {
        tap(set.findViewById(R.id.identity_view));
        View popup = popup();
        ((WheelView) popup.findViewById(R.id.wv_birth_year)).setCurrentItem(wheelIndex);
        tap(popup.findViewById(R.id.btn_sure));
    }

    @Test
    public void identityTeacherOrParentChangesTheTabs() throws Exception {
        String id = Session.register(server, "13800000052", "钱妈妈", "pass52", 2);
        ActivityController<MainActivity> controller = Session.loginByPassword("13800000052", "pass52");
        MainActivity main = controller.get();
        UserSetActivity set = UserSetTest.settings(main);
        chooseIdentity(set, 1);
        waitUntil("the teacher identity", () -> text(set, R.id.identity_text).equals(set.getString(R.string.jm_i_am_teacher_str)));
        assertEquals("1", String.valueOf(server.db.find("users", "id", id).get("identity")));
        // The local UserDao copy holds the same identity as an int.
        assertEquals(1, UserDao.getInstance(set).findUser(id).mIdentity);
        controller.pause().resume();
        // As a teacher the bar shows teacher_view and the create-class entry and hides the home,
        // type and dynamic tabs. Back as a parent, it is the other way round.
        waitUntil("the teacher's tabs", () -> Session.bar(main, R.id.teacher_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_create_class).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.homepager_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.type_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mydynamic_view).getVisibility());

        chooseIdentity(set, 0);
        waitUntil("the parent identity", () -> text(set, R.id.identity_text).equals(set.getString(R.string.jm_i_am_student_str)));
        assertEquals("2", String.valueOf(server.db.find("users", "id", id).get("identity")));
        controller.pause().resume();
        waitUntil("the parent's tabs", () -> main.findViewById(R.id.mydynamic_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Session.bar(main, R.id.teacher_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homepager_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.type_view).getVisibility());

        chooseIdentity(set, 1); // a teacher logs out: the visitor's tabs come back
        waitUntil("the teacher identity", () -> text(set, R.id.identity_text).equals(set.getString(R.string.jm_i_am_teacher_str)));
        controller.pause().resume();
        waitUntil("the teacher's tabs", () -> Session.bar(main, R.id.teacher_view).getVisibility() == View.VISIBLE);
        // Logging out from settings while a teacher must leave the main screen showing the login
        // entry together with the home and type tabs.
        tap(set.findViewById(R.id.exit_text));
        controller.pause().resume();
        waitUntil("the logged-out tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.homepager_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.type_view).getVisibility());
    }

    @Test
    public void passwordChangeNeedsTheSmsCodeAndTheNewPasswordLogsIn() throws Exception {
        String id = Session.register(server, "13800000053", "冯爸爸", "pass53", 2);
        UserSetActivity set = UserSetTest.settings(Session.loginByPassword("13800000053", "pass53").get());
        // This is the last code sent before the tap, and the password change must send a different
        // one.
        String oldCode = server.lastSms("13800000053");
        tap(set.findViewById(R.id.password_view));
        assertEquals("将给13800000053发送验证码", Session.dialogText());
        tap(Session.shownDialog().findViewById(R.id.sure_text));
        // The change screen starts only once the code has been sent, so waiting for a started
        // activity waits for the send.
        waitUntil("the code sent", () -> shadowOf(set).peekNextStartedActivity() != null);
        assertTrue(!server.lastSms("13800000053").equals(oldCode));
        UserChangePasswordActivity change = next(set, UserChangePasswordActivity.class);
        assertEquals("已向13800000053发送验证码", text(change, R.id.type_text));

        // A code of 000000 must be refused with a dialog, and the screen stays open so the real
        // code can be typed again.
        type(change.findViewById(R.id.sms_edit), "000000");
        type(change.findViewById(R.id.password_edit), "new53");
        tap(change.findViewById(R.id.action_text));
        waitUntil("the wrong code refused", () -> Session.dialogText().equals("验证码错误"));
        type(change.findViewById(R.id.sms_edit), server.lastSms("13800000053"));
        tap(change.findViewById(R.id.action_text));
        waitUntil("the password changed", change::isFinishing);
        // The local user row keeps the new password in mReallyPassword.
        assertEquals("new53", UserDao.getInstance(set).findUser(id).mReallyPassword);

        tap(set.findViewById(R.id.exit_text));
        // Logging in again with the new password must give the same uid.
        assertEquals(id, StoreUtils.getLoginUid(Session.loginByPassword("13800000053", "new53").get()));
        // The old password is sent to the server directly as a lowercase MD5 hex, and the server
        // must refuse it with its account-or-password message.
        assertEquals("账号或密码错误", Session.call(server, "c", "User", "a", "loginmobile", "mobile", "13800000053",
                "password", com.norrorix.education.store.utils.Md5Util.md5HexOfString("pass53").toLowerCase()).getString("msg"));
    }
}
