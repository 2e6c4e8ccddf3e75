/*
 * Drives the teacher's homework screens under Robolectric against the in-process store server.
 * setUp gives each test the same data: a teacher, a class of the lesson 代数 dated tomorrow from
 * 16:00 to 17:00, and one student signed up to it. tearDown then calls Users.reset. One test walks
 * the wizard from the manager through choosing a class, name and level, and topic rows, then
 * checks the homework row the server stored. Another rebuilds the topic screen from a parcelled
 * intent and a saved Bundle. A third covers the manager's tabs, renaming and star grading.
 */
package com.norrorix.education.store.a.homework.teacher;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The teacher's homework (the school tab's 作业): the new-homework wizard, the manager's tabs, renaming and grading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class HomeworkTest {
    /**
     * The tests read its db directly to check what the app sent, not only what the screens show.
     */
    private StoreServer server;
    /**
     * classId is a number held as text; the homework lookup converts it with Integer.valueOf, so
     * the stored classid is matched as an Integer.
     */
    private String teacher, student, classId;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "蒋老师");
        classId = Users.lessonClass(server, teacher, "代数", 0, LocalDate.now().plusDays(1), "16:00", "17:00");
        student = Users.register(server, "韩同学", 2);
        // Signing the student up is what puts the row 学生：韩同学 under the class on the choose-class
        // screen.
        Users.signUp(server, student, classId, "韩同学");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void wizardSendsAHomeworkOfTextAndPictureToTheClass() throws Exception {
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.work_view));
        TeacherWorkManagerActivity manager = next(main, TeacherWorkManagerActivity.class);
        tap(manager.findViewById(R.id.operate_view)); // 布置作业
        ChooseClassActivity choose = next(manager, ChooseClassActivity.class);
        // The class rows are read only after Users.settle, so the list the screen loads is in
        // place before the assertions.
        Users.settle();
        View classes = choose.findViewById(R.id.recycler_view);
        assertEquals(List.of("学生：韩同学"), Users.rows(classes, R.id.studentname_text));
        // Tapping next before any class is picked must only show the toast, so the check comes
        // before the row is selected.
        tap(choose.findViewById(R.id.bottom_view));
        assertEquals("请先选择班级！", Users.toast(choose));
        tap(Users.row(classes, R.id.classname_text, "班级：代数班").findViewById(R.id.item_view));
        tap(choose.findViewById(R.id.bottom_view));

        SetWorkNameActivity name = next(choose, SetWorkNameActivity.class);
        assertEquals("课程：代数", text(name, R.id.lessonname_text));
        // The name step checks the name first and the level second; each missing field gives its
        // own toast, in that order.
        tap(name.findViewById(R.id.bottom_view));
        assertEquals(name.getString(R.string.jm_please_set_class_name_str), Users.toast(name));
        // The first toast is cleared so that the next Users.toast reads the level message and not
        // this one.
        Users.toastGone();
        type(name.findViewById(R.id.workname_edit), "因式分解练习");
        tap(name.findViewById(R.id.bottom_view));
        assertEquals(name.getString(R.string.jm_please_choose_work_level_str), Users.toast(name));
        tap(name.findViewById(R.id.worklevel_text));
        // The medium level is what the stored row later holds as worklevel 1.
        tap(popup().findViewById(R.id.level_medium_text));
        tap(name.findViewById(R.id.bottom_view));

        TeacherCreateWorkTopicActivity topic = next(name, TeacherCreateWorkTopicActivity.class);
        assertEquals("因式分解练习", text(topic, R.id.title_text));
        // The send button stays hidden until the topic has at least one row.
        assertEquals(View.GONE, topic.findViewById(R.id.operate_view).getVisibility()); // nothing to send yet
        type(topic.findViewById(R.id.text_edit), "完成课本第12页习题");
        // send_btn adds the typed text as the first topic row; the picture becomes the second.
        tap(topic.findViewById(R.id.send_btn));
        tap(topic.findViewById(R.id.picture_view));
        // Only the start of the picker is checked; it is never run.
        assertEquals(ImageCategoryActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // addImageItem is called directly with the picture the picker would return.
        topic.addImageItem(Users.picture(topic, "exercise.png")); // what the picker and rotate screen hand back
        tap(topic.findViewById(R.id.operate_view)); // 发送
        // peekNextStartedActivity does not consume the intent, so next() below can still take the
        // result screen.
        Host.waitUntil("the homework sent", () -> shadowOf(topic).peekNextStartedActivity() != null); // its JSON is built in an AsyncTask

        CreateWorkResultActivity result = next(topic, CreateWorkResultActivity.class);
        assertEquals(result.getString(R.string.jm_send_success_str), text(result, R.id.title_text));
        assertTrue(Users.uploaded(server, "exercise.png"));
        Map<String, Object> work = server.db.find("homeworks", "classid", Integer.valueOf(classId));
        // The server keeps the title URL-encoded, so it is decoded as UTF-8 before comparing.
        assertEquals("因式分解练习", URLDecoder.decode(String.valueOf(work.get("title")), StandardCharsets.UTF_8));
        assertEquals(1, work.get("worklevel"));
        // question is a URL-encoded JSON array in row order: index 0 holds the text row and index
        // 1 the image, whose path ends with the file name.
        JSONArray question = new JSONArray(URLDecoder.decode(String.valueOf(work.get("question")), StandardCharsets.UTF_8));
        assertEquals("完成课本第12页习题", question.getJSONObject(0).getString("text"));
        assertTrue(question.getJSONObject(1).getString("image").endsWith("/exercise.png"));

        tap(result.findViewById(R.id.control_text)); // back to the homework manager
        TeacherWorkManagerActivity back = next(result, TeacherWorkManagerActivity.class);
        Users.settle();
        // The manager opened from the result screen lists only the homework just sent.
        assertEquals(List.of("因式分解练习"), Users.rows(back.findViewById(R.id.recycler_view), R.id.workname_text));
    }

    @Test
    public void topicScreenRestoredAfterTheProcessEndedShowsItsRows() {
        // A bare Activity is enough to call the static start and capture the intent it builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeacherCreateWorkTopicActivity.start(host, new WorkInfo(), true);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Writing and reading the intent through a Parcel gives its extras in the form the system
        // would keep them. The restored screen is built from this copy, not from the original.
        Parcel parcel = Parcel.obtain(); // the intent as the system keeps it, to start the screen again
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent kept = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<TeacherCreateWorkTopicActivity> page = Robolectric.buildActivity(TeacherCreateWorkTopicActivity.class, started).setup();
        type(page.get().findViewById(R.id.text_edit), "预习第三章");
        tap(page.get().findViewById(R.id.send_btn));
        Bundle saved = new Bundle(); // another app in front, the app's process ended
        // The lifecycle runs in the system's order, and the state is saved between pause and stop.
        // The Bundle carries the one text row added above.
        page.pause().saveInstanceState(saved).stop().destroy();

        // setup(saved) hands the Bundle to the new instance, so the single row must come back from
        // the saved state and the parcelled intent.
        TeacherCreateWorkTopicActivity topic = Robolectric.buildActivity(TeacherCreateWorkTopicActivity.class, kept).setup(saved).get();
        assertEquals(1, ((RecyclerView) topic.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void managerTabsRenameAndStarGrading() throws Exception {
        String work = Users.homework(server, teacher, classId, "单元测验", "写出三个质数");
        // With the student's answer in place, the homework shows under the unreviewed tab with the
        // reply control.
        Users.answer(server, student, classId, work, "2、3、5");
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.work_view));
        TeacherWorkManagerActivity manager = next(main, TeacherWorkManagerActivity.class);
        Users.settle();
        View works = manager.findViewById(R.id.recycler_view);
        View row = Users.row(works, R.id.workname_text, "单元测验");
        assertEquals(manager.getString(R.string.jm_reply_str), ((TextView) row.findViewById(R.id.control_text)).getText().toString());
        // The reviewed tab has no rows yet; tapping no_text goes back to the unreviewed list for
        // the rename below.
        tap(manager.findViewById(R.id.yes_text)); // reviewed: none yet
        Users.settle();
        assertEquals(List.of(), Users.rows(works, R.id.workname_text));
        tap(manager.findViewById(R.id.no_text));
        Users.settle();

        tap(Users.row(works, R.id.workname_text, "单元测验").findViewById(R.id.edit_img)); // rename
        Dialog rename = dialog();
        type(rename.findViewById(R.id.name_edit), "第一单元测验");
        tap(rename.findViewById(R.id.sure_btn));
        Users.settle();
        // Renaming changes both the row in the list and the title stored on the server.
        assertEquals(List.of("第一单元测验"), Users.rows(works, R.id.workname_text));
        assertEquals("第一单元测验", URLDecoder.decode(String.valueOf(server.db.find("homeworks", "id", work).get("title")), StandardCharsets.UTF_8));

        tap(Users.row(works, R.id.workname_text, "第一单元测验").findViewById(R.id.over_text)); // 评分
        HomeWorkPointActivity grading = next(manager, HomeWorkPointActivity.class);
        Users.settle();
        View students = grading.findViewById(R.id.recycler_view);
        View stars = Users.row(students, R.id.name_text, "韩同学").findViewById(R.id.rating_bar);
        // Each star is taken as the smaller of the bar's height and a fifth of its width; 3.5
        // stars in lands mid-fourth star. With width 500 and height 80: min(80, 100) = 80, and x =
        // 280 lies between 240 and 320.
        touch(stars, Math.min(stars.getHeight(), stars.getWidth() / 5f) * 3.5f); // on the fourth of five stars
        tap(grading.findViewById(R.id.bottom_view));
        Users.settle();
        assertEquals("此课已完结", Users.toast(grading));
        // The four stars are stored as a point of 80, that is 4 × 20.
        assertEquals(80, server.db.find("homeworkcontents", "userid", student).get("point")); // 4 stars sent as 4 x 20
    }

    /**
     * Sends a down and then an up event 50 ms apart at x, at half the view's height, straight to
     * the view.
     */
    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Reads the text of a TextView found by id on the screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
