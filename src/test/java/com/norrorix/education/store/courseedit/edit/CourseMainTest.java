/*
 * Drives the courseware page editor end to end under Robolectric against the in-process back end.
 * Each test logs a teacher in, adds one courseware to the lesson, opens the lesson's courseware
 * list and waits for its row. It then reaches the editor through that row's menu. The static
 * helpers openEditor, tapPanel and textEditor are the shared route into the editor, its slide-up
 * panels and the text editor. Saves go through the editor's save button, and the assertions read
 * the page's JSON content straight from the server's pages table: item types, the uploaded photo,
 * text style, page add and delete, a failing save and the border-transparency slider.
 */
package com.norrorix.education.store.courseedit.edit;

import static com.norrorix.education.store.courseedit.Screens.rowOf;
import static com.norrorix.education.store.courseedit.Screens.toast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Gallery;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.courseedit.model.PageInfo;
import com.norrorix.education.store.courseedit.model.TextData;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Editing a courseware's page: a text and a photo on it, saved to the server and loaded again. */
@RunWith(RobolectricTestRunner.class)
public class CourseMainTest {
    /**
     * The back end from Host.server(); tests read its pages table and uploads, and one test
     * replaces a request handler on it.
     */
    private StoreServer server;
    private Teacher teacher;
    private CourseWareManageActivity manage;
    /**
     * Id of the courseware added in setUp; every server lookup finds its page through the
     * coursewareid column.
     */
    private int wareId;

    @Before
    public void setUp() throws Exception {
        // The local database and its DAO are rebuilt on this test's application, so no rows from
        // an earlier test reach the editor.
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
        Gallery.install();
        server = Host.server();
        teacher = Teacher.make("孙老师").login();
        wareId = teacher.addWare(teacher.lesson.mLessonId, "认识乐器");
        manage = Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
        // The list loads over the network on another thread, so the row with the courseware's name
        // is what shows the first page has arrived.
        waitUntil("the list", () -> withText(manage, "认识乐器") != null);
    }

    private CourseMainActivity openEditor() {
        return openEditor(manage, server, wareId, "认识乐器");
    }

    /** From the list's menu, once it has the pages kept offline: the editor. */
    static CourseMainActivity openEditor(CourseWareManageActivity manage, StoreServer server, int wareId, String name) {
        tap(rowOf(manage.findViewById(R.id.recycler_view), name));
        View menu = dialog().findViewById(R.id.btn_edit);
        // The server's content is read once, before the wait, so that the wait below compares the
        // phone's copy against what the server holds now.
        Object onServer = server.db.find("pages", "coursewareid", wareId).get("content");
        // The editor reads its pages from WareDao, so it must only open once the first local page
        // carries the server's content; after a save this keeps a reopened editor from showing the
        // older cached page.
        waitUntil("the pages kept offline", () -> WareDao.getInstance(manage).getPages(wareId).size() > 0
                && onServer.equals(WareDao.getInstance(manage).getPages(wareId).get(0).content_text));
        tap(menu);
        return next(manage, CourseMainActivity.class);
    }

    /** Opens the tab's panel (a tap on an open tab closes it) and taps a button on it. */
    static void tapPanel(CourseMainActivity editor, int tab, int button) {
        // Tapping an open tab closes it, so a tap can hide the button instead of showing it; the
        // loop taps again until the button exists. If the button is already shown, the tab is not
        // tapped at all.
        while (editor.findViewById(button) == null) {
            tap(editor.findViewById(tab));
            // Without idling for the animation, the panel's buttons may not exist yet and the next
            // round would tap the tab again, closing it.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the canvas shrinks, the panel comes up
        }
        tap(editor.findViewById(button));
    }

    static TextEditActivity textEditor(CourseMainActivity editor) {
        tap(editor.findViewById(R.id.rel_textedit));
        TextEditActivity text = next(editor, TextEditActivity.class);
        // The edit box can still be null right after the screen starts, so callers get the
        // activity only once it is there.
        waitUntil("the edit box", () -> text.getEditText() != null);
        return text;
    }

    @Test
    public void textAndPhotoOnAPageAreSavedAndLoadedAgain() throws Exception {
        // Exactly one photo goes in before the editor opens, which is why the folder list below
        // must hold a single folder with a count of 1.
        Gallery.takePhoto("piano.jpg", 0);
        CourseMainActivity editor = openEditor();
        assertEquals("1/1", ((TextView) editor.findViewById(R.id.tv_currentpage)).getText().toString());

        // a text, written in the text editor
        tapPanel(editor, R.id.rel_add, R.id.rel_addtext);
        TextEditActivity text = textEditor(editor);
        text.getEditText().setText("钢琴有88个键");
        tap(text.findViewById(R.id.ll_save));
        assertTrue(text.isFinishing());
        // Saving finishes the text editor and adds a view with the text to the canvas
        // (rel_center).
        assertNotNull(withText(editor.findViewById(R.id.rel_center), "钢琴有88个键"));

        // a photo from the camera folder
        tapPanel(editor, R.id.rel_add, R.id.rel_addphoto);
        PhotoMainActivity photos = next(editor, PhotoMainActivity.class);
        ListView folders = photos.findViewById(R.id.listView);
        // The folder list is filled asynchronously; a count of 1 means the camera folder from the
        // single photo has been found.
        waitUntil("the photo folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        tap(rowOf(folders, "Camera (1)"));
        View grid = photos.findViewById(R.id.gridView);
        waitUntil("the folder's photos", () -> ((android.widget.AdapterView<?>) grid).getChildCount() > 0);
        // Picking the first photo's cover selects it and closes the picker, as the next assert
        // checks.
        tap(grid.findViewById(R.id.cover_image));
        assertTrue(photos.isFinishing());

        tap(editor.findViewById(R.id.ll_save));
        waitUntil("saved", () -> "更新完毕".equals(toast()));
        // toast() returns the latest toast, so without this reset the "saved again" wait below
        // would be met at once by this save's toast.
        ShadowToast.reset();
        // The content column holds a JSON array string, one object per item in the order they were
        // added: the text at index 0, the photo at index 1.
        JSONArray content = new JSONArray((String) server.db.find("pages", "coursewareid", wareId).get("content"));
        assertEquals(2, content.length());
        JSONObject textItem = content.getJSONObject(0), photoItem = content.getJSONObject(1);
        assertEquals(2, textItem.getInt("type"));
        assertTrue(textItem.getString("content").contains("钢琴有88个键"));
        assertEquals(4, photoItem.getInt("type"));
        String src = photoItem.getJSONObject("properties").getString("src");
        // The photo's src must be a key of the server's uploads, which shows the save uploaded the
        // file before writing the page.
        assertTrue("the photo uploaded", server.db.uploads.containsKey(src));
        editor.finish();

        // opened again: the page comes from the server through the phone's store
        CourseMainActivity again = openEditor();
        PageInfo page = WareDao.getInstance(again).getPages(wareId).get(0);
        assertTrue(page.content_text.contains("钢琴有88个键"));
        waitUntil("the text on the canvas", () -> withText(again.findViewById(R.id.rel_center), "钢琴有88个键") != null);
        assertEquals(2, again.getViews().size());
        assertEquals(0, again.getViews().get(1).getViewType());
        // saved again unchanged: the photo already on the server is referred to, not sent again
        tap(again.findViewById(R.id.ll_save));
        waitUntil("saved again", () -> "更新完毕".equals(toast()));
        JSONArray content2 = new JSONArray((String) server.db.find("pages", "coursewareid", wareId).get("content"));
        // The second save keeps the same src, so the photo is referred to by its server key and
        // not uploaded again.
        assertEquals(src, content2.getJSONObject(1).getJSONObject("properties").getString("src"));

        // a blank page added, then page 1 deleted: the editor stays on the page left (it went to page 0 and crashed)
        tapPanel(again, R.id.rel_set, R.id.rel_addblank);
        waitUntil("the page added", () -> "添加成功".equals(toast()));
        // The blank page is added after the current one; this moves back to the first page, so
        // that is the page deleted.
        tap(again.findViewById(R.id.img_last));
        tapPanel(again, R.id.rel_set, R.id.rel_deletecurrent);
        // Read right after the delete, before the server answers: two pages become one, so the
        // counter must read 1/1.
        assertEquals("1/1", ((TextView) again.findViewById(R.id.tv_currentpage)).getText().toString());
        waitUntil("the page deleted", () -> "删除成功".equals(toast()));
        assertEquals(1, server.db.where("pages", p -> String.valueOf(wareId).equals(String.valueOf(p.get("coursewareid")))).size());
        // The page left is the blank one, so the courseware keeps one page row whose content is an
        // empty array.
        assertEquals("[]", server.db.find("pages", "coursewareid", wareId).get("content"));
    }

    @Test
    public void textStyleEditorStylesTheTextAndItsSavedPage() throws Exception {
        CourseMainActivity editor = openEditor();
        tapPanel(editor, R.id.rel_add, R.id.rel_addtext);
        TextEditActivity text = textEditor(editor);
        text.getEditText().setText("低音谱号");
        tap(text.findViewById(R.id.text_underline));
        // Underline, bold, centre alignment and two size steps are set before saving; the two
        // steps land on 16, as asserted.
        tap(text.findViewById(R.id.text_bold));
        tap(text.findViewById(R.id.text_align_center));
        tap(text.findViewById(R.id.text_size_plus));
        tap(text.findViewById(R.id.text_size_plus));
        assertEquals("16", ((TextView) text.findViewById(R.id.text_size_value)).getText().toString());
        tap(text.findViewById(R.id.ll_save));
        TextView shown = (TextView) withText(editor.findViewById(R.id.rel_center), "低音谱号");
        assertEquals(Typeface.BOLD, shown.getTypeface().getStyle());
        // Gravity.CENTER is CENTER_VERTICAL | CENTER_HORIZONTAL (0x11), so the masked value equals
        // it only when both centring bits are set.
        assertEquals(Gravity.CENTER, shown.getGravity() & Gravity.CENTER);
        // One UnderlineSpan must cover characters 0 to 4, the whole four-character text.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 4, UnderlineSpan.class).length);

        // opened again it shows the saved style
        TextEditActivity again = textEditor(editor);
        assertEquals("低音谱号", again.getEditText().getText().toString());
        assertEquals("16", ((TextView) again.findViewById(R.id.text_size_value)).getText().toString());
        tap(again.findViewById(R.id.ll_back));

        tap(editor.findViewById(R.id.ll_save));
        waitUntil("saved", () -> "更新完毕".equals(toast()));
        JSONObject item = new JSONArray((String) server.db.find("pages", "coursewareid", wareId).get("content")).getJSONObject(0);
        // The saved content carries the alignment as a text-align:center style, and the size
        // separately as css.fontSize.
        assertTrue(item.getString("content").contains("text-align:center"));
        assertEquals(16.0, item.getJSONObject("css").getDouble("fontSize"), 0);
        editor.finish();
        CourseMainActivity reloaded = openEditor();
        waitUntil("the text again", () -> withText(reloaded.findViewById(R.id.rel_center), "低音谱号") != null);
        TextData data = reloaded.getViews().get(0).getEditData();
        // After the round trip through the server and the phone's store, the style list must still
        // hold both 1 and 4; the message prints the whole list on failure.
        assertTrue("bold and underline both kept: " + data.getList(), data.getList().contains(1) && data.getList().contains(4));
        assertEquals(Gravity.CENTER, data.getGravity());
    }

    @Test
    public void aPageTheServerFailsToTakeIsReported() {
        CourseMainActivity editor = openEditor();
        // Every UpdatePageContent request now fails with an IOException, so the save must end in
        // the network-error toast instead of the update-done one.
        server.on("CourseWare", "UpdatePageContent", req -> {
            throw new IOException("down");
        });
        tap(editor.findViewById(R.id.ll_save));
        waitUntil("the failure shown", () -> "网络错误，请重试".equals(toast()));
    }

    @Test
    public void borderTransparencyDraggedToNoneStaysAtNone() {
        CourseMainActivity editor = openEditor();
        tapPanel(editor, R.id.rel_add, R.id.rel_addtext);
        TextEditActivity text = textEditor(editor);
        tap(text.findViewById(R.id.secondtext)); // 边框
        ShadowLooper.idleMainLooper();
        View thumb = text.findViewById(R.id.img_scroll_tran);
        long now = SystemClock.uptimeMillis();
        // Down at x 0, then a move to x -5000, drags the thumb far past its left end, so the
        // transparency must clamp at 0.
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, -5000, 0, 0));
        // Switching panels and enlarging the text lays the box out again; both the shown value and
        // the TextData must stay 0 after that relayout.
        tap(text.findViewById(R.id.firsttext)); // then a bigger text, which lays the box out again
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tap(text.findViewById(R.id.text_size_plus));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("0", ((TextView) text.findViewById(R.id.text_tran)).getText().toString());
        assertEquals(0, text.getTextData().getBorderTran());
    }
}
