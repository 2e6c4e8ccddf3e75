/*
 * Takes a teacher from the school tab through the school edit screen into the picture-and-text
 * intro editor. There the test builds rows, reorders one, deletes one, previews them and saves. It
 * then checks the JSON the server keeps in the teacher's rooms row. The editor's result is passed
 * back to the school screen by hand, and only the school's own save writes the intro to the
 * server, so the editor's save must come first. The tall screen from @Config keeps every row laid
 * out, so getChildAt(index) matches the row's position.
 */
package com.norrorix.education.store.a.topic;

import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.school.AmendSchoolMessageActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture-and-text intro editor (GraphicPresentationActivity), here the school's intro: rows, preview, save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class GraphicIntroTest {
    private StoreServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void rowsAreWrittenOrderedPreviewedAndSavedIntoTheSchoolsIntro() throws Exception {
        String teacher = Users.teacher(server, "褚老师");
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.sets_view));
        AmendSchoolMessageActivity school = next(main, AmendSchoolMessageActivity.class);
        tap(school.findViewById(R.id.topicintro_view));
        GraphicPresentationActivity editor = next(school, GraphicPresentationActivity.class);
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        assertEquals(List.of("编辑图片", "编辑文字"), Users.rows(rows, R.id.type_text)); // an empty intro starts with both kinds

        // From picture and text, these taps append a text row, a picture row and a text row,
        // giving five rows: picture, text, text, picture, text.
        tap(editor.findViewById(R.id.text_btn));
        tap(editor.findViewById(R.id.img_btn)); // a fourth row, left without a picture
        tap(editor.findViewById(R.id.text_btn));
        // Rows 1 and 2 are the original text row and the first text row appended.
        write(rows, 1, "我们的学校");
        write(rows, 2, "小班教学");
        tap(rows.getChildAt(0).findViewById(R.id.item_view)); // the first row's picture, after the texts
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCategoryActivity.class.getName(), picker.getComponent().getClassName());
        editor.setImageInfo(Users.picture(editor, "campus.png")); // what the picker hands back
        Users.settle(); // the rows shown anew
        // After the move the order is: text 我们的学校, the picture, text 小班教学, the empty picture, and
        // the empty text row at index 4.
        tap(rows.getChildAt(0).findViewById(R.id.down_view)); // the picture goes below the first text
        // Deleting index 4 leaves the four rows that the preview must show.
        tap(rows.getChildAt(4).findViewById(R.id.delete_view)); // the last, empty text row is dropped

        tap(editor.findViewById(R.id.preview_btn));
        // The preview opens from the editor and shows the rows as they are now, before any save.
        PreviewIntroduceActivity preview = next(editor, PreviewIntroduceActivity.class);
        View shown = preview.findViewById(R.id.recycler_view);
        assertEquals(List.of("我们的学校", "小班教学"), Users.rows(shown, R.id.content_text));
        assertEquals(4, ((RecyclerView) shown).getAdapter().getItemCount()); // text, picture, text, empty picture

        tap(editor.findViewById(R.id.operate_view)); // 保存: the picture goes up first
        waitUntil("the intro saved", editor::isFinishing);
        assertTrue(Users.uploaded(server, "campus.png"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result reaches the school screen only through this call, and without it the
        // school's save has no new intro to send.
        shadowOf(school).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        tap(school.findViewById(R.id.bottom_view));
        waitUntil("the school saved", school::isFinishing);

        // The intro is kept URL-encoded in the teacher's rooms row. Decoded, it is a JSON array of
        // row objects keyed by text or image.
        JSONArray intro = new JSONArray(URLDecoder.decode(String.valueOf(server.db.find("rooms", "ownerid", teacher).get("introduce")),
                StandardCharsets.UTF_8));
        assertEquals(3, intro.length()); // the empty picture row is not kept
        assertEquals("我们的学校", intro.getJSONObject(0).getString("text"));
        assertTrue(intro.getJSONObject(1).getString("image").endsWith("/campus.png"));
        // The picture row also stores a height, expected to be 300 for this picture.
        assertEquals(300, intro.getJSONObject(1).getInt("height"));
        assertEquals("小班教学", intro.getJSONObject(2).getString("text"));
    }

    /** Text typed into the row's field, which takes the focus first. */
    private static void write(RecyclerView rows, int index, String text) {
        Users.rows(rows, R.id.content_edit);
        // getChildAt counts the views laid out now. With every row laid out on the tall screen,
        // index 1 is the second row.
        View edit = rows.getChildAt(index).findViewById(R.id.content_edit);
        edit.requestFocus();
        type(edit, text);
    }
}
