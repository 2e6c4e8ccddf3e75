/*
 * Takes a parent account that turns teacher through the first profile form that opens his school,
 * end to end in Robolectric. The steps are sign-up, password login, the identity switch in
 * settings, the empty audition timetable's button, then every field of the form. Text rows are
 * filled through input, which opens each row's edit dialog. The introduction goes through
 * writeIntroduction, which hands the editor's result back by hand. The form's checks are met in
 * order: first the undergraduate school, then the introduction. After the save the test reads the
 * users, rooms and teachers tables and the school tab.
 */
package com.norrorix.education.store.a.school;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.a.user.ProfileTest;
import com.norrorix.education.store.a.user.Session;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.a.user.UserSetTest;
import com.norrorix.education.store.fragment.calendar.TimeTableFragment;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A new teacher's first profile, which opens his school: "去开课" on the calendar's empty timetable → PerfectTeacherInfoAndCreateSchoolActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenSchoolTest {
    private StoreServer server;

    @Before
    public void setUp() {
        // A server per test, so the user registered below is the only one the test needs.
        server = Host.server();
    }

    @After
    public void tearDown() {
        Users.reset(); // the app's singletons stay behind for the next test class otherwise
    }

    @Test
    public void firstProfileOpensTheTeachersSchoolShownOnTheSchoolTab() throws Exception {
        String teacher = Users.register(server, "新老师", 2); // a parent, who turns teacher in the settings
        // Logs in with the phone the server bound at sign-up and the shared password.
        ActivityController<MainActivity> controller = Session.loginByPassword(
                String.valueOf(server.db.find("users", "id", teacher).get("bindmobile")), Users.PASSWORD);
        MainActivity main = controller.get();
        UserSetActivity set = UserSetTest.settings(main);
        ProfileTest.chooseIdentity(set, 1);
        // Compared through String.valueOf, so a stored number or string 1 both match.
        waitUntil("the teacher", () -> "1".equals(String.valueOf(server.db.find("users", "id", teacher).get("identity"))));
        // The next wait relies on this pause and resume to bring up the teacher's tabs.
        controller.pause().resume();
        waitUntil("the teacher's tabs", () -> Session.bar(main, R.id.teacher_view).getVisibility() == View.VISIBLE);
        // the calendar's timetable of auditions is empty: "去开课" opens the school form
        tap(main.findViewById(R.id.calendar_view));
        tap(main.findViewById(R.id.type_time_text));
        // The lesson package's Users, named in full because this package has its own Users.
        View timetable = com.norrorix.education.store.a.lesson.Users.tab(main, TimeTableFragment.class);
        tap(timetable.findViewById(R.id.audition_text));
        // The button shows only after the empty audition list has loaded.
        waitUntil("去开课", () -> timetable.findViewById(R.id.no_value_audition).isShown());
        tap(timetable.findViewById(R.id.no_value_audition));
        PerfectTeacherInfoAndCreateSchoolActivity form = next(main, PerfectTeacherInfoAndCreateSchoolActivity.class);

        input(form, R.id.realname_view, "王芳");
        input(form, R.id.publicname_view, "王老师");
        tap(form.findViewById(R.id.sex_view));
        // Accepts the popup's default choice.
        tap(popup().findViewById(R.id.btn_sure));
        tap(form.findViewById(R.id.zone_view));
        // The city picker is a dialog that appears later, so the test waits for it; its default
        // confirmed here is the area checked at the end.
        waitUntil("the city picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Users.tapText(dialog().getWindow().getDecorView(), "确定");
        tap(form.findViewById(R.id.teachtype_view));
        View types = popup();
        Users.settle(); // both levels of the lesson types
        tap(types.findViewById(R.id.btn_sure));
        tap(form.findViewById(R.id.worktime_view));
        tap(dialog().findViewById(R.id.tv_finish));
        input(form, R.id.teachlesson_view, "钢琴");
        input(form, R.id.wx_view, "wangfang");
        tap(form.findViewById(R.id.record_view));
        tap(popup().findViewById(R.id.btn_sure)); // 博士 asks for the undergraduate school too
        input(form, R.id.school_view, "音乐学院");

        // The first save is refused for the missing undergraduate school, the second for the
        // missing introduction; each toast is compared with the app's own string resource.
        tap(form.findViewById(R.id.operate_view));
        assertEquals(form.getString(R.string.jm_please_set_undergraduate_graduate_institutions_str), Users.toast(form));
        input(form, R.id.undergraduateschool_view, "师范大学");
        tap(form.findViewById(R.id.operate_view));
        assertEquals(form.getString(R.string.jm_teacher_introduce_must_str), Users.toast(form));
        // Seven repeats of a nine-character phrase: a 63-character text.
        writeIntroduction(form, "十年钢琴教学经验，".repeat(7));

        tap(form.findViewById(R.id.operate_view));
        // The form finishes only after the server has accepted it.
        waitUntil("the profile saved", form::isFinishing);
        Map<String, Object> user = server.db.find("users", "id", teacher);
        // hasownerroom 1 marks the user as owning a school.
        assertEquals(1, user.get("hasownerroom"));
        Map<String, Object> room = server.db.find("rooms", "ownerid", teacher);
        assertNotNull("the teacher's school is open", room);
        // The teacher row for this user in the new room; ids are compared as strings, so numeric
        // and string ids match.
        Map<String, Object> row = server.db.where("teachers", t -> teacher.equals(t.get("userid"))
                && String.valueOf(room.get("id")).equals(String.valueOf(t.get("rid")))).get(0);
        assertEquals("王老师", row.get("teachername"));
        assertEquals("王芳", row.get("realname"));
        // The area is stored URL-encoded and is decoded before it is compared.
        assertEquals("北京市-北京市", URLDecoder.decode(String.valueOf(row.get("area")), StandardCharsets.UTF_8));
        assertFalse(String.valueOf(row.get("introduce")).isEmpty());

        // back on the main screen, the school tab shows the new school
        waitUntil("the school tab", () -> SchoolInfoTest.text(main, R.id.schoolname_text).length() > 0);
        assertEquals("王老师", SchoolInfoTest.text(main, R.id.schoolname_text)); // named after its teacher
    }

    /**
     * Fills one text row: tapping the row opens a dialog whose name_edit takes the text and whose
     * sure_btn confirms it. Works for any row whose dialog uses these ids.
     */
    private static void input(Activity form, int row, String text) {
        tap(form.findViewById(row));
        Dialog d = dialog();
        type(d.findViewById(R.id.name_edit), text);
        tap(d.findViewById(R.id.sure_btn));
    }

    /** The intro editor: one text row filled, saved, and its result handed back to the form. */
    public static void writeIntroduction(Activity form, String text) {
        tap(form.findViewById(R.id.introduce_view));
        GraphicPresentationActivity editor = next(form, GraphicPresentationActivity.class);
        android.support.v7.widget.RecyclerView rows = editor.findViewById(R.id.recycler_view);
        // Child 1 of the list is the text row; it must already be laid out, or getChildAt returns
        // null and this line throws.
        View edit = rows.getChildAt(1).findViewById(R.id.content_edit);
        // Focus comes first, so the typed text goes into this row.
        edit.requestFocus();
        type(edit, text);
        tap(editor.findViewById(R.id.operate_view));
        waitUntil("the intro saved", editor::isFinishing);
        // Robolectric does not deliver activity results by itself, so the editor's result intent
        // is passed to the form here. Without it the form never gets its introduction.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(form).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }
}
