/*
 * Drives the school tab's members menu in Robolectric against a StoreServer. setUp registers an
 * owner teacher who has a school, and a second user with identity 1. It then posts
 * UpdateRoomTeacherInfo so that second user becomes a teacher of the owner's school. Each test
 * logs a user in through Users.schoolTab, taps through the menu dialog, screens and lists, and
 * waits on Users.settle for the app's requests. It then checks both the screens and the server's
 * managers and invites tables. The @After reset must run so the next test logs in on a fresh
 * application.
 */
package com.norrorix.education.store.a.school;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's members (the school tab's 成员 menu): its managers and teachers, and the invitations. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    /**
     * Reassigned in setUp before every test, so no test reads another test's server or ids.
     */
    private StoreServer server;
    private String owner, colleague, rid;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        owner = Users.teacher(server, "孙老师");
        // Made with register, not Users.teacher, so he opens no school of his own; he joins the
        // owner's school only through the call below.
        colleague = Users.register(server, "李老师", 1);
        // The owner's room id, sent as rid when the colleague's profile is put in the school.
        rid = Users.school(server, owner);
        // the owner puts the colleague's teacher profile in his school (as TeacherInfoUpdateTask sends it)
        Users.call(server, owner, "c", "Teacher", "a", "UpdateRoomTeacherInfo", "teacheruserid", colleague, "rid", rid,
                "teachername", URLEncoder.encode("李老师", StandardCharsets.UTF_8), "sex", "男", "introduce", "",
                "maintype", "1", "subtype", "12", "typename", "数学");
    }

    @After
    public void tearDown() {
        Users.reset();
    }

    @Test
    public void aTeacherIsMadeManagerFromTheTeachersAndTheWeChatInviteNeedsWeChat() throws Exception {
        MainActivity main = Users.schoolTab(server, owner);
        tap(main.findViewById(R.id.member_view));
        tap(dialog().findViewById(R.id.first_text)); // 管理员
        ManagersActivity managers = next(main, ManagersActivity.class);
        // Waits for the managers list to load before its rows are read.
        Users.settle();
        View list = managers.findViewById(R.id.recycler_view);
        // At first the owner is the only manager, shown with the marker for himself.
        assertEquals(List.of("孙老师（本人）"), Users.rows(list, R.id.name_text));
        assertEquals("管理员共1人", SchoolInfoTest.text(managers, R.id.managerscount_text));

        // The add row is the list's footer; it opens a dialog offering a teacher or WeChat.
        tap(list.findViewById(R.id.footers_view));
        tap(dialog().findViewById(R.id.teacher_btn));
        ChooseTeachseForManagerActivity choose = next(managers, ChooseTeachseForManagerActivity.class);
        Users.settle();
        View teachers = choose.findViewById(R.id.recycler_view);
        // Both teachers are offered, the owner included, because setUp put the colleague in the
        // school.
        assertEquals(List.of("孙老师", "李老师"), Users.rows(teachers, R.id.name_text));
        // Selecting a row marks it; the bottom button below submits the choice.
        tap(Users.row(teachers, R.id.name_text, "李老师").findViewById(R.id.item_view));
        tap(choose.findViewById(R.id.bottom_view));
        Users.settle();
        // The chooser closes only when the server accepts the new manager.
        assertEquals(true, choose.isFinishing());
        // Exactly one managers row for the colleague on the server, and the list reloaded on
        // return shows him after the owner.
        assertEquals(1, server.db.where("managers", m -> colleague.equals(m.get("userid"))).size());
        assertEquals(List.of("孙老师（本人）", "李老师"), Users.rows(list, R.id.name_text));

        tap(list.findViewById(R.id.footers_view));
        tap(dialog().findViewById(R.id.wechat_btn));
        // No WeChat is installed under Robolectric, so this path ends in a message dialog.
        assertEquals("请先安装微信", Users.dialogMessage());
    }

    @Test
    public void teachersAreListedTheInviteLinkIsMadeAndAPlainTeacherIsRefusedTheSchoolsSettings() throws Exception {
        MainActivity main = Users.schoolTab(server, owner);
        tap(main.findViewById(R.id.member_view));
        // The menu's second entry opens the teachers screen.
        tap(dialog().findViewById(R.id.second_text)); // 教师
        TeachersActivity teachers = next(main, TeachersActivity.class);
        Users.settle();
        assertEquals(List.of("孙老师", "李老师"), Users.rows(teachers.findViewById(R.id.recycler_view), R.id.name_text));
        tap(teachers.findViewById(R.id.bottom_view)); // 邀请老师
        Users.settle();
        // The invite is made on the server before the WeChat check stops the sharing.
        assertEquals(1, server.db.where("invites", i -> owner.equals(i.get("userid"))).size());
        assertEquals("请先安装微信", Users.dialogMessage()); // the link goes out by WeChat, not installed here

        // Clears the owner's app state so the colleague logs in on a fresh application.
        Users.reset();
        MainActivity colleagues = Users.schoolTab(server, colleague);
        // He sees the owner's school, which is named after its owner.
        assertEquals("孙老师", SchoolInfoTest.text(colleagues, R.id.schoolname_text));
        tap(colleagues.findViewById(R.id.sets_view));
        // A plain teacher gets a toast instead of the settings screen.
        assertEquals("暂无访问权限！", Users.toast(colleagues));
        // the members menu is open to him, but the server refuses him a manager
        tap(colleagues.findViewById(R.id.member_view));
        tap(dialog().findViewById(R.id.first_text));
        ManagersActivity managers = next(colleagues, ManagersActivity.class);
        Users.settle();
        tap(managers.findViewById(R.id.recycler_view).findViewById(R.id.footers_view));
        tap(dialog().findViewById(R.id.teacher_btn));
        ChooseTeachseForManagerActivity choose = next(managers, ChooseTeachseForManagerActivity.class);
        Users.settle();
        tap(Users.row(choose.findViewById(R.id.recycler_view), R.id.name_text, "李老师").findViewById(R.id.item_view));
        tap(choose.findViewById(R.id.bottom_view));
        Users.settle();
        // The server's refusal comes back as a dialog message; the chooser stays open and no
        // managers row is added.
        assertEquals("没有权限添加管理员", Users.dialogMessage());
        assertEquals(false, choose.isFinishing());
        assertEquals(0, server.db.where("managers", m -> colleague.equals(m.get("userid"))).size());
    }
}
