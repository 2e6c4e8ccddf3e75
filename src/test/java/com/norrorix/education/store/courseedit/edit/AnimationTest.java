/*
 * Checks the entrance-animation screen for a text on a courseware page. After resetting the phone
 * store, it opens the editor through CourseMainTest's helpers and adds a bold, underlined text. It
 * then picks an animation in AnimationActivity's popup, previews it and saves. The preview saves
 * the page first, so the test checks both the WebView's URL, built from the courseware's code, and
 * the page JSON on the server. The final save in the editor must keep the same animation type.
 */
package com.norrorix.education.store.courseedit.edit;

import static com.norrorix.education.store.courseedit.Screens.toast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Entrance animations of a page's text: chosen, previewed (the page saved for the web player), kept. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    @Before
    public void setUp() {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
    }

    @Test
    public void fadeInOnATextIsPreviewedAndSavedWithThePage() throws Exception {
        StoreServer server = Host.server();
        Teacher teacher = Teacher.make("周老师").login();
        int wareId = teacher.addWare(teacher.lesson.mLessonId, "节拍");
        CourseWareManageActivity manage = Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
        waitUntil("the list", () -> withText(manage, "节拍") != null);
        // openEditor waits until the phone's store holds the server's pages before the editor
        // opens.
        CourseMainActivity editor = CourseMainTest.openEditor(manage, server, wareId, "节拍");
        CourseMainTest.tapPanel(editor, R.id.rel_add, R.id.rel_addtext);
        TextEditActivity text = CourseMainTest.textEditor(editor);
        // The text is set on the edit box directly, and bold and underline are then toggled with
        // their buttons.
        text.getEditText().setText("四分音符");
        tap(text.findViewById(R.id.text_bold));
        tap(text.findViewById(R.id.text_underline));
        tap(text.findViewById(R.id.ll_save));

        tap(editor.findViewById(R.id.rel_textcartoon));
        AnimationActivity animation = next(editor, AnimationActivity.class);
        // Waits on the screen's dataLoaded flag before the choices are opened.
        waitUntil("the animation types", () -> animation.dataLoaded);
        tap(animation.findViewById(R.id.rel_addani));
        View choices = popup();
        // Tapping the image on the row with that name picks the choice.
        tap(((View) withText(choices, "淡入").getParent()).findViewById(R.id.img_item));
        // The choices popup is closed by hand so that the screen's own list can be read below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ListView chosen = animation.findViewById(R.id.list_bottom);
        assertEquals(1, chosen.getAdapter().getCount());
        assertEquals(View.INVISIBLE, animation.findViewById(R.id.ll_save).getVisibility());

        // the preview saves the page for the web player and shows it
        tap(animation.findViewById(R.id.rel_preview));
        // popup() is read afresh on each check, so this waits until the popup showing is the
        // preview with its WebView.
        waitUntil("the preview", () -> popup().findViewById(R.id.web_preview) != null);
        String code = (String) server.db.find("coursewares", "id", wareId).get("code");
        // The URL carries the courseware's code from the server and toPage=1, the first page.
        assertTrue(shadowOf((WebView) popup().findViewById(R.id.web_preview)).getLastLoadedUrl().contains("/v/" + code + "?toPage=1"));
        JSONObject item = new JSONArray((String) server.db.find("pages", "coursewareid", wareId).get("content")).getJSONObject(0);
        // The preview has already saved the page: its first item's anim list holds type 1.
        assertEquals(1, item.getJSONObject("properties").getJSONArray("anim").getJSONObject(0).getInt("type"));
        // The item's content holds the bold and underline styles as inline CSS, and the message
        // shows that content if the check fails.
        assertTrue(item.getString("content"), item.getString("content").contains("font-weight:bold;text-decoration:underline;"));

        tap(popup().findViewById(R.id.img_close));
        tap(animation.findViewById(R.id.ll_save));
        // After the animation screen saves, the editor's first view holds the chosen animation by
        // name.
        assertEquals("淡入", editor.getViews().get(0).getAniList().get(0).name);
        tap(editor.findViewById(R.id.ll_save));
        waitUntil("saved", () -> "更新完毕".equals(toast()));
        item = new JSONArray((String) server.db.find("pages", "coursewareid", wareId).get("content")).getJSONObject(0);
        // The editor's own save keeps the animation type that the preview wrote.
        assertEquals(1, item.getJSONObject("properties").getJSONArray("anim").getJSONObject(0).getInt("type"));
    }
}
