/*
 * Checks the search screen opened from the type tab: a lesson search that pages in more results as
 * the list scrolls, a lesson search with no match, and school searches with and without a match.
 * Twelve lessons are first made in one school over HTTP. Each step then compares the hint in the
 * list and the bound rows with what is expected.
 */
package com.norrorix.education.store.a.user;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J21 searching lessons (paged) and schools by name, from the lesson type tab. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    private static String hint(UserSearchActivity search) {
        // The hint lives inside the list, so it is looked up under recycler_view; when it is
        // absent, as before any search, the result is "".
        TextView hint = search.findViewById(R.id.recycler_view).findViewById(R.id.hint_text);
        return hint == null ? "" : hint.getText().toString();
    }

    private static void search(UserSearchActivity search, String words) {
        type(search.findViewById(R.id.message_edit), words);
        tap(search.findViewById(R.id.search_text));
    }

    private static boolean afterLayout(java.util.function.BooleanSupplier condition) {
        // Runs main-looper work queued within 100 ms, such as layout and binding, before the
        // condition is read, so polling sees the list after it updates.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return condition.getAsBoolean();
    }

    @Test
    public void lessonsAndSchoolsAreFoundByName() throws Exception {
        String[] school = Session.school(server, "13800000081", "弈星围棋学校");
        List<String> made = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            Session.lesson(server, school, "围棋小课堂" + i, 3, 32);
            // Inserting at 0 keeps made newest first, from lesson 12 down to lesson 1, the order
            // the results are expected in.
            made.add(0, "围棋小课堂" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.type_view));
        waitUntil("the type tab", () -> tabView(main, 1, R.id.search_view) != null);
        tap(tabView(main, 1, R.id.search_view));
        UserSearchActivity search = next(main, UserSearchActivity.class);
        RecyclerView list = search.findViewById(R.id.recycler_view);

        search(search, "围棋小课堂");
        waitUntil("the first page", () -> afterLayout(() -> hint(search).equals("已找到与“围棋小课堂”相关的课程")));
        // The first page holds ten rows: with lessons 12 to 1, that is 12 down to 3.
        assertEquals(made.subList(0, 10), Session.shown(list, R.id.title_text));
        // Scrolling to the last row asks for the next page, which brings the two left, 2 and 1,
        // for twelve in all.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("the next page", () -> afterLayout(() -> Session.shown(list, R.id.title_text).size() == 12));
        assertEquals(made, Session.shown(list, R.id.title_text));

        search(search, "象棋大师课"); // no lesson: the list empties and offers to load again
        waitUntil("no lesson", () -> search.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);
        assertEquals(0, Session.shown(list, R.id.title_text).size());

        // school_view switches the search to schools; the hints then end in 网校 rather than 课程.
        tap(search.findViewById(R.id.school_view));
        search(search, "象棋");
        waitUntil("no school", () -> afterLayout(() -> hint(search).equals("很抱歉！未找到与“象棋”相关的网校")));
        search(search, "弈星围棋");
        waitUntil("the school", () -> afterLayout(() -> hint(search).equals("已找到与“弈星围棋”相关的网校")));
        assertEquals(List.of("弈星围棋学校"), Session.shown(list, R.id.name_text));
    }
}
