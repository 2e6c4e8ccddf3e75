/*
 * Tests the homework answer screen on Robolectric against a seeded test server. setUp creates a
 * teacher, a class for tomorrow, a signed-up student and one homework; tearDown resets the shared
 * user state between tests. The student test answers from the calendar tab's work list, checks
 * that a document without a file path is refused, sends a text and sees the work move to the
 * finished list. The teacher test replies to a seeded answer and sees the work under reviewed.
 * Both read the stored reply JSON back through reply.
 */
package com.norrorix.education.store.a.homework.edit;

import static com.norrorix.education.store.courseedit.Screens.shownToast;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.homework.teacher.CreateWorkResultActivity;
import com.norrorix.education.store.a.homework.teacher.TeacherWorkManagerActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A homework answered (EditWorkActivity): by the student from his work tab, then the teacher's reply to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class EditWorkTest {
    /**
     * Filled by setUp for each test; the strings are the ids the seeding calls return.
     */
    private StoreServer server;
    private String teacher, student, classId, work;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "杨老师");
        // Dated tomorrow so the class is still upcoming when the tests run.
        classId = Users.lessonClass(server, teacher, "作文", 0, LocalDate.now().plusDays(1), "16:00", "17:00");
        student = Users.register(server, "朱同学", 2);
        Users.signUp(server, student, classId, "朱同学");
        work = Users.homework(server, teacher, classId, "周记", "写一篇周记");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void studentAnswersFromHisWorkTabAndItMovesToTheFinishedOnes() throws Exception {
        MainActivity main = Users.login(server, student);
        tap(main.findViewById(R.id.calendar_view));
        tap(main.findViewById(R.id.type_work_text));
        // The tab loads its lists later, so pending work is settled before the rows are read.
        Users.settle();
        // the calendar tab's work list (CalendarFragment's child "2", a WorkListFragment)
        View tab = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().findFragmentByTag("2").getView();
        View works = tab.findViewById(R.id.recycler_view);
        // Only one homework was seeded, so the list holds only its title.
        assertEquals(List.of("周记"), Users.rows(works, R.id.workname_text));
        tap(Users.row(works, R.id.workname_text, "周记").findViewById(R.id.control_text));
        EditWorkActivity edit = next(main, EditWorkActivity.class);
        Users.settle();
        assertEquals(List.of("写一篇周记"), Users.rows(edit.findViewById(R.id.recycler_question), R.id.content_text));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.sendMsgLayout).getVisibility()); // his own answer

        // a document from a picker whose provider gives no file path is refused, not a crash
        tap(edit.findViewById(R.id.document_view));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // A content Uri stands for a provider that gives no file path; the screen must answer with
        // its read-error toast.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.files/document/7")));
        Host.waitUntil("the refusal", () -> edit.getString(R.string.activity_file_read_error).equals(shownToast(edit)));

        type(edit.findViewById(R.id.text_edit), "这周我学会了骑车");
        tap(edit.findViewById(R.id.send_btn));
        // Sent text shows in the answer list at once, before the answer is submitted.
        assertEquals(List.of("这周我学会了骑车"), Users.rows(edit.findViewById(R.id.recycler_now), R.id.content_text));
        // The operate button submits the whole answer.
        tap(edit.findViewById(R.id.operate_view));
        waitForTheResult(edit);
        CreateWorkResultActivity result = next(edit, CreateWorkResultActivity.class);
        assertEquals(result.getString(R.string.jm_send_success_str), ((TextView) result.findViewById(R.id.title_text)).getText().toString());
        JSONArray reply = reply();
        assertEquals("这周我学会了骑车", reply.getJSONObject(0).getString("text"));
        assertEquals(2, reply.getJSONObject(0).getInt("listtype")); // the student's

        tap(tab.findViewById(R.id.finished_text));
        Users.settle();
        // After the answer the same homework appears under the finished tab.
        assertEquals(List.of("周记"), Users.rows(works, R.id.workname_text));
    }

    @Test
    public void teachersReplyKeepsTheAnswerAndTheWorkCountsAsReviewed() throws Exception {
        // The student's answer is seeded on the server, so only the teacher's screens are driven.
        Users.answer(server, student, classId, work, "这周我学会了骑车");
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.work_view));
        TeacherWorkManagerActivity manager = next(main, TeacherWorkManagerActivity.class);
        Users.settle();
        View works = manager.findViewById(R.id.recycler_view);
        tap(Users.row(works, R.id.workname_text, "周记").findViewById(R.id.control_text)); // 回复
        EditWorkActivity edit = next(manager, EditWorkActivity.class);
        Users.settle();
        // The student's answer shows in the reply list the teacher answers to.
        assertEquals(List.of("这周我学会了骑车"), Users.rows(edit.findViewById(R.id.recycler_reply), R.id.content_text));
        type(edit.findViewById(R.id.text_edit), "写得很好");
        tap(edit.findViewById(R.id.send_btn));
        tap(edit.findViewById(R.id.operate_view));
        waitForTheResult(edit);
        next(edit, CreateWorkResultActivity.class);

        JSONArray reply = reply();
        // The reply holds two entries in order: the student's answer first, then the teacher's.
        assertEquals(2, reply.length());
        assertEquals("这周我学会了骑车", reply.getJSONObject(0).getString("text"));
        assertEquals("写得很好", reply.getJSONObject(1).getString("text"));
        assertEquals(1, reply.getJSONObject(1).getInt("listtype")); // the teacher's
        tap(manager.findViewById(R.id.yes_text)); // reviewed
        Users.settle();
        // Under the reviewed filter the homework now shows.
        assertEquals(List.of("周记"), Users.rows(works, R.id.workname_text));
    }

    /**
     * Reads the student's homeworkcontents record, percent-decodes its reply field and parses it
     * as a JSON array of entries with text and listtype.
     */
    private JSONArray reply() throws Exception {
        return new JSONArray(URLDecoder.decode(String.valueOf(server.db.find("homeworkcontents", "userid", student).get("reply")),
                StandardCharsets.UTF_8));
    }

    /** Its JSON is built in an AsyncTask, and the result screen follows a short pause. */
    private static void waitForTheResult(EditWorkActivity edit) {
        // Each poll moves the main looper 100 ms forward so a delayed start of the result screen
        // can run, then checks whether any screen was started.
        Host.waitUntil("the answer sent", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(edit).peekNextStartedActivity() != null;
        });
    }
}
