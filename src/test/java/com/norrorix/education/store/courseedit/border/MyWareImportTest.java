/*
 * Checks importing a courseware from another lesson of the same school into the lesson shown in
 * CourseWareManageActivity. setUp resets the phone-store singletons. The test then uses Teacher's
 * server calls to build a second lesson holding one courseware whose first page has content. From
 * the empty list, the second tab of ImportActivity lists the school's lessons except the current
 * one and expands the other lesson. Its import button then copies the courseware with its pages
 * into this lesson, which shows on the server, on the button's label and in the manage list.
 */
package com.norrorix.education.store.courseedit.border;

import static com.norrorix.education.store.courseedit.Screens.toast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.edit.ImportActivity;
import com.norrorix.education.store.database.DatabaseHelper;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.support.Singletons;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Import into a lesson: the coursewares of the school's other lessons, copied with their pages. */
@RunWith(RobolectricTestRunner.class)
public class MyWareImportTest {

    @Before
    public void setUp() {
        Singletons.reset(DatabaseHelper.class, "instance");
        Singletons.reset(WareDao.class, "instance", "dbHelper");
    }

    private static TextView importButton(View lessons) {
        // Finds the import label on the same row as the courseware's name by going up to the
        // name's parent view.
        return ((View) withText(lessons, "节奏训练").getParent()).findViewById(R.id.text_import);
    }

    @Test
    public void coursewareOfAnotherLessonIsCopiedIntoThisOne() throws Exception {
        StoreServer server = Host.server();
        Teacher teacher = Teacher.make("赵老师").login();
        int other = teacher.addLesson("视唱练耳");
        int from = teacher.addWare(other, "节奏训练");
        // The page that AddCourseWare created is given content, so a copied page can be told apart
        // from a fresh empty one.
        Teacher.call("c", "CourseWare", "a", "UpdatePageContent", "id", teacher.uid,
                "pageid", String.valueOf(server.db.find("pages", "coursewareid", from).get("id")), "content", "[{\"type\":1}]");

        CourseWareManageActivity manage = Screens.start(CourseWareManageActivity.class, a -> CourseWareManageActivity.start(a, teacher.lesson));
        // With no coursewares the list shows reload_view, and only then is the import entry
        // tapped.
        waitUntil("the empty list answered", () -> manage.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);
        tap(manage.findViewById(R.id.operate_view));
        ImportActivity importer = Host.next(manage, ImportActivity.class);
        tap(importer.findViewById(R.id.secondtext));
        ListView lessons = importer.findViewById(R.id.lv_myware);
        waitUntil("the school's other lessons", () -> lessons.getAdapter() != null);
        // The school has two lessons, so a count of 1 means the open lesson is left out.
        assertEquals("this lesson is left out", 1, lessons.getAdapter().getCount());

        // img_more on the other lesson's row expands it to load its coursewares.
        tap(((View) withText(lessons, "视唱练耳").getParent()).findViewById(R.id.img_more));
        waitUntil("its coursewares", () -> withText(lessons, "节奏训练") != null);
        assertEquals("导入", importButton(lessons).getText().toString());
        tap(importButton(lessons));
        // The toast shows that the import request has come back.
        waitUntil("imported", () -> "导入成功".equals(toast()));

        // Exactly one courseware now belongs to this lesson, carrying the source's name and page
        // content.
        List<Map<String, Object>> mine = server.db.where("coursewares", w -> w.get("lessonid").equals(teacher.lesson.mLessonId));
        assertEquals(1, mine.size());
        assertEquals("节奏训练", mine.get(0).get("coursewarename"));
        assertEquals("[{\"type\":1}]", server.db.find("pages", "coursewareid", mine.get(0).get("id")).get("content"));
        assertEquals("已导入", importButton(lessons).getText().toString());
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        // Again one item beyond the coursewares, so 1 + 1 means the imported courseware is listed;
        // WareDao holds it under the server's new id.
        waitUntil("the manage list has it", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 1);
        assertEquals("节奏训练", WareDao.getInstance(manage).getWare((Integer) mine.get(0).get("id")).warename);
    }
}
