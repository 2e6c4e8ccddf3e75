/*
 * Builds a lesson with one class and an opening comment posted as the teacher. It then signs a
 * student up through a direct order call and walks the student's path. That path runs from the
 * registered-lessons list to the lesson's comments and the publish screen. Publishing is refused
 * without text, a star tap sets the score, and the published row is checked on the server.
 * Reopening the list shows a delete control only on the student's own comment, and deleting it
 * removes both the row and the server record.
 */
package com.norrorix.education.store.a.comment;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.a.lesson.Users.shows;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.classess.AlreadyRegisteredLessonActivity;
import com.norrorix.education.store.a.lesson.Users;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student's comments on a lesson he signed up for: published with stars, listed beside others', his own deleted. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {


    @Test
    public void publishWithStarsListAndDeleteOwnComment() throws Exception {
        Users.login("13900000802", "钱老师", true);
        Object teacher = Users.user("13900000802").get("id");
        Map<String, Object> lesson = Users.addLesson("13900000802", "口才训练课");
        Map<String, Object> cls = Users.addClass(lesson.get("id"), "一对一", 1, "口才试听", 1, "0", "2030-03-04", "1");
        // The teacher's five-score comment gives the list a row that is not the student's, which
        // the delete-visibility check further down depends on.
        Users.call(teacher, "Comment", "AddLessonComment", "rid", String.valueOf(lesson.get("rid")),
                "lessonid", String.valueOf(lesson.get("id")), "score", "5", "content", URLEncoder.encode("欢迎来上课", "UTF-8"),
                "nickname", URLEncoder.encode("钱老师", "UTF-8"));
        Users.logout();
        MainActivity main = Users.login("13900000801", "孙同学", false);
        Object student = Users.user("13900000801").get("id");
        // The sign-up is what makes the lesson appear on the student's registered-lessons screen,
        // the entry point used below.
        Users.call(student, "Unipay", "OrderClass", "lessonid", String.valueOf(lesson.get("id")),
                "classid", String.valueOf(cls.get("id")), "rid", String.valueOf(lesson.get("rid")),
                "username", URLEncoder.encode("孙同学", "UTF-8"),
                "planstarttime", "2030-03-05 09:00:00", "planendtime", "2030-03-05 10:00:00");

        // from the lesson he signed up for
        tap(main.findViewById(R.id.mydynamic_view));
        tap(main.findViewById(R.id.registered_view));
        AlreadyRegisteredLessonActivity registered = next(main, AlreadyRegisteredLessonActivity.class);
        // The row is searched in the whole window rather than a single list, and its evaluate
        // control opens that lesson's comments.
        tap(row(registered.getWindow().getDecorView(), "[一对一]口才试听；").findViewById(R.id.evaluate_text));
        LessonCommentsActivity comments = next(registered, LessonCommentsActivity.class);
        row(comments.findViewById(R.id.recycler_view), "欢迎来上课");
        tap(comments.findViewById(R.id.bottom_view));
        PublishCommentActivity publish = next(comments, PublishCommentActivity.class);
        tap(publish.findViewById(R.id.publish_text));
        // Publishing with no comment text must show the prompt and save nothing.
        shows(publish, "请输入评语哦！");
        View stars = publish.findViewById(R.id.star_bar);
        // Touches just inside the fourth star, taking each star's width as the smaller of the
        // bar's height and a fifth of its width. For a 500 by 120 bar the star is 100 wide, so x =
        // 4 * 100 - 1 = 399 falls in the fourth star.
        Users.touch(stars, 4 * Math.min(stars.getHeight(), stars.getWidth() / 5f) - 1); // the fourth star
        assertEquals("4.0", ((TextView) publish.findViewById(R.id.fraction_text)).getText().toString());
        type(publish.findViewById(R.id.content_edit), "老师讲得很清楚");
        tap(publish.findViewById(R.id.publish_text));
        waitUntil("the comment published", () -> Users.find("comments", "userid", student) != null);
        Map<String, Object> mine = Users.find("comments", "userid", student);
        // The score is stored as a double, matching the "4.0" the fraction text showed.
        assertEquals(4.0, mine.get("score"));
        publish.onBackPressed();
        comments.onBackPressed();

        // the list again: only his own comment can be deleted
        tap(row(registered.getWindow().getDecorView(), "[一对一]口才试听；").findViewById(R.id.evaluate_text));
        LessonCommentsActivity again = next(registered, LessonCommentsActivity.class);
        // The teacher's comment keeps its delete control invisible, so only the student's own row
        // can be deleted.
        assertEquals(View.INVISIBLE, row(again.findViewById(R.id.recycler_view), "欢迎来上课").findViewById(R.id.delete_text).getVisibility());
        tap(row(again.findViewById(R.id.recycler_view), "老师讲得很清楚").findViewById(R.id.delete_text));
        tap(dialog().findViewById(R.id.sure_text));
        // The row must leave the list before the server is checked for the comment's removal.
        waitUntil("the row gone", () -> Users.text(again.findViewById(R.id.recycler_view), "老师讲得很清楚") == null);
        assertNull(Users.find("comments", "userid", student));
    }
}
