/*
 * Tests the app update: MainActivity's version check against the server catalogue, the offer
 * dialog, and the download service writing the APK under the app's path. It also covers resuming
 * from a partial file and its progress row, the install intent or the install-permission request,
 * and the service stopping after a failed download. publish() uploads the same random bytes and
 * rewrites the server's apk catalogue entry. runStartedService() takes the next started-service
 * intent and runs its create and start command, since Robolectric does not run a started service
 * by itself. The app and the service share the "apkPath" and "apkSize" preferences and ApkDao's
 * progress row.
 */
package com.norrorix.education.store.thread.download;

import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.database.ApkDao;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.PreferenceUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The update: offered when the server has a newer version, downloaded (resumably) and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    private StoreServer server;
    private Application app;
    /**
     * 20000 bytes from Random(7) are the same on every run, so a downloaded file can be compared
     * byte for byte.
     */
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(ApkDao.class, "instance", "dbHelper");
        // The download registry's singleton is cleared as well, so no download state carries over
        // from an earlier test.
        Singletons.reset(ApkDownloadRegistry.class, "instance");
        server = Host.server();
        Singletons.reset(MainActivity.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // where the start screen puts the app's files
        PathUtils.setParentPath(app, Environment.getExternalStorageDirectory() + File.separator);
        apk = new byte[20000];
        new Random(7).nextBytes(apk);
    }

    /** The back office puts version 2 on the server: the file uploaded, the catalogue pointing at it. */
    @SuppressWarnings("unchecked")
    private String publish(String versionCode) throws Exception {
        // The URL points at the server's /upload/ path for the stored file, and the catalogue
        // hands it to the app as apk_url.
        String url = server.url() + "/upload/" + Teacher.upload("store-" + versionCode + ".apk", apk);
        Map<String, Object> info = (Map<String, Object>) server.db.catalog.get("apk");
        info.put("version_code", versionCode);
        info.put("version_name", "1." + versionCode);
        info.put("apk_url", url);
        info.put("apk_size", apk.length);
        // The message holds a backslash followed by n, not a line break; the offer text asserted
        // later shows real line breaks, so the app turns those two characters into one.
        info.put("apk_msg", "支持Android 15\\n修复课件编辑");
        return url;
    }

    private File apkFile() {
        return new File(PathUtils.getApkPath(app) + "9man_education.apk");
    }

    /** What the notification's service start does. */
    private void runStartedService() {
        // getNextStartedService consumes the intent, so each call sees a later start, and the
        // service must be the download service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        publish("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check stores updatestate 2 once it has finished; with the published version 1 no
        // dialog may appear.
        waitUntil("the check", () -> PreferenceUtils.getInstance().getInt2(app, "updatestate", 0) == 2);
        assertNull("same version: nothing offered", ShadowDialog.getLatestDialog());

        String url = publish("2");
        // Install requests are allowed here, so installApk goes to the installer instead of asking
        // for the permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the offer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("新版本:1.2\n支持Android 15\n修复课件编辑", ((TextView) offer.findViewById(R.id.msg_text)).getText().toString());
        tap(offer.findViewById(R.id.sure_text));
        // Confirming stores the APK's URL under apkPath, which the download service reads.
        assertEquals(url, PreferenceUtils.getInstance().getString2(app, "apkPath", ""));

        runStartedService();
        // The installer's activity start marks the end of the download.
        waitUntil("downloaded", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        assertFalse("the progress row is cleared when done", ApkDao.getInstance(app).hasApk());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification, tag APK_DOWNING with id 0, ends with the tap-to-install text.
        assertEquals("点击安装", shadowOf(shadowOf(notifications).getNotification("APK_DOWNING", 0)).getContentText().toString());
    }

    @Test
    public void installNotYetAllowedAsksForTheInstallPermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        main.installApk(apkFile().getPath());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Without the install permission, installApk asks for REQUEST_INSTALL_PACKAGES with
        // request code 4.
        assertEquals(4, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, asked.requestedPermissions);
    }

    @Test
    public void interruptedDownloadGoesOnFromTheBytesItHas() throws Exception {
        String url = publish("3");
        // an earlier run got 8000 bytes and its progress row before the app was closed
        File file = apkFile();
        file.getParentFile().mkdirs();
        // The first 8000 bytes stand as the earlier partial file.
        Files.write(file.toPath(), Arrays.copyOf(apk, 8000));
        ApkInfo before = new ApkInfo();
        before.apkPath = url;
        before.apkSize = apk.length;
        ApkDao.getInstance(app).saveApk(before);
        // 8000 of 20000 bytes is 40 percent, the progress recorded with that byte count.
        ApkDao.getInstance(app).updateProgress(8000, 40);
        PreferenceUtils.getInstance().putString(app, "apkPath", url);
        PreferenceUtils.getInstance().putLong(app, "apkSize", apk.length);

        app.startService(new Intent(app, ApkDownloadService.class));
        runStartedService();
        // The download is done once ApkDao no longer has the progress row.
        waitUntil("the rest downloaded", () -> !ApkDao.getInstance(app).hasApk());
        // The file must end up as all 20000 bytes of the published APK.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void failedDownloadStopsTheServiceInsteadOfStartingItAgain() throws Exception {
        int closedPort;
        // The socket binds a free port and closes at the end of the block, so nothing listens
        // there and the download connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceUtils.getInstance().putString(app, "apkPath", "http://localhost:" + closedPort + "/store-4.apk");
        PreferenceUtils.getInstance().putLong(app, "apkSize", apk.length);

        app.startService(new Intent(app, ApkDownloadService.class));
        runStartedService();
        waitUntil("given up", () -> shadowOf(app).getNextStoppedService() != null);
        // A stop must be recorded and no new start queued, so the failed download does not start
        // the service again.
        assertNull("not started again", shadowOf(app).getNextStartedService());
    }
}
