/*
 * Checks the teacher's money and student screens on the school tab under Robolectric. setUp makes
 * a teacher before each test, and tearDown resets the shared user state after it. Each test seeds
 * classes and sign-ups through the server first, then opens the school tab as that teacher and
 * walks to the screen under test. It checks both what the screen lists and, where the screen
 * writes, the rows in the server's database. The page and text helpers read a settlement tab's
 * list and a TextView's text.
 */
package com.norrorix.education.store.a.teacher;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.nextController;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.school.Users;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The school tab's money and students: the withdraw account, the settlement lists, the orders and the student sources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen shows every row of the lists
public class AccountTest {
    /**
     * Set up fresh in setUp; the tests read its database directly to check what the screens wrote.
     */
    private StoreServer server;
    /**
     * The teacher's id as returned by Users.teacher; it keys the room row and the class owner in
     * every test.
     */
    private String teacher;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        teacher = Users.teacher(server, "郑老师");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void withdrawAccountIsSetOnMyAccount() throws Exception {
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.money_view));
        MyAccountActivity account = next(main, MyAccountActivity.class);
        // With no withdraw account set, the empty-state view is expected to be visible.
        assertEquals(View.VISIBLE, account.findViewById(R.id.nothing_view).getVisibility());
        tap(account.findViewById(R.id.addaccount_view));
        Dialog form = dialog();
        // Submitting the empty form is expected to stop at the name check first. toastGone clears
        // that toast, so the next read sees the account message and not a stale one.
        tap(form.findViewById(R.id.sure_btn));
        assertEquals("请输入真实姓名", Users.toast(account));
        Users.toastGone();
        type(form.findViewById(R.id.name_edit), "郑芳");
        tap(form.findViewById(R.id.sure_btn));
        assertEquals("请输入完整的账号", Users.toast(account));
        // Left on its first mode, the dialog is expected to save this as an Alipay account.
        type(form.findViewById(R.id.account_edit), "zhengfang@example.com"); // Alipay, the first mode
        tap(form.findViewById(R.id.sure_btn));
        // Lets the save request finish before the room row and the page's account views are
        // checked.
        Users.settle();

        Map<String, Object> room = server.db.find("rooms", "ownerid", teacher);
        assertEquals("zhengfang@example.com", room.get("withdraw_alipayaccount"));
        assertEquals("郑芳", room.get("withdraw_alipayaccountname"));
        assertEquals(View.VISIBLE, account.findViewById(R.id.havething_view).getVisibility());
        assertEquals("zhengfang@example.com", text(account, R.id.account_text));
    }

    @Test
    public void settlementListsFinishedAndOngoingClassesAndTheHeldLessons() throws Exception {
        // One class began 35 days ago and one 8 days ago, so the settlement page should place the
        // first under finished and the second under ongoing.
        String finished = Users.lessonClass(server, teacher, "暑期班", 0, LocalDate.now().minusDays(35), "09:00", "10:00");
        String ongoing = Users.lessonClass(server, teacher, "秋季班", 0, LocalDate.now().minusDays(8), "09:00", "10:00");
        String student = Users.register(server, "陈同学", 2);
        Users.signUp(server, student, finished, "陈同学");
        Users.signUp(server, student, ongoing, "陈同学");
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.money_view));
        MyAccountActivity account = next(main, MyAccountActivity.class);
        tap(account.findViewById(R.id.history_text));
        RecordOfSettlementActivity record = next(account, RecordOfSettlementActivity.class);
        Users.settle();
        ViewPager pages = record.findViewById(R.id.view_pager);
        // Each row's label is expected to be the class name, a 班 suffix and the teacher's name run
        // together.
        assertEquals(List.of("暑期班班郑老师"), Users.rows(page(record, 0), R.id.tv_name_class_teacher));
        // The held-out-of-total count is 4/4 for the older class and 2/4 for the class that began
        // more recently.
        assertEquals(List.of("4/4"), Users.rows(page(record, 0), R.id.tv_time));

        // The going and end tabs are expected to move the ViewPager to pages 1 and 0.
        tap(record.findViewById(R.id.going_text));
        assertEquals(1, pages.getCurrentItem());
        assertEquals(List.of("秋季班班郑老师"), Users.rows(page(record, 1), R.id.tv_name_class_teacher));
        assertEquals(List.of("2/4"), Users.rows(page(record, 1), R.id.tv_time));
        tap(record.findViewById(R.id.end_text));
        assertEquals(0, pages.getCurrentItem());

        tap(Users.row(page(record, 0), R.id.tv_name_class_teacher, "暑期班班郑老师").findViewById(R.id.tv_class_detail));
        LessonDetailActivity detail = next(record, LessonDetailActivity.class);
        Users.settle();
        // The held lessons are expected newest first, so the fourth lesson heads the list.
        assertEquals(List.of("第4课", "第3课", "第2课", "第1课"), Users.rows(detail.findViewById(R.id.rv_lesson_detail), R.id.tv_lesson_time));
    }

    @Test
    public void ordersAndStudentSourcesListTheSignUps() throws Exception {
        String classId = Users.lessonClass(server, teacher, "口算训练", 0, LocalDate.now().plusDays(3), "18:00", "19:00");
        for (String name : List.of("甲同学", "乙同学")) {
            Users.signUp(server, Users.register(server, name, 2), classId, name);
        }
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.order_view));
        ActivityController<OrderLessonListActivity> page = nextController(main, OrderLessonListActivity.class);
        Users.settle();
        // recreate() rebuilds the activity as a rotation would; the order count and rows below are
        // read from the new instance.
        OrderLessonListActivity orders = page.recreate().get(); // the phone turned
        assertEquals("共2个订单", text(orders, R.id.ordercount_text));
        // Orders are expected newest first, so the second sign-up comes first. The student-sources
        // list below expects sign-up order instead.
        assertEquals(List.of("乙同学", "甲同学"), Users.rows(orders.findViewById(R.id.recycler_view), R.id.name_text));
        assertEquals(List.of("<口算训练>", "<口算训练>"), Users.rows(orders.findViewById(R.id.recycler_view), R.id.lessonname_text));

        tap(main.findViewById(R.id.sourse_view));
        SourseOfStudentActivity sources = next(main, SourseOfStudentActivity.class);
        tap(sources.findViewById(R.id.select_text));
        SourseOfStudentListActivity list = next(sources, SourseOfStudentListActivity.class);
        Users.settle();
        assertEquals(List.of("甲同学", "乙同学"), Users.rows(list.findViewById(R.id.recycler_view), R.id.name_text));
    }

    @Test
    @Config(qualifiers = "h470dp") // the list is longer than the screen
    public void ordersLoadTheirNextPageWhenScrolledToTheEnd() throws Exception {
        String classId = Users.lessonClass(server, teacher, "英语角", 0, LocalDate.now().plusDays(3), "18:00", "19:00");
        // Eleven sign-ups are one more than the ten rows the first request is expected to bring
        // back.
        for (int i = 1; i <= 11; i++) {
            Users.signUp(server, Users.register(server, "学生" + i, 2), classId, "学生" + i);
        }
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.order_view));
        OrderLessonListActivity orders = next(main, OrderLessonListActivity.class);
        Users.settle();
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Ten orders plus the load-more footer make 11 adapter items before any scroll.
        assertEquals(10 + 1, list.getAdapter().getItemCount()); // the first page and the load-more footer
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1); // the user scrolls to the end
        // Runs the main looper for three seconds of simulated time so the smooth scroll reaches
        // the footer and the next-page request can start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Users.settle();
        assertEquals(11 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Trace: sign-ups 1 to 11, newest first, put 11 down to 2 on the first page, so the second
        // page adds only student 1, who should be the last row.
        assertEquals("学生1", Users.rows(list, R.id.name_text).get(Users.rows(list, R.id.name_text).size() - 1));
    }

    /** The list of the settlement page: 0 finished, 1 ongoing. */
    private static View page(RecordOfSettlementActivity record, int index) {
        // Assumes the fragment manager lists the tab fragments in page order and that each one's
        // view is already created; otherwise get(index) or getView() fails.
        return record.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.recycler_view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
