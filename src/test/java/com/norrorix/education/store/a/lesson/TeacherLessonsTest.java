/*
 * Drives a teacher's lesson list against the test server. In each test a teacher logs in for the
 * first time, so his new school already holds one lesson of his teaching type. The first test
 * makes a lesson through CreateNewLessonActivity, checking its validation toasts, the stored type
 * ids and the uploaded cover, then renames it in UpdateLessonActivity and deletes it from the
 * list. The second adds eleven lessons through the server action and checks that the list loads
 * them ten at a time.
 */
package com.norrorix.education.store.a.lesson;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.a.lesson.Users.shows;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's lessons: the list of his school's lessons, a new lesson with cover and type, its hub, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLessonsTest {


    @Test
    public void createALessonWithCoverAndTypeThenEditAndDeleteIt() throws Exception {
        StoreServer server = Host.server();
        MainActivity main = Users.login("13900000101", "张老师", true);
        LessonManagerActivity lessons = Users.lessons(main);
        RecyclerView list = lessons.findViewById(R.id.recycler_view);
        // The school's first lesson must be listed before anything is tapped.
        row(list, "学科辅导/语文"); // the lesson of his teaching type, made with his school

        tap(lessons.findViewById(R.id.operate_view));
        CreateNewLessonActivity create = next(lessons, CreateNewLessonActivity.class);
        tap(create.findViewById(R.id.bottom_view));
        // Sending with no cover yet stops with the cover toast, even before the name is checked.
        shows(create, create.getString(R.string.jm_please_choose_school_cover_str));
        tap(create.findViewById(R.id.cover_view));
        next(create, ImageCategoryActivity.class);
        // The picker only has to open; the cover file is written to the cache and handed to
        // setCoverImg directly, bypassing the picker and clip screens.
        File cover = new File(create.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        create.setCoverImg(cover.getAbsolutePath()); // what the clip screen hands back
        type(create.findViewById(R.id.schoolname_edit), "三年级阅读课");
        tap(create.findViewById(R.id.lessontype_view));
        View types = popup();
        // The types arrive after the popup opens; sure is tapped only once the wheel has an
        // adapter, so the first item of each wheel is accepted.
        waitUntil("the lesson types", () -> Users.hasItems(types.findViewById(R.id.wv_birth_day)));
        tap(types.findViewById(R.id.btn_sure));
        // The first item of each wheel gives 学科辅导/语文/一年级.
        assertEquals("学科辅导/语文/一年级", ((TextView) create.findViewById(R.id.lessontype_text)).getText().toString());
        tap(create.findViewById(R.id.bottom_view));
        waitUntil("the lesson made", create::isFinishing);

        Map<String, Object> lesson = Users.find("lessons", "lessonname", "三年级阅读课");
        assertEquals(1, lesson.get("maintype")); // the catalogue's ids, not the wheels' places
        assertEquals(11, lesson.get("subtype"));
        assertEquals(4, lesson.get("thirdtype"));
        // faceimg is the key of the server's uploads map, so a non-null entry means the cover file
        // reached the server.
        assertNotNull(server.db.uploads.get(String.valueOf(lesson.get("faceimg"))));

        // the lesson's hub, then editing its name
        tap(row(list, "三年级阅读课").findViewById(R.id.item_view));
        TeacherLessonManagerActivity hub = next(lessons, TeacherLessonManagerActivity.class);
        TextView hubName = hub.findViewById(R.id.name_text);
        waitUntil("the hub", () -> "三年级阅读课".contentEquals(hubName.getText()));
        tap(hub.findViewById(R.id.update_text));
        UpdateLessonActivity update = next(hub, UpdateLessonActivity.class);
        // A single space is refused like an empty name.
        type(update.findViewById(R.id.schoolname_edit), " ");
        tap(update.findViewById(R.id.bottom_view));
        shows(update, update.getString(R.string.jm_lesson_name_cannot_be_null_str));
        type(update.findViewById(R.id.schoolname_edit), "三年级阅读精讲");
        tap(update.findViewById(R.id.bottom_view));
        waitUntil("the lesson saved", update::isFinishing);
        assertEquals("三年级阅读精讲", lesson.get("lessonname"));
        assertEquals("三年级阅读精讲", hubName.getText().toString());
        // Closing the hub goes back to the lesson list, whose RecyclerView is still list.
        hub.onBackPressed();

        // the list shows the new name; deleting asks first
        tap(row(list, "三年级阅读精讲").findViewById(R.id.delete_text));
        tap(dialog().findViewById(R.id.sure_text));
        // Waits for the server's row to go first, then for the list to drop the row.
        waitUntil("the lesson deleted", () -> Users.find("lessons", "id", lesson.get("id")) == null);
        waitUntil("the row gone", () -> Users.text(list, "三年级阅读精讲") == null);
        // Deleting the new lesson leaves the school's first lesson in place.
        row(list, "学科辅导/语文");
    }

    @Test
    public void theListShowsTenLessonsAPageAndMoreAtItsEnd() throws Exception {
        MainActivity main = Users.login("13900000102", "马老师", true);
        // Eleven lessons, plus the school's own, make one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            Users.addLesson("13900000102", "书画课" + i);
        }
        LessonManagerActivity lessons = Users.lessons(main);
        RecyclerView list = lessons.findViewById(R.id.recycler_view);
        // The first page holds the ten newest, 书画课11 down to 书画课2; 书画课1 and the school's first
        // lesson, both older, fall on the second page.
        row(list, "书画课11"); // newest first
        row(list, "书画课2");
        assertNull(Users.text(list, "书画课1"));
        // Reaching the end of the list loads the next page, after which both older lessons are
        // shown.
        Users.swipeUp(list);
        row(list, "书画课1");
        row(list, "学科辅导/语文");
    }
}
