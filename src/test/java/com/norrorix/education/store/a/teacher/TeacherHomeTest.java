/*
 * Opens a teacher's home page under Robolectric by logging in as that teacher and picking him from
 * his school's teacher list. The page is then checked for his name, his lessons and the follow
 * button. The teachers helper walks from the school tab's member dialog to the teacher list; the
 * home helper taps the teacher's row there. The second test swaps the lesson query's handler for a
 * failure and restores it before tapping reload, so only the reload can fill the lesson rows.
 */
package com.norrorix.education.store.a.teacher;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.school.TeachersActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's home page (TeacherHomepagerActivity), opened from the school's teacher list: his lessons and the follow button. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {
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
    public void homePageShowsTheTeachersLessonsAndFollowsHimAndBack() throws Exception {
        String teacher = Users.teacher(server, "吴老师");
        Users.lessonClass(server, teacher, "奥数精讲", 0, LocalDate.now().plusDays(2), "15:00", "16:00");
        // The teacher opens his own page here, so the follow below links the teacher to himself.
        TeacherHomepagerActivity home = home(teachers(teacher), "吴老师");
        View page = home.findViewById(R.id.recycler_view);
        assertEquals("吴老师", ((TextView) page.findViewById(R.id.name_text)).getText().toString());
        assertTrue(Users.withText(page, "奥数精讲") != null);

        TextView follow = page.findViewById(R.id.attention_text);
        assertEquals(home.getString(R.string.jm_add_attention_str), follow.getText().toString());
        tap(follow);
        Users.settle();
        assertEquals(home.getString(R.string.jm_had_attention_str), follow.getText().toString());
        // Following is expected to store one concerns row whose follower and followed ids are both
        // this teacher's.
        assertEquals(List.of(teacher), server.db.where("concerns", c -> teacher.equals(c.get("userid")))
                .stream().map(c -> String.valueOf(c.get("concern_userid"))).toList());
        // A second tap unfollows, and the concerns row is expected to be removed.
        tap(follow);
        Users.settle();
        assertEquals(home.getString(R.string.jm_add_attention_str), follow.getText().toString());
        assertTrue(server.db.where("concerns", c -> teacher.equals(c.get("userid"))).isEmpty());
    }

    @Test
    public void lessonsLoadedOnReloadShowInTheirOwnRow() throws Exception {
        String teacher = Users.teacher(server, "吴老师");
        Users.lessonClass(server, teacher, "奥数精讲", 0, LocalDate.now().plusDays(2), "15:00", "16:00");
        TeachersActivity teachers = teachers(teacher);
        // The stock handler is saved so it can be put back once the first load has failed.
        StoreServer.Action lessons = server.action("Lesson", "QueryLessonCanOrder");
        server.on("Lesson", "QueryLessonCanOrder", req -> StoreServer.fail("服务器繁忙"));
        TeacherHomepagerActivity home = home(teachers, "吴老师");
        // The real handler is restored only after the page has loaded with the failure, so the
        // lesson rows checked below can only come from the reload.
        server.on("Lesson", "QueryLessonCanOrder", lessons);
        tap(home.findViewById(R.id.reload_view));
        Users.settle();
        View page = home.findViewById(R.id.recycler_view);
        assertTrue(Users.withText(page, home.getString(R.string.jm_all_lessons_str)) != null);
        assertTrue(Users.withText(page, "奥数精讲") != null);
    }

    private TeachersActivity teachers(String teacher) {
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.member_view));
        // The member dialog's second entry is expected to open the teachers list.
        tap(dialog().findViewById(R.id.second_text)); // 教师
        TeachersActivity teachers = next(main, TeachersActivity.class);
        Users.settle();
        return teachers;
    }

    private static TeacherHomepagerActivity home(TeachersActivity teachers, String name) {
        // Tapping the row's item view is what starts the home page; the row is found by the
        // teacher's shown name.
        tap(Users.row(teachers.findViewById(R.id.recycler_view), R.id.name_text, name).findViewById(R.id.item_view));
        TeacherHomepagerActivity home = next(teachers, TeacherHomepagerActivity.class);
        Users.settle();
        return home;
    }
}
