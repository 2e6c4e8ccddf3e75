/*
 * Drives the menu that a tap on a courseware row opens in CourseWareManageActivity, checked
 * against the StoreServer. setUp clears the DatabaseHelper and WareDao singletons so each test
 * gets a fresh phone store, makes and logs in a teacher, adds one courseware and opens its
 * lesson's list. The menu helper waits until the row tap has written that courseware's pages into
 * WareDao before its buttons are used. One test copies, deletes and opens the editor in turn; the
 * other edits the title, description and cover in ModifyWareDataActivity and checks the server
 * record and a freshly opened list.
 */
package com.norrorix.education.store.courseedit.Ui;

import static com.norrorix.education.store.courseedit.Screens.rowOf;
import static com.norrorix.education.store.courseedit.Screens.toast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.edit.ModifyWareDataActivity;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu of one courseware in a lesson's list: open the editor, edit its info, copy, delete. */
@RunWith(RobolectricTestRunner.class)
public class CourseWareMenuTest {
    private StoreServer server;
    private Teacher teacher;
    private CourseWareManageActivity manage;
    private RecyclerView list;
    private int wareId;

    @Before
    public void setUp() throws Exception {
        // Reset so this test's DatabaseHelper and WareDao are built again rather than carried over
        // from an earlier test; WareDao's dbHelper field is cleared too.
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
        server = Host.server();
        teacher = Teacher.make("李老师").login();
        wareId = teacher.addWare(teacher.lesson.mLessonId, "音阶练习");
        // The list is started on the teacher's own lesson, the one made in make.
        manage = Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
        list = manage.findViewById(R.id.recycler_view);
        // Waits until the server's answer reaches the screen before any row is tapped.
        waitUntil("the list", () -> withText(manage, "音阶练习") != null);
    }

    /** Taps the courseware's row; the menu loads its pages into the phone's store. */
    private Dialog menu(String name, int id) {
        tap(rowOf(list, name));
        // The dialog is taken right after the tap and kept; the wait only makes sure its buttons
        // act on pages the phone has already stored.
        Dialog menu = dialog();
        waitUntil("the pages kept offline", () -> WareDao.getInstance(manage).getPages(id).size() > 0);
        return menu;
    }

    @Test
    public void copyThenDeleteThenOpenTheEditor() {
        tap(menu("音阶练习", wareId).findViewById(R.id.btn_copy));
        // The adapter counts one item more than there are coursewares, so 2 + 1 means the original
        // plus its copy.
        waitUntil("the copy", () -> list.getAdapter().getItemCount() == 2 + 1);
        assertEquals("复制成功", toast());
        // The copy is the lesson's courseware whose id differs from the original's, and get(0)
        // relies on there being exactly one.
        Map<String, Object> copy = server.db.where("coursewares", w -> !w.get("id").equals(wareId)
                && w.get("lessonid").equals(teacher.lesson.mLessonId)).get(0);
        assertEquals("音阶练习", copy.get("coursewarename"));
        // The original has the single page AddCourseWare made, so the copy must have exactly one
        // page too.
        assertEquals("its page copied too", 1, server.db.where("pages", p -> p.get("coursewareid").equals(copy.get("id"))).size());

        // The checks below expect wareId, the original, to be the courseware deleted.
        tap(menu("音阶练习", wareId).findViewById(R.id.btn_delete));
        waitUntil("the delete", () -> list.getAdapter().getItemCount() == 1 + 1);
        assertEquals("删除成功", toast());
        assertNull(server.db.find("coursewares", "id", wareId));
        // WareDao answers for a missing courseware with an object whose wareid is 0, not with
        // null, so this shows the delete reached the phone's store too.
        assertEquals(0, WareDao.getInstance(manage).getWare(wareId).wareid);

        // The server map holds the id as an Integer; it is the same id the app passes to the
        // editor.
        int copyId = (Integer) copy.get("id");
        tap(menu("音阶练习", copyId).findViewById(R.id.btn_edit));
        // The editor is not run; only the Intent it would start is checked, and its int extra data
        // carries the courseware id.
        Intent editor = shadowOf(manage).getNextStartedActivity();
        assertEquals(CourseMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(copyId, editor.getIntExtra("data", 0));
    }

    @Test
    public void editInfoWithANewCoverUploadsItAndRenamesTheRow() throws Exception {
        // btn_add opens the info editor, with the current title already filled in.
        tap(menu("音阶练习", wareId).findViewById(R.id.btn_add));
        ModifyWareDataActivity modify = Host.next(manage, ModifyWareDataActivity.class);
        assertEquals("音阶练习", ((android.widget.TextView) modify.findViewById(R.id.edit_title)).getText().toString());

        // An empty title is refused with a toast, and the screen stays open for the steps below.
        type(modify.findViewById(R.id.edit_title), "");
        tap(modify.findViewById(R.id.btn_save));
        assertEquals("输入内容不能为空", toast());

        // the gallery hands back a photo, the system cropper writes the 3:2 cover where it was asked to
        tap(modify.findViewById(R.id.text_cover));
        Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result hands back a content Uri, and the screen answers by starting the crop
        // action read next.
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper's output file is whatever the screen put in EXTRA_OUTPUT; a 30×20 JPEG is
        // written there before OK is returned, so the screen reads real bytes.
        File cover = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(modify).receiveResult(crop, Activity.RESULT_OK, new Intent());

        type(modify.findViewById(R.id.edit_title), "音阶练习（二）");
        // The & must survive the save's form encoding for the row text checked below to match.
        type(modify.findViewById(R.id.edit_dis), "C 大调 & 升降号");
        tap(modify.findViewById(R.id.btn_save));
        // Waiting on isFinishing is how the test knows the save has come back.
        waitUntil("saved", modify::isFinishing);

        Map<String, Object> ware = server.db.find("coursewares", "id", wareId);
        // faceimg holds the upload key, and the upload's size equals the cropped file's, which
        // shows the cropped file itself was sent.
        assertTrue(server.db.uploads.containsKey(String.valueOf(ware.get("faceimg"))));
        assertEquals(cover.length(), server.db.uploads.get(String.valueOf(ware.get("faceimg"))).data.length);
        waitUntil("the row renamed", () -> withText(manage, "音阶练习（二）") != null);
        assertEquals("C 大调 & 升降号", ((android.widget.TextView) rowOf(list, "音阶练习（二）").findViewById(R.id.text_discription)).getText().toString());
        // a new visit lists what the server keeps
        CourseWareManageActivity again = Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
        waitUntil("the list again", () -> withText(again, "音阶练习（二）") != null);
        // The stored cover path ends in upload/ plus the server's key, so it is built from
        // faceimg.
        assertTrue(WareDao.getInstance(again).getWare(wareId).coverimgpath.endsWith("upload/" + ware.get("faceimg")));
    }
}
