/*
 * Checks the three DAOs the app uses for data kept on the device: UserDao, ApkDao and WareDao,
 * each against the Robolectric application context. setUp resets each DAO's instance and helper
 * fields together with DatabaseHelper's instance, so every test starts from new objects and a
 * fresh store. user and page build filled-in beans. The tests then save, overwrite, read and
 * delete rows, and check what a read returns when no row matches.
 */
package com.norrorix.education.store.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.courseedit.model.PageInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.support.Singletons;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows the app keeps on the phone: the logged-in user, the update download, offline courseware pages. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Context context;

    @Before
    public void setUp() {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(UserDao.class, "instance", "helper");
        Singletons.reset(ApkDao.class, "instance", "dbHelper");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
        context = RuntimeEnvironment.getApplication();
    }

    private static UserInfo user(String id, String name) {
        UserInfo u = new UserInfo();
        u.mUserId = id;
        u.mRealUserId = "r" + id;
        u.mName = name;
        u.mPhone = "13800000001";
        u.mIdentity = 1;
        u.mPassword = 1;
        u.mReallyPassword = "secret";
        return u;
    }

    @Test
    public void loginKeepsOneRowPerUserAndLogoutDeletesIt() {
        UserDao dao = UserDao.getInstance(context);
        dao.saveUser(user("7", "张老师"));
        // Saving id 7 a second time must replace the first row: findUser returns the later name,
        // and the raw query below counts exactly one row for userid 7.
        dao.saveUser(user("7", "李老师"));
        dao.saveUser(user("8", "王家长"));

        UserInfo found = dao.findUser("7");
        assertEquals("李老师", found.mName);
        assertEquals("r7", found.mRealUserId);
        assertEquals(1, found.mIdentity);
        assertEquals("secret", found.mReallyPassword);
        // user() never sets mTime, so a non-empty value shows that saveUser fills it in itself.
        assertTrue("saved with the time of saving", found.mTime.length() > 0);
        assertEquals(1, DatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select * from t_users where userid=?", new String[]{"7"}).getCount());

        dao.deleteUser("7");
        UserInfo gone = dao.findUser("7");
        // After deleteUser, findUser returns an object whose string fields are empty rather than
        // null. The row of user 8 is left as it was.
        assertEquals("no row: the defaults", "", gone.mUserId);
        assertEquals("", gone.mName);
        assertEquals("王家长", dao.findUser("8").mName);
    }

    @Test
    public void updateDownloadKeepsOneRowWithItsProgress() {
        ApkDao dao = ApkDao.getInstance(context);
        // A fresh store has no download row yet.
        assertFalse(dao.hasApk());
        ApkInfo old = new ApkInfo();
        old.apkPath = "http://host/old.apk";
        old.apkSize = 100;
        dao.saveApk(old);
        ApkInfo info = new ApkInfo();
        info.apkPath = "http://host/new.apk";
        info.apkSize = 2048;
        // The second saveApk replaces the first row: getApk returns the new path and size.
        dao.saveApk(info);
        // updateProgress takes no key, since only one download row is kept; it sets completeSize
        // to 1024 and proValue to 50 on that row.
        dao.updateProgress(1024, 50);

        ApkInfo stored = dao.getApk();
        assertEquals("http://host/new.apk", stored.apkPath);
        assertEquals(2048, stored.apkSize);
        assertEquals(1024, stored.completeSize);
        assertEquals(50, stored.proValue);
        assertTrue(dao.hasApk());

        info.apkSize = 0;
        dao.saveApk(info);
        // The row still exists here, yet hasApk is false because apkSize is 0.
        assertFalse("a download of size 0 counts as none", dao.hasApk());
        dao.clearApks();
        // After clearApks, getApk returns a default object with an empty apkPath rather than null.
        assertEquals("", dao.getApk().apkPath);
    }

    private static PageInfo page(int pageid, int num) {
        PageInfo p = new PageInfo();
        p.pageid = pageid;
        // Every page belongs to courseware 3, so getPages(3) returns all of them.
        p.wareid = 3;
        p.pagenum = num;
        // The content is a small JSON text carrying the page number. For example, num 2 gives
        // {"page":2}, so the order of the list can be checked from its content.
        p.content_text = "{\"page\":" + num + "}";
        return p;
    }

    @Test
    public void coursewareAndItsPagesAreKeptOffline() {
        WareDao dao = WareDao.getInstance(context);
        WareInfo ware = new WareInfo();
        ware.wareid = 3;
        ware.warename = "第一课";
        ware.rid = 5;
        dao.saveWare(ware);
        // The arguments are cover path, name, introduction and courseware id 3. The rid of 5 set
        // by saveWare must survive the update.
        dao.updateWare("cover.png", "第一课（改）", "简介", 3);
        WareInfo stored = dao.getWare(3);
        assertEquals("第一课（改）", stored.warename);
        assertEquals("cover.png", stored.coverimgpath);
        assertEquals(5, stored.rid);
        assertEquals("a miss returns defaults", 0, dao.getWare(4).wareid);

        dao.savePage(page(11, 1));
        dao.savePage(page(12, 2));
        dao.savePage(page(13, 3));
        // Saving page 11 again must neither add a fourth row nor move that page behind 12 and 13.
        dao.savePage(page(11, 1));
        ArrayList<PageInfo> pages = dao.getPages(3);
        assertEquals(3, pages.size());
        assertEquals("a re-saved page keeps its place", 11, pages.get(0).pageid);
        assertEquals("{\"page\":2}", pages.get(1).content_text);

        // Pages are deleted separately from their courseware. Both are checked, since deleting one
        // is not shown to remove the other.
        dao.deletePagesOfWare(3);
        assertTrue(dao.getPages(3).isEmpty());
        dao.deleteWare(3);
        assertEquals(0, dao.getWare(3).wareid);
    }
}
