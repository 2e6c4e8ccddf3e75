/*
 * Runs two app screens in one process, against the signalling server and the in-process store
 * server, to check a live class from both sides. The first test enters a device-test room by its
 * code, chats both ways, switches to the whiteboard, grants the pen, draws and then leaves. The
 * second schedules and orders a session through the store API, enters it from each user's
 * calendar, starts and ends the class, and leaves. Helpers act on a MutiCallActivity through
 * Host's paced taps and read results from its views, its whiteboard actions and the signalling
 * server's room members.
 */
package com.norrorix.education.store.webrtc;

import static com.norrorix.education.store.courseedit.Screens.rowOf;
import static com.norrorix.education.store.courseedit.Screens.shownToast;
import static com.norrorix.education.store.courseedit.Screens.withText;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.server.SignalServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;
import com.norrorix.education.store.webrtc.test.GetTestCodeActivityStudent;
import com.norrorix.education.store.webrtc.test.GetTestCodeActivityTeacher;

import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live class between a teacher and a student, each on a screen of its own, through the signalling
 * stand-in: entering a device-test room by its code, chat both ways, the board switched, a stroke, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
    /**
     * Static, so the signalling server is started once and shared by every test in the class.
     */
    private static SignalServer signal;

    @Before
    public void setUp() throws Exception {
        // Host.server() runs first, so each test has its own store server before the signal URL is
        // set.
        Host.server();
        if (signal == null) {
            signal = SignalServer.start(0);
        }
        // Set for every test, so the app reads the current signalling server's URL.
        System.setProperty("store.signal", signal.url());
    }

    private static int tiles(MutiCallActivity room) {
        // One child per participant in the room's video list, the viewer's own tile included; 2
        // means both sides have joined.
        return ((ViewGroup) room.findViewById(R.id.video_list)).getChildCount();
    }

    private static void say(MutiCallActivity room, String text) {
        // Taps the chat list first, then sets the text and taps the send button.
        tap(room.findViewById(R.id.message_list));
        type(room.findViewById(R.id.editmessage), text);
        tap(room.findViewById(R.id.sendmessage));
    }

    /** A finger stroke across the shown board, at a user's pace. */
    private static void stroke(MutiCallActivity room, int liftY) throws InterruptedException {
        // The board's top-left corner on screen is the origin. The finger goes down at (+20, +20),
        // moves to (+60, +40) and lifts at (+90, liftY).
        int[] at = new int[2];
        View board = room.findViewById(R.id.contentfragment);
        board.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        room.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 40, 0));
        // A real 150 ms pause between move and lift matches the event times, giving the stroke a
        // user's duration.
        Thread.sleep(150);
        // A negative liftY lifts the finger above the board's top edge.
        room.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, at[0] + 90, at[1] + liftY, 0));
    }

    @Test
    public void teacherAndStudentMeetInATestRoomChatDrawAndLeave() throws Exception {
        Teacher teacher = Teacher.make("钱老师").login();
        GetTestCodeActivityTeacher test = Screens.start(GetTestCodeActivityTeacher.class, GetTestCodeActivityTeacher::goStart);
        tap(test.findViewById(R.id.alone_text));
        MutiCallActivity teacherRoom = next(test, MutiCallActivity.class);
        TextView title = teacherRoom.findViewById(R.id.class_title);
        // Waits until the title shows the code label; the digits after it are the test code.
        waitUntil("the test room", () -> title.getText().toString().contains("测试码"));
        Matcher code = Pattern.compile("测试码 (\\d+)").matcher(title.getText());
        assertTrue(code.find());
        // The signalling room is named "test" followed by the code, so code 123456 gives
        // test123456.
        waitUntil("the teacher in the room", () -> signal.members("test" + code.group(1)).contains(teacher.uid));

        // the student, told the code, joins on his phone
        Teacher student = Teacher.make("小明").login();
        GetTestCodeActivityStudent join = Screens.start(GetTestCodeActivityStudent.class, GetTestCodeActivityStudent::goStart);
        tap(join.findViewById(R.id.join_text));
        // Joining with an empty code shows a toast and starts nothing.
        assertEquals("请填写验证码", shownToast(join));
        type(join.findViewById(R.id.code_edit), "000000");
        tap(join.findViewById(R.id.join_text));
        // A code with no room behind it brings up a dialog with the refusal text.
        waitUntil("refused", () -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "测试码不存在") != null);
        type(join.findViewById(R.id.code_edit), code.group(1));
        tap(join.findViewById(R.id.join_text));
        waitUntil("the room found", () -> shadowOf(join).peekNextStartedActivity() != null);
        MutiCallActivity studentRoom = next(join, MutiCallActivity.class);
        // Each side sees two tiles, its own and the other's.
        waitUntil("both see each other", () -> tiles(teacherRoom) == 2 && tiles(studentRoom) == 2);
        // The first tile on the student's side is the teacher's.
        assertEquals("钱老师", ((TextView) ((ViewGroup) studentRoom.findViewById(R.id.video_list)).getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        // The student opens the chat list first, so received messages show in its view.
        tap(studentRoom.findViewById(R.id.message_list));
        say(teacherRoom, "大家好，开始上课");
        waitUntil("the student reads it", () -> withText(studentRoom, "大家好，开始上课") != null);
        say(studentRoom, "老师好");
        waitUntil("the teacher reads it", () -> withText(teacherRoom, "老师好") != null);
        waitUntil("the student's name beside it", () -> withText(teacherRoom, "小明") != null);

        // the teacher turns to the whiteboard and hands the student the pen; the student's stroke shows on the teacher's board
        tap(teacherRoom.findViewById(R.id.button_whiteborad));
        // The student's board mode follows the teacher's switch. The undo button stays hidden
        // until the pen is given.
        waitUntil("the student's board follows", () -> studentRoom.showWhiteBoroad == MutiCallActivity.BOARD_WHITE);
        assertEquals(View.GONE, studentRoom.findViewById(R.id.undo).getVisibility());
        tap(rowOf(teacherRoom.findViewById(R.id.video_list), "小明"));
        AlertDialog rights = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry in the teacher's rights list for the student, then confirms.
        rights.getListView().performItemClick(rights.getListView().getChildAt(1), 1, 1);
        rights.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the pen given", () -> shownToast(studentRoom).equals("老师允许你使用画笔"));
        assertEquals(View.VISIBLE, studentRoom.findViewById(R.id.undo).getVisibility());
        stroke(studentRoom, 60);
        // mActions counts the strokes on each board. The teacher's count reaches 1 only after the
        // student's stroke has come through the signalling server.
        waitUntil("the stroke on the teacher's whiteboard", () -> teacherRoom.getWhiteBoradFragment().controlView.mActions.size() == 1);
        assertEquals(1, studentRoom.getWhiteBoradFragment().controlView.mActions.size());
        // A stroke that ends outside the board still counts as a stroke.
        stroke(studentRoom, -30); // lifted above the board's edge
        waitUntil("the second stroke on the teacher's whiteboard", () -> teacherRoom.getWhiteBoradFragment().controlView.mActions.size() == 2);

        // the student leaves
        tap(studentRoom.findViewById(R.id.closewindow));
        waitUntil("gone from the teacher's room", () -> tiles(teacherRoom) == 1);
        // Only the teacher remains in the signalling room.
        assertEquals(1, signal.members("test" + code.group(1)).size());
    }

    /** From today's calendar (the calendar tab's row, its join button): the live class of that session. */
    private static MutiCallActivity enterFromCalendar(Teacher user) {
        // Entering from the calendar needs this permission, on top of those that server() grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS");
        tap(user.main.findViewById(R.id.calendar_view));
        // Waits until the calendar shows a join button for today's session.
        waitUntil("today's session", () -> user.main.findViewById(R.id.join_text) != null);
        tap(user.main.findViewById(R.id.join_text));
        waitUntil("the class entered", () -> shadowOf(user.main).peekNextStartedActivity() != null);
        return next(user.main, MutiCallActivity.class);
    }

    @Test
    public void scheduledSessionTeacherStartsTheClassForTheSignedUpStudent() throws Exception {
        Teacher teacher = Teacher.make("孙老师");
        String today = LocalDate.now().toString();
        // Adds a published session of the teacher's lesson dated today, 08:00 to 08:45, with room
        // for one student, and keeps its id.
        int classId = Teacher.call("c", "Lesson", "a", "AddClass", "id", teacher.uid, "lessonid", String.valueOf(teacher.lesson.mLessonId),
                "classname", "周末班", "startdate", today, "starttime", "08:00", "endtime", "08:45", "totalnumber", "1",
                "actualprice", "0", "ispublish", "1").getInt("id");
        Teacher student = Teacher.student("小红");
        // The student orders that session, so it also appears in the student's calendar.
        Teacher.call("c", "Unipay", "a", "OrderClass", "id", student.uid, "rid", String.valueOf(teacher.rid),
                "lessonid", String.valueOf(teacher.lesson.mLessonId), "classid", String.valueOf(classId), "username", "小红",
                "planstarttime", today + " 08:00:00", "planendtime", today + " 08:45:00");

        MutiCallActivity teacherRoom = enterFromCalendar(teacher.login());
        TextView title = teacherRoom.findViewById(R.id.class_title);
        // The title shows the lesson's name once the session's room is set up.
        waitUntil("the session's room", () -> "钢琴入门".equals(title.getText().toString()));
        assertEquals("上课", ((TextView) teacherRoom.findViewById(R.id.start_class)).getText().toString());
        MutiCallActivity studentRoom = enterFromCalendar(student.login());
        waitUntil("both in the room", () -> tiles(teacherRoom) == 2 && tiles(studentRoom) == 2);
        // The whiteboard switch is hidden on the student's side.
        assertEquals(View.GONE, studentRoom.findViewById(R.id.button_whiteborad).getVisibility());

        tap(teacherRoom.findViewById(R.id.start_class));
        // After starting, the label shows 45:00, the session's length from 08:00 to 08:45.
        assertEquals("下课 45:00", ((TextView) teacherRoom.findViewById(R.id.start_class)).getText().toString());
        waitUntil("the class starts for the student", () -> ((TextView) studentRoom.findViewById(R.id.start_class)).getText().toString().startsWith("上课中 "));
        tap(teacherRoom.findViewById(R.id.start_class));
        // A second tap ends the class, and the student's label returns to its idle text.
        waitUntil("and ends", () -> "未上课".equals(((TextView) studentRoom.findViewById(R.id.start_class)).getText().toString()));

        studentRoom.onBackPressed();
        waitUntil("the student gone", () -> tiles(teacherRoom) == 1);
        // The session room is named class + classId + "_" + the timetable's catalogue id. After
        // the student leaves, only the teacher is in it.
        assertEquals(List.of(teacher.uid), signal.members("class" + classId + "_" + teacherRoom.mTimeTableInfo.mClasscatalogId));
    }
}
