/*
 * Seeds a student and a teacher, then signs the student up for two one-to-one trial classes under
 * the teacher's lesson through direct order calls, one class per day. With those sign-ups in
 * place, the teacher's screens are driven in order. The class manager lists the student under the
 * first class and refuses to delete it. The audition applications screen then confirms the first
 * application and ignores the second. Each screen step is checked against the server's rows, so
 * the sign-ups must exist before any screen is opened.
 */
package com.norrorix.education.store.a.classess;

import static com.norrorix.education.store.a.lesson.Users.row;
import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.lesson.LessonManagerActivity;
import com.norrorix.education.store.a.lesson.Users;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The students of a class (which then can't be deleted), and a school's audition applications confirmed or ignored. */
@RunWith(RobolectricTestRunner.class)
public class ClassStudentsTest {


    /** The student's free sign-up, as the sign-up screen sends it. */
    static void signUp(Object student, Map<String, Object> cls, String name, String day) throws Exception {
        // Posts the order call as the given student, with the lesson, class and room ids read from
        // the class map through String.valueOf. A missing key would therefore be sent as the text
        // "null". The name is percent-encoded in UTF-8, and the day gets fixed times one hour
        // apart.
        Users.call(student, "Unipay", "OrderClass", "lessonid", String.valueOf(cls.get("lessonid")),
                "classid", String.valueOf(cls.get("id")), "rid", String.valueOf(cls.get("rid")),
                "username", URLEncoder.encode(name, "UTF-8"),
                "planstarttime", day + " 09:00:00", "planendtime", day + " 10:00:00");
    }

    @Test
    public void classStudentsAndAuditionApplicationsConfirmedOrIgnored() throws Exception {
        // The student account is created and logged out first, so that its user row exists for the
        // order calls below while the teacher's login stays the one the screens use.
        Users.login("13900000601", "宋同学", false);
        Users.logout();
        MainActivity main = Users.login("13900000602", "唐老师", true);
        Object student = Users.user("13900000601").get("id");
        Map<String, Object> lesson = Users.find("lessons", "teacheruserid", Users.user("13900000602").get("id"));
        // Two classes with one sign-up each, on different days, so the audition list holds two
        // rows that are told apart only by their time text.
        Map<String, Object> first = Users.addClass(lesson.get("id"), "一对一", 1, "试听甲", 1, "0", "2030-03-04", "1");
        Map<String, Object> second = Users.addClass(lesson.get("id"), "一对一", 1, "试听乙", 1, "0", "2030-03-04", "1");
        signUp(student, first, "宋小宝", "2030-03-05");
        signUp(student, second, "宋小宝", "2030-03-06");

        LessonManagerActivity lessons = Users.lessons(main);
        tap(row(lessons.findViewById(R.id.recycler_view), "学科辅导/语文").findViewById(R.id.class_manager_view));
        ClassManagerActivity manager = next(lessons, ClassManagerActivity.class);
        tap(row(manager.findViewById(R.id.recycler_view), "一对一 - 试听甲").findViewById(R.id.studet_text));
        StudentListActivity students = next(manager, StudentListActivity.class);
        // Finding the row is itself the check that the signed-up student is listed for this class.
        row(students.findViewById(R.id.recycler_view), "宋小宝");
        students.onBackPressed();
        // Deleting a class that already has a sign-up must be refused: the test waits for the
        // refusal text in the dialog, then checks that the class row still exists on the server.
        tap(row(manager.findViewById(R.id.recycler_view), "一对一 - 试听甲").findViewById(R.id.delete_view));
        tap(dialog().findViewById(R.id.sure_text));
        waitUntil("refused", () -> Users.text(dialog().getWindow().getDecorView(), "已有学员报名，不能删除") != null);
        assertNotNull(Users.find("classes", "id", first.get("id")));

        tap(main.findViewById(R.id.audition_text));
        AuditionClassApplyActivity applies = next(main, AuditionClassApplyActivity.class);
        RecyclerView list = applies.findViewById(R.id.recycler_view);
        tap(row(list, "时间：2030-03-05 09:00-10:00").findViewById(R.id.confirm_text));
        waitUntil("confirmed", () -> Users.text(row(list, "时间：2030-03-05 09:00-10:00"), "已确认上课") != null);
        tap(row(list, "时间：2030-03-06 09:00-10:00").findViewById(R.id.ingore_text));
        waitUntil("ignored", () -> Users.text(row(list, "时间：2030-03-06 09:00-10:00"), "已忽略") != null);
        // The stored isconfirm value tells the two outcomes apart: 1 for the confirmed
        // application, 2 for the ignored one.
        assertEquals(1, Users.find("classusers", "classid", first.get("id")).get("isconfirm"));
        assertEquals(2, Users.find("classusers", "classid", second.get("id")).get("isconfirm"));
    }
}
