/*
 * Drives the settings screen of a logged-in parent. It covers the account shown and logout,
 * clearing the cache folders, the update check against the server's catalogue, and the policy,
 * agreement and about pages. Each test registers its own account over HTTP, logs in by password,
 * and reaches UserSetActivity through settings. The update test edits the shared catalogue entry
 * in place and restores it in finally, so later tests still see the installed version as current.
 */
package com.norrorix.education.store.a.user;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.thread.download.ApkDownloadService;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8 the settings screen, J9 logout, J14 clearing the cache, J15 the update check, J16 the terms pages. */
@RunWith(RobolectricTestRunner.class)
public class UserSetTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    /** The settings screen as a parent reaches it: the "my" tab, then its settings entry. */
    public static UserSetActivity settings(MainActivity main) {
        // mydynamic_view is hidden when logged out, as the first test asserts, so a login must
        // come first; the set entry lives in the fragment tagged 3.
        tap(main.findViewById(R.id.mydynamic_view));
        tap(tabView(main, 3, R.id.set_view));
        return next(main, UserSetActivity.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheAccountAndLogoutForgetsItOnThePhoneOnly() throws Exception {
        String id = Session.register(server, "13800000041", "孙妈妈", "pass41", 2);
        ActivityController<MainActivity> controller = Session.loginByPassword("13800000041", "pass41");
        MainActivity main = controller.get();
        UserSetActivity set = settings(main);
        assertEquals("账号:13800000041", text(set, R.id.name_text));
        // Registered with identity 2, the account is expected to show the jm_i_am_student_str
        // text.
        assertEquals(set.getString(R.string.jm_i_am_student_str), text(set, R.id.identity_text));
        assertEquals(View.GONE, set.findViewById(R.id.login_view).getVisibility());

        tap(set.findViewById(R.id.exit_text));
        // After logout, the local lookup by the old id gives an empty user id. isLoggedIn, the
        // stored name and the stored id all read as empty too.
        assertEquals("", UserDao.getInstance(set).findUser(id).mUserId);
        assertFalse(StoreUtils.isLoggedIn(set));
        assertEquals("", StoreUtils.getLoginUserName(set));
        assertEquals("", StoreUtils.getLoginUserId(set));
        assertEquals(View.GONE, set.findViewById(R.id.exit_text).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.user_view).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.login_view).getVisibility());
        assertNotNull("the account stays on the server", server.db.find("users", "id", id));

        tap(set.findViewById(R.id.back_view));
        assertTrue(set.isFinishing());
        // Pause and resume give the main screen its chance to re-read the login state after the
        // settings screen has closed.
        controller.pause().resume();
        waitUntil("the logged-out tabs", () -> main.findViewById(R.id.login_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mydynamic_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.calendar_view).getVisibility());
        // Logged out, the fragment tagged 0 is the one left visible.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("0").isHidden());
    }

    @Test
    public void clearingTheCacheEmptiesTheAppFoldersAndShowsTheNewSize() throws Exception {
        // StartActivity keeps the app's files under the external storage
        PathUtils.setParentPath(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory() + File.separator);
        // 1 MiB of APK plus 512 KiB of image in a subfolder make the 1.5M the screen is expected
        // to show.
        File apk = write(PathUtils.getApkPath(RuntimeEnvironment.getApplication()), "old.apk", 1024 * 1024);
        File image = write(PathUtils.getImagesPath(RuntimeEnvironment.getApplication()) + "sub/", "a.png", 512 * 1024);
        Session.register(server, "13800000042", "周妈妈", "pass42", 2);
        UserSetActivity set = settings(Session.loginByPassword("13800000042", "pass42").get());
        waitUntil("the cache size", () -> text(set, R.id.size_text).equals("1.5M"));

        // Clearing asks first, and only the sure button in that box starts it.
        tap(set.findViewById(R.id.clear_view));
        assertEquals("确定要清理吗？", Session.dialogText());
        tap(Session.shownDialog().findViewById(R.id.sure_text));
        waitUntil("the cache cleared", () -> text(set, R.id.size_text).equals("0M"));
        assertFalse(apk.exists());
        // The image's own subfolder is removed, while the top folders are kept, as the next
        // assertion checks.
        assertFalse(image.getParentFile().exists());
        assertTrue("the folders themselves stay", apk.getParentFile().isDirectory());
    }

    private static File write(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        // Either the folder exists or mkdirs makes it; the file is then written with zero bytes up
        // to the given size.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void updateCheckOffersANewerVersionOnlyAndSaysWhenThereIsNone() throws Exception {
        // the catalogue names the installed version (1): nothing is offered at the start
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // updatestate reaching 2 marks the startup check as done, and no dialog may have been
        // shown by then.
        waitUntil("the check", () -> PreferenceUtils.getInstance().getInt2(first, "updatestate", 0) == 2);
        assertNull(ShadowDialog.getLatestDialog());
        // asked from the settings: "已是最新"
        Session.register(server, "13800000043", "吴妈妈", "pass43", 2);
        UserSetActivity set = settings(Session.loginByPassword("13800000043", "pass43").get());
        tap(set.findViewById(R.id.version_view));
        waitUntil("the answer", () -> Session.toast(set).equals("已是最新"));

        Map<String, Object> apk = (Map<String, Object>) server.db.catalog.get("apk");
        // The catalogue map is shared by every test on this server, so a copy is kept and put back
        // in finally even when an assertion fails.
        Map<String, Object> kept = new java.util.HashMap<>(apk);
        try {
            apk.put("version_code", "2");
            apk.put("version_name", "1.1");
            apk.put("apk_url", server.url() + "/upload/store-1.1.apk");
            // The Java string holds a backslash and an n, not a line break. The dialog text below
            // has real line breaks, so the app turns each pair into one.
            apk.put("apk_msg", "修复问题\\n新增课程分类");
            apk.put("apk_size", 2048);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A fresh main screen runs the startup check, which now finds version code 2 above the
            // installed 1.
            waitUntil("the update dialog", () -> Session.dialogText().startsWith("新版本"));
            assertEquals("新版本:1.1\n修复问题\n新增课程分类", Session.dialogText());
            tap(Session.shownDialog().findViewById(R.id.sure_text));
            // Accepting starts ApkDownloadService and stores the download URL and the size in the
            // preferences.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
            assertEquals(server.url() + "/upload/store-1.1.apk", PreferenceUtils.getInstance().getString2(main, "apkPath", ""));
            assertEquals(2048, PreferenceUtils.getInstance().getLong2(main, "apkSize", 0));
        } finally {
            apk.putAll(kept);
        }
    }

    @Test
    public void termsPolicyAndAboutUsOpenTheirPages() throws Exception {
        Session.register(server, "13800000044", "郑妈妈", "pass44", 2);
        UserSetActivity set = settings(Session.loginByPassword("13800000044", "pass44").get());
        tap(set.findViewById(R.id.ll_policy));
        // Policy and agreement open in a dialog rather than a screen. The first is dismissed so
        // that dialog() returns the second.
        assertEquals("http://v.vendor.example/tip/privacypolicy.html?key=quanyouzaixian", shownUrl(dialog()));
        dialog().dismiss();
        tap(set.findViewById(R.id.ll_agreement));
        assertEquals("http://v.vendor.example/tip/service.html?key=quanyouzaixian", shownUrl(dialog()));

        tap(set.findViewById(R.id.us_view));
        // About us, unlike the two above, starts WebUrlActivity.
        WebUrlActivity about = next(set, WebUrlActivity.class);
        assertEquals("关于我们", text(about, R.id.title_text));
        assertEquals("http://www.vendor.example:8080/comicv2/aboutvendor.html",
                shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static String shownUrl(Dialog web) {
        assertTrue(web.isShowing());
        // The WebView is expected as the first child of rl_web, and its shadow records the last
        // URL it loaded.
        View page = ((ViewGroup) web.findViewById(R.id.rl_web)).getChildAt(0);
        return shadowOf((WebView) page).getLastLoadedUrl();
    }
}
