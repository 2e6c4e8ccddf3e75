/*
 * Checks the owner teacher's own school from the school tab. The info form saves a new name and
 * system to the server's rooms table, and the tab then shows the new name. The home page filters
 * the school's lessons by tab and toggles the collection. Each test makes its own teacher through
 * Users.teacher, so his school exists before the app starts. The package-private text helper here
 * is also used by MembersTest and OpenSchoolTest.
 */
package com.norrorix.education.store.a.school;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The school tab's own school: its info edited (AmendSchoolMessageActivity) and its home page (SchoolHomePagerActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // the home page's list under its cover shows every row
public class SchoolInfoTest {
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
    public void editedNameAndSystemAreSavedAndShownOnTheSchoolTab() throws Exception {
        String teacher = Users.teacher(server, "赵老师");
        MainActivity main = Users.schoolTab(server, teacher);
        // A new school carries its owner's teacher name until it is renamed.
        assertEquals("赵老师", text(main, R.id.schoolname_text));

        tap(main.findViewById(R.id.sets_view));
        AmendSchoolMessageActivity form = next(main, AmendSchoolMessageActivity.class);
        assertEquals("赵老师", text(form, R.id.schoolname_text));
        // The form starts on 机构 before the popup changes it.
        assertEquals("机构", text(form, R.id.schoolsystem_text));
        tap(form.findViewById(R.id.schoolname_view));
        Dialog name = dialog();
        type(name.findViewById(R.id.name_edit), "赵氏数学");
        tap(name.findViewById(R.id.sure_btn));
        tap(form.findViewById(R.id.schoolsystem_view));
        tap(popup().findViewById(R.id.btn_sure)); // the first choice: 个人
        assertEquals("个人", text(form, R.id.schoolsystem_text));
        tap(form.findViewById(R.id.bottom_view));
        // The form finishes only once the server has saved the school.
        waitUntil("the school saved", form::isFinishing);

        Map<String, Object> room = server.db.find("rooms", "ownerid", teacher);
        // The name is stored URL-encoded, so it is decoded before the comparison.
        assertEquals("赵氏数学", URLDecoder.decode(String.valueOf(room.get("roomname")), StandardCharsets.UTF_8));
        // 个人, the popup's first choice, is stored as roomidentity 1.
        assertEquals("1", String.valueOf(room.get("roomidentity")));
        // The tab picks up the new name without being restarted.
        waitUntil("the tab updated", () -> text(main, R.id.schoolname_text).equals("赵氏数学"));
    }

    @Test
    public void homePageListsTheLessonsByTabAndTogglesTheCollection() throws Exception {
        String teacher = Users.teacher(server, "钱老师");
        // One lesson with demoClass 1 and one with 0, both starting tomorrow, so each tab below
        // keeps exactly one.
        Users.lessonClass(server, teacher, "几何入门", 1, LocalDate.now().plusDays(1), "09:00", "10:00");
        Users.lessonClass(server, teacher, "代数提高", 0, LocalDate.now().plusDays(1), "10:00", "11:00");
        MainActivity main = Users.schoolTab(server, teacher);
        tap(main.findViewById(R.id.school_view));
        SchoolHomePagerActivity home = next(main, SchoolHomePagerActivity.class);
        Users.settle();
        View lessons = home.findViewById(R.id.recycler_view);
        // The first tab lists both lessons, 代数提高 first.
        assertEquals(List.of("代数提高", "几何入门"), Users.rows(lessons, R.id.title_text));
        tap(home.findViewById(R.id.audition_text));
        Users.settle();
        // audition_text keeps only the demoClass 1 lesson; choice_text below keeps only the
        // demoClass 0 one.
        assertEquals(List.of("几何入门"), Users.rows(lessons, R.id.title_text));
        tap(home.findViewById(R.id.choice_text));
        Users.settle();
        assertEquals(List.of("代数提高"), Users.rows(lessons, R.id.title_text));

        // The school's rid, to count its concerns rows on the server.
        String rid = Users.school(server, teacher);
        tap(home.findViewById(R.id.collection_text));
        Users.settle();
        // Collecting changes the button text, raises the fans count to 1 and adds one concerns
        // row; the second tap undoes all three.
        assertEquals(home.getString(R.string.jm_collectioned_str), text(home, R.id.collection_text));
        assertEquals("1", text(home, R.id.fanscount_text));
        assertEquals(1, server.db.where("concerns", c -> rid.equals(c.get("concern_rid"))).size());
        tap(home.findViewById(R.id.collection_text));
        Users.settle();
        assertEquals(home.getString(R.string.jm_collection_shcool_str), text(home, R.id.collection_text));
        assertEquals("0", text(home, R.id.fanscount_text));
        assertTrue(server.db.where("concerns", c -> rid.equals(c.get("concern_rid"))).isEmpty());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
