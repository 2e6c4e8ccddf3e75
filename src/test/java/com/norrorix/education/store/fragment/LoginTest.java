/*
 * Follows a new phone number through SMS-code login on MainActivity, then the profile screen, then
 * a later silent re-login. It checks the server's users row, the local UserDao row and which views
 * are visible. The code is read from the server with lastSms, so the test types the same code the
 * server expects. The profile is filled through dialogs and popups and given an avatar file
 * directly before it is saved. The server row is then changed, and pausing and resuming the
 * activity makes it log in again.
 */
package com.norrorix.education.store.fragment;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.UserPerfectActivity;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstLoginBySmsCodeThenProfileEndsOnTheLoggedInTabs() throws Exception {
        StoreServer server = Host.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.login_view));
        type(main.findViewById(R.id.phone_edit), "13800000021");
        tap(main.findViewById(R.id.getsms_view));
        // The code request is answered asynchronously, so the test waits until the server has a
        // code for this number.
        waitUntil("the SMS", () -> server.lastSms("13800000021") != null);

        type(main.findViewById(R.id.sms_edit), server.lastSms("13800000021"));
        tap(main.findViewById(R.id.action_text));
        // peek leaves the started intent in place, so next() below can still take it to build the
        // profile screen.
        waitUntil("the login", () -> shadowOf(main).peekNextStartedActivity() != null);

        // a new user completes the profile
        UserPerfectActivity perfect = next(main, UserPerfectActivity.class);
        tap(perfect.findViewById(R.id.name_view));
        Dialog nameDialog = dialog();
        type(nameDialog.findViewById(R.id.name_edit), "王小明");
        tap(nameDialog.findViewById(R.id.sure_btn));
        tap(perfect.findViewById(R.id.sex_view));
        // Each popup is confirmed as it opens, taking whatever choice it shows first for sex and
        // then for identity.
        tap(popup().findViewById(R.id.btn_sure));
        tap(perfect.findViewById(R.id.identity_view));
        tap(popup().findViewById(R.id.btn_sure));
        tap(perfect.findViewById(R.id.password_view));
        Dialog passwordDialog = dialog();
        type(passwordDialog.findViewById(R.id.name_edit), "abc123");
        tap(passwordDialog.findViewById(R.id.sure_btn));
        // Any small file will do as the avatar: the test only checks that an upload exists under
        // the stored headimg key.
        File avatar = new File(perfect.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        perfect.setAvatarFile(avatar); // what the clip screen hands back
        tap(perfect.findViewById(R.id.operate_view));
        // The profile screen finishing is the sign that saving is done.
        waitUntil("the profile saved", perfect::isFinishing);

        Map<String, Object> user = server.db.find("users", "bindmobile", "13800000021");
        assertEquals("王小明", user.get("uname"));
        // The password column holds 1, not the typed text, once a password has been set.
        assertEquals(1, user.get("password"));
        assertEquals(StoreUtils.getLoginUid(main), String.valueOf(user.get("id")));
        // The local row is keyed by the server's id as a string, the same string StoreUtils
        // reports as the login uid.
        assertEquals("王小明", UserDao.getInstance(main).findUser(String.valueOf(user.get("id"))).mName);
        waitUntil("the logged-in tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendar_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mydynamic_view).getVisibility());
        assertNotNull(server.db.uploads.get(String.valueOf(user.get("headimg"))));

        // back on the main screen, it logs in again once with the profile's password and stays logged in
        String id = String.valueOf(user.get("id"));
        // Changing the map returned by find changes the row the server answers with. The local row
        // can show the new name only after another login.
        user.put("uname", "王明");
        // Pausing and resuming is what makes MainActivity log in again with the stored password.
        controller.pause().resume();
        waitUntil("the silent re-login", () -> "王明".equals(UserDao.getInstance(main).findUser(id).mName));
        assertEquals(id, StoreUtils.getLoginUid(main));
        assertEquals(View.GONE, main.findViewById(R.id.login_view).getVisibility());
    }
}
