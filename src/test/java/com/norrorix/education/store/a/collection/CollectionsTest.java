/*
 * Sets up a teacher with a lesson, then logs in as a student and records three follows straight
 * through server calls. Those calls are a collected lesson, a followed room keyed by the lesson's
 * rid, and a followed teacher. The student's "my" tab then opens each of the three lists in turn.
 * Every list is expected to show the matching row. All three activities start from the main
 * activity, so the same tab view serves for every tap.
 */
package com.norrorix.education.store.a.collection;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;

import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.lesson.Users;
import com.norrorix.education.store.fragment.MyDynamicFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student's collected lessons, followed schools and followed teachers, from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {


    @Test
    public void collectedLessonsFollowedSchoolsAndTeachers() throws Exception {
        Users.login("13900000902", "贺老师", true);
        Object teacher = Users.user("13900000902").get("id");
        // The lesson must be added while the teacher is logged in, before switching to the student
        // whose calls refer to its id and rid.
        Map<String, Object> lesson = Users.addLesson("13900000902", "Python少儿课");
        Users.logout();
        MainActivity main = Users.login("13900000901", "魏同学", false);
        Object student = Users.user("13900000901").get("id");
        String rid = String.valueOf(lesson.get("rid"));
        // The room follow and the lesson collection share the lesson's rid, so the school list
        // below is expected to show the room that owns the collected lesson.
        Users.call(student, "Collection", "AddCollection", "rid", rid, "lessonid", String.valueOf(lesson.get("id")));
        Users.call(student, "Room", "AddRoomConcern", "concern_rid", rid);
        Users.call(student, "user", "AddConcern", "concern_userid", String.valueOf(teacher));

        tap(main.findViewById(R.id.mydynamic_view));
        View mine = Users.tab(main, MyDynamicFragment.class);
        tap(mine.findViewById(R.id.lesson_view));
        CollectionLessonActivity lessons = next(main, CollectionLessonActivity.class);
        row(lessons.findViewById(R.id.recycler_view), "Python少儿课");
        tap(mine.findViewById(R.id.school_view));
        CollectionSchoolActivity schools = next(main, CollectionSchoolActivity.class);
        // The followed school's row is found by the teacher's name text, which is how that row
        // shows up in the list.
        row(schools.findViewById(R.id.recycler_view), "贺老师");
        tap(mine.findViewById(R.id.teacher_view));
        CollectionTeacherActivity teachers = next(main, CollectionTeacherActivity.class);
        row(teachers.findViewById(R.id.recycler_view), "贺老师");
    }
}
