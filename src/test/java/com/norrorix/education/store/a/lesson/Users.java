package com.norrorix.education.store.a.lesson;

import static com.norrorix.education.store.support.Host.dialog;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.popup;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.SelectJoinOrCreateClassActivity;
import com.norrorix.education.store.a.user.UserPerfectActivity;
import com.norrorix.education.store.a.user.UserSetActivity;
import com.norrorix.education.store.fragment.LessonTypeFragment;
import com.norrorix.education.store.server.Db;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host of the lesson tests: teachers and students logged in through the app (SMS code, then the profile),
 * data other jobs make (through the stand-in's actions), and a user's hands on lists, pickers and star bars.
 */
public final class Users {
    private Users() {
    }

    /**
     * A first login by SMS code on a new main screen, then the profile: a teacher (identity 1) with the first
     * teaching type, who gets his own school with a lesson of that type; or a student. Returns the main screen.
     */
    public static MainActivity login(String phone, String name, boolean teacher) throws IOException {
        StoreServer server = Host.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        type(main.findViewById(R.id.phone_edit), phone);
        tap(main.findViewById(R.id.getsms_view));
        waitUntil("the SMS", () -> server.lastSms(phone) != null);
        type(main.findViewById(R.id.sms_edit), server.lastSms(phone));
        tap(main.findViewById(R.id.action_text));
        waitUntil("the login", () -> shadowOf(main).peekNextStartedActivity() != null);

        UserPerfectActivity perfect = next(main, UserPerfectActivity.class);
        tap(perfect.findViewById(R.id.name_view));
        Dialog nameDialog = dialog();
        type(nameDialog.findViewById(R.id.name_edit), name);
        tap(nameDialog.findViewById(R.id.sure_btn));
        tap(perfect.findViewById(R.id.identity_view));
        View identities = popup();
        ((WheelView) identities.findViewById(R.id.wv_birth_year)).setCurrentItem(teacher ? 1 : 0);
        tap(identities.findViewById(R.id.btn_sure));
        if (teacher) {
            tap(perfect.findViewById(R.id.teachtype_view));
            View types = popup();
            waitUntil("the teaching types", () -> hasItems(types.findViewById(R.id.wv_birth_month)));
            tap(types.findViewById(R.id.btn_sure));
            tap(perfect.findViewById(R.id.lessonname_view));
            Dialog lessonsDialog = dialog();
            type(lessonsDialog.findViewById(R.id.name_edit), "语文");
            tap(lessonsDialog.findViewById(R.id.sure_btn));
        } else {
            tap(perfect.findViewById(R.id.sex_view));
            tap(popup().findViewById(R.id.btn_sure));
            tap(perfect.findViewById(R.id.password_view));
            Dialog passwordDialog = dialog();
            type(passwordDialog.findViewById(R.id.name_edit), "abc123");
            tap(passwordDialog.findViewById(R.id.sure_btn));
            File avatar = new File(perfect.getCacheDir(), "avatar.png");
            try (FileOutputStream out = new FileOutputStream(avatar)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            perfect.setAvatarFile(avatar);
        }
        tap(perfect.findViewById(R.id.operate_view));
        waitUntil("the profile saved", perfect::isFinishing);
        Map<String, Object> user = find("users", "bindmobile", phone);
        if (teacher) { // a new teacher is welcomed on a screen that offers a quick class
            assertEquals(SelectJoinOrCreateClassActivity.class.getName(),
                    shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
            waitUntil("the teacher's school", () -> find("rooms", "ownerid", user.get("id")) != null);
            // the lesson of his teaching type follows the teacher details, after the screen closed
            waitUntil("the teacher's first lesson", () -> find("lessons", "teacheruserid", user.get("id")) != null);
            assertEquals("the teacher's details", URLEncoder.encode("语文", "UTF-8"), find("teachers", "userid", user.get("id")).get("lessonlist"));
        }
        return main;
    }

    /** The teacher's lesson list, reached from the school tab. */
    public static LessonManagerActivity lessons(MainActivity main) {
        tap(main.findViewById(R.id.teacher_view));
        waitUntil("the teacher's school", () -> ((TextView) main.findViewById(R.id.schoolname_text)).getText().length() > 0);
        tap(main.findViewById(R.id.lessons_view));
        return next(main, LessonManagerActivity.class);
    }

    /**
     * Data another job makes, made through the stand-in's own action as that user (id) would send it:
     * c, a, then name/value pairs. Returns the answer.
     */
    public static String call(Object uid, String c, String a, String... nameValues) throws IOException {
        StringBuilder body = new StringBuilder("c=" + c + "&a=" + a + "&id=" + uid);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            body.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(Host.server().url() + "/indexapp.php").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"code\":200") || !answer.startsWith("{"));
            return answer;
        }
    }

    /** A returning user (profile done) logs in again by SMS code on a screen with the login form. */
    public static void loginAgain(Activity screen, String phone) {
        StoreServer server = Host.server();
        String last = server.lastSms(phone);
        type(screen.findViewById(R.id.phone_edit), phone);
        tap(screen.findViewById(R.id.getsms_view));
        waitUntil("the SMS", () -> server.lastSms(phone) != null && !server.lastSms(phone).equals(last));
        type(screen.findViewById(R.id.sms_edit), server.lastSms(phone));
        tap(screen.findViewById(R.id.action_text));
        waitUntil("logged in", () -> StoreUtils.isLoggedIn(screen));
    }

    /** A lesson of the teacher's own school, as the new-lesson screen sends it; returns its row. */
    public static Map<String, Object> addLesson(String teacherPhone, String name) throws Exception {
        Object teacher = user(teacherPhone).get("id");
        Object rid = find("rooms", "ownerid", teacher).get("id");
        String answer = call(teacher, "Lesson", "AddLesson", "rid", String.valueOf(rid), "lessonname", name,
                "maintype", "3", "subtype", "31", "thirdtype", "0", "typename", "艺术/钢琴", "introduce", "");
        return find("lessons", "id", new JSONObject(answer).getInt("id"));
    }

    /** A class of the lesson as the new-class screen sends it (names URL-encoded, dates "yyyy-MM-dd"). */
    public static Map<String, Object> addClass(Object lessonId, String mode, int modeId, String name, int demo,
                                               String price, String startDate, String cycle) throws Exception {
        Map<String, Object> lesson = find("lessons", "id", lessonId);
        String answer = call(lesson.get("teacheruserid"), "Lesson", "AddClass", "lessonid", String.valueOf(lessonId),
                "classname", URLEncoder.encode(name, "UTF-8"), "classmode", String.valueOf(modeId),
                "classmodename", URLEncoder.encode(mode, "UTF-8"), "democlass", String.valueOf(demo),
                "unitprice", "120", "actualprice", price, "totalprice", price, "discount", "0", "totalnumber", "5", "classcycle", cycle,
                "startdate", startDate, "starttime", "10:00", "endtime", "11:00");
        return find("classes", "id", new JSONObject(answer).getInt("id"));
    }

    /** The view of the main screen's tab (a fragment of that type), once shown. */
    public static View tab(MainActivity main, Class<? extends Fragment> type) {
        View[] found = new View[1];
        waitUntil("the tab " + type.getSimpleName(), () -> (found[0] = tab(main.getSupportFragmentManager(), type)) != null);
        return found[0];
    }

    private static View tab(FragmentManager fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments.getFragments()) {
            View inner = f.isAdded() ? tab(f.getChildFragmentManager(), type) : null;
            if (type.isInstance(f) && f.getView() != null || inner != null) {
                return inner != null ? inner : f.getView();
            }
        }
        return null;
    }

    /** A lesson's page, opened from the lesson-types tab. */
    public static LessonDetailsActivity openLesson(MainActivity main, String lessonName) {
        tap(main.findViewById(R.id.type_view));
        RecyclerView lessons = tab(main, LessonTypeFragment.class).findViewById(R.id.recycler_view);
        tap(row(lessons, lessonName).findViewById(R.id.item_view));
        return next(main, LessonDetailsActivity.class);
    }

    /** The user's row in the server's store. */
    public static Map<String, Object> user(String phone) {
        return find("users", "bindmobile", phone);
    }

    /** A row of the server's store (read while no request changes it), or null. */
    public static Map<String, Object> find(String table, String field, Object value) {
        Db db = Host.server().db;
        synchronized (db) {
            return db.find(table, field, value);
        }
    }

    /** The wheel shows items (its types have come). */
    public static boolean hasItems(View wheel) {
        try {
            java.lang.reflect.Field adapter = WheelView.class.getDeclaredField("viewAdapter");
            adapter.setAccessible(true);
            return adapter.get(wheel) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs out on the settings screen. */
    public static void logout() {
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        tap(set.findViewById(R.id.exit_text));
    }

    /** Static state the app keeps between screens that must not carry over from another test's application. */
    public static void reset() {
        Host.resetApp();
    }

    /** Waits for the in-window toast (or any text) to show on the screen. */
    public static void shows(Activity screen, String text) {
        waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // an earlier toast may still be showing
            return text(screen.getWindow().getDecorView(), text) != null;
        });
    }

    /** A finger drags the picker by that many rows (down the list for more than 0); it stops at the list's ends. */
    public static void scroll(View picker, int rows) {
        float row = Math.max(1f, picker.getHeight() / 5f), y = -rows * row;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Back from the child screen: the screen under it shows again (paused while covered, resumed). */
    public static void back(Activity child, Activity under) {
        child.onBackPressed();
        assertTrue(child.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        ShadowLooper.idleMainLooper();
    }

    /** The child screen has finished: its result goes back to the screen that started it for one. */
    public static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The first visible view under root (a screen, a list row) that shows the text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (of a list on the screen or in the view) that shows the text, once it is shown. */
    public static View row(View root, String text) {
        View[] row = new View[1];
        waitUntil("a row showing " + text, () -> (row[0] = findRow(root, text)) != null);
        return row[0];
    }

    private static View findRow(View root, String text) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findRow(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drags the list up (towards its end) and lets go. */
    public static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 600, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger touches the view at x (from its left edge), e.g. a star of a star bar. */
    public static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
