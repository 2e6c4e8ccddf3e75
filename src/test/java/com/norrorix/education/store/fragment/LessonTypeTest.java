/*
 * Drives the category tab of MainActivity (tab index 1) and the UserSetTypeActivity filter screen
 * against the server from Host. The test compares the lesson names on screen with what the server
 * itself returns for the same filters. setUp seeds one school with lessons of main type 3, in
 * subtypes 31 and 33, and one of main type 4. lessonsOnServer calls QueryLessonCanOrder directly
 * to get the expected order. typeTab opens the tab and waits for its first page, and lessons reads
 * the names the list shows.
 */
package com.norrorix.education.store.fragment;

import static com.norrorix.education.store.a.user.Session.tabView;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.Session;
import com.norrorix.education.store.a.user.settype.UserSetTypeActivity;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J20 browsing the lessons of a category page by page, J19 the category filter screen. */
@RunWith(RobolectricTestRunner.class)
public class LessonTypeTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Seeding happens only while the coding lesson is missing, so running setUp again against
        // the same server adds no duplicate lessons.
        if (server.db.where("lessons", r -> "少儿编程".equals(r.get("lessonname"))).isEmpty()) {
            String[] school = Session.school(server, "13800000071", "七彩艺术学校");
            // The 11 piano lessons and the 2 dance lessons give main type 3 thirteen lessons, more
            // than one page of 10, so the art tab has a second page of 3.
            for (int i = 1; i <= 11; i++) {
                Session.lesson(server, school, "钢琴第" + i + "课", 3, 31);
            }
            Session.lesson(server, school, "舞蹈基础", 3, 33);
            Session.lesson(server, school, "舞蹈启蒙", 3, 33);
            Session.lesson(server, school, "少儿编程", 4, 41); // the newest: first on the "all" tab
        }
    }

    /** The lesson names the stand-in has for these filters, newest first. */
    private List<String> lessonsOnServer(String... filters) throws Exception {
        // A page size of 100 is larger than the seeded count, so one call returns the whole
        // filtered list. Filters are appended as key, value pairs such as "maintype", "3".
        List<String> query = new ArrayList<>(List.of("c", "Lesson", "a", "QueryLessonCanOrder", "pagesize", "100"));
        query.addAll(List.of(filters));
        JSONArray rows = Session.call(server, query.toArray(new String[0])).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).getString("lessonname"));
        }
        return names;
    }

    private static MainActivity typeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.type_view));
        // The tab's first request answers asynchronously, so the list is read only once it has
        // rows.
        waitUntil("the first page", () -> !lessons(main).isEmpty());
        return main;
    }

    private static List<String> lessons(MainActivity main) {
        return Session.shown((RecyclerView) tabView(main, 1, R.id.recycler_view), R.id.name_text);
    }

    @Test
    public void categoryTabListsItsLessonsTenAtATime() throws Exception {
        MainActivity main = typeTab();
        TabLayout tabs = (TabLayout) tabView(main, 1, R.id.tab_view);
        assertEquals(5, tabs.getTabCount());
        assertEquals("全部", String.valueOf(tabs.getTabAt(0).getText()));
        // The "all" tab's first page must be exactly the first 10 names of the server's full list,
        // in the same order.
        assertEquals(lessonsOnServer().subList(0, 10), lessons(main));

        assertEquals("艺术", String.valueOf(tabs.getTabAt(3).getText()));
        // The TabLayout's first child is its strip of tab views; child 3 of that strip is the tab
        // at index 3, tapped the way a user would.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(3));
        List<String> art = lessonsOnServer("maintype", "3");
        waitUntil("the art lessons", () -> lessons(main).equals(art.subList(0, 10)));

        RecyclerView list = (RecyclerView) tabView(main, 1, R.id.recycler_view);
        // The footer is the last adapter item, and scrolling it into view is what asks for the
        // next page.
        int footer = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(footer);
        waitUntil("the next page", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Each pass idles the main looper for 100 ms so scrolling and responses move on. The
            // test scrolls again only when the list has stopped, still holds one page and the
            // footer is out of view.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && lessons(main).size() <= 10
                    && !footerShown(list, footer)) {
                list.smoothScrollToPosition(footer); // images that came in moved the end: scroll on, as a user would
            }
            return lessons(main).size() > 10;
        });
        // Math.min caps the expectation at two pages; with the 13 seeded art lessons it is all 13.
        assertEquals(art.subList(0, Math.min(20, art.size())), lessons(main));
    }

    private static boolean footerShown(RecyclerView list, int footer) {
        // StaggeredGridLayoutManager gives one last-visible position per span, and passing null
        // lets it create the array. The footer counts as shown if any span ends on it.
        for (int position : ((StaggeredGridLayoutManager) list.getLayoutManager()).findLastVisibleItemPositions(null)) {
            if (position == footer) {
                return true;
            }
        }
        return false;
    }

    private static void tapType(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.type_text);
            // contentEquals compares the name with the TextView's CharSequence without converting
            // it to a String.
            if (name.contentEquals(text.getText())) {
                tap(grid.getChildAt(i).findViewById(R.id.item_view));
                return;
            }
        }
        // A missing name fails the test instead of silently tapping nothing.
        fail("no type " + name);
    }

    @Test
    public void filterScreenNarrowsTheListToTheChosenSubject() throws Exception {
        MainActivity main = typeTab();
        TabLayout tabs = (TabLayout) tabView(main, 1, R.id.tab_view);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(4));
        List<String> coding = lessonsOnServer("maintype", "4");
        // Math.min keeps subList in range: main type 4 has a single lesson here, so subList(0, 10)
        // would throw.
        waitUntil("the coding lessons", () -> lessons(main).equals(coding.subList(0, Math.min(10, coding.size()))));

        tap(tabView(main, 1, R.id.type_text));
        // The intent main started is taken off the queue. It is used both to build the filter
        // activity and to route that screen's result back to main with receiveResult.
        Intent request = shadowOf(main).getNextStartedActivity();
        UserSetTypeActivity filter = Robolectric.buildActivity(UserSetTypeActivity.class, request).setup().get();
        RecyclerView mainTypes = filter.findViewById(R.id.recycler_view);
        waitUntil("the main types", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The main-type grid fills asynchronously, so the looper is idled until its four rows
            // exist.
            return mainTypes.getChildCount() == 4;
        });
        tapType(mainTypes, "艺术");
        RecyclerView subjects = filter.findViewById(R.id.recycler_subject);
        waitUntil("the subjects", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return subjects.getChildCount() == 4; // 全部 and the three art subjects
        });
        tapType(subjects, "舞蹈");
        tap(filter.findViewById(R.id.bottom_text));
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Hands the filter's result intent to main as if the filter screen had finished, so main
        // reacts to the chosen subject.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        List<String> dance = lessonsOnServer("maintype", "3", "subtype", "33");
        waitUntil("the dance lessons", () -> lessons(main).equals(dance));
        // After the list first matches, one more second is idled and the list is checked again.
        // This catches a second load that would show the dance lessons twice.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("shown once", dance, lessons(main));
        // Choosing an art subject also moves the tab selection to the art tab at index 3.
        assertEquals(3, tabs.getSelectedTabPosition());
    }
}
