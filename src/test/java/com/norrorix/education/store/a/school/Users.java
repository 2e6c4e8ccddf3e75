/*
 * Builds the data a school test needs by posting the same form requests the app's screens send,
 * then drives and reads those screens. call is the one route to the server: every data helper goes
 * through it, and it fails the test on any answer whose code is not 200. The data helpers build on
 * each other: register, then teacher, which opens a school, then school, lessonClass, signUp,
 * homework and answer. login, schoolTab and settle bring up the app and wait for its requests and
 * main looper. toast, rows, row, withText and tapText read what is on screen.
 */
package com.norrorix.education.store.a.school;

import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.StoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The school area's tests' helper. Its teachers and students are made on the back-end stand-in by
 * the requests the app's own screens send (sign-up, first profile, lesson and class forms, order,
 * homework), then logged in through the app's password path; and it reads the screens as a user
 * does (toasts, list rows, texts to tap).
 */
public final class Users {
    /**
     * The one password of every user made here; register stores its lowercase MD5 hex, and login
     * types it in plain.
     */
    public static final String PASSWORD = "abc123";
    /**
     * Unseeded, so phone numbers differ from run to run; two users in one run can draw the same
     * number, though rarely.
     */
    private static final Random RANDOM = new Random();

    private Users() {
    }

    /** The app's user singletons are bound to the last test's application. */
    public static void reset() {
        Host.resetApp();
    }

    /** The text of the app's in-window toast (StoreUtils.showToast) showing on the screen, or null. */
    public static String toast(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Walks from the last child down, so the toast added last, on top, is found first.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            TextView text = content.getChildAt(i).findViewById(R.id.msg_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** A new user (identity 1 a teacher, 2 a student) with a name and password; returns his id. */
    public static String register(StoreServer server, String name, int identity) throws Exception {
        // 139 plus eight digits: nextInt(89999999) gives 0 to 89999998, so the tail runs from
        // 10000000 to 99999998.
        String phone = "139" + (10000000 + RANDOM.nextInt(89999999));
        // The SMS code is requested, read back from the server and used to log in by mobile, which
        // makes the account; that answer carries the new id.
        call(server, "", "c", "sendMessage", "a", "sendSms", "mobile", phone);
        JSONObject user = call(server, "", "c", "User", "a", "loginByMobile", "mobile", phone, "code", server.lastSms(phone));
        String id = user.getString("id");
        // The password goes as lowercase MD5 hex, matching what login later types in plain.
        call(server, id, "c", "User", "a", "updateuser", "uname", name, "sex", "男", "wx", "",
                "password", Md5Util.md5HexOfString(PASSWORD).toLowerCase(), "headimg", "", "identity", String.valueOf(identity));
        return id;
    }

    /** A teacher whose first profile, sent as PerfectTeacherInfoAndCreateSchoolActivity sends it, opened his school. */
    public static String teacher(StoreServer server, String name) throws Exception {
        String id = register(server, name, 1);
        // A JSON array of one text item: 13 repeats of a five-character phrase, 65 characters.
        String introduce = new JSONArray().put(new JSONObject().put("isImage", false).put("text", "认真负责，".repeat(13))).toString();
        // Sent with rid 0, since no school exists yet. call URL-encodes every value again, so the
        // enc'd fields arrive encoded once after the form is decoded.
        call(server, id, "c", "Teacher", "a", "UpdateRoomTeacherOwnerInfo", "rid", "0", "sex", "女", "teachername", name,
                "realname", name, "faceimg", "", "introduce", enc(introduce), "maintype", "1", "subtype", "12",
                "typename", "学科辅导/数学", "area", enc("北京市-北京市"), "teacherage", "2010-09-01", "lessonlist", enc("数学"),
                "wx", "wx" + id, "education", enc("本科"), "graduateschool", enc("师范大学"), "undergraduateschool", "");
        return id;
    }

    /** The text URL-encoded, as the app's UrlCodec sends names and texts. */
    public static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** The school the teacher opened. */
    public static String school(StoreServer server, String teacherId) {
        // Uses the rooms row directly, so a teacher without a school makes this throw if find
        // returns null.
        return String.valueOf(server.db.find("rooms", "ownerid", teacherId).get("id"));
    }

    /**
     * A lesson of the teacher's school with one class of 4 weekly sessions from the day at the times
     * (HH:mm), made as the lesson and class forms send them; returns the class id.
     */
    public static String lessonClass(StoreServer server, String teacherId, String lessonName, int demoClass,
                                     LocalDate start, String startTime, String endTime) throws Exception {
        String rid = school(server, teacherId);
        // AddLesson's answer gives the lesson id that AddClass needs.
        String lessonId = String.valueOf(call(server, teacherId, "c", "Lesson", "a", "AddLesson", "rid", rid, "lessonname", lessonName,
                "introduce", "", "teacheruserid", teacherId, "faceimg", "", "maintype", "1", "subtype", "12", "thirdtype", "0",
                "typename", "数学").get("id"));
        // classperiod 7 with totalnumber 4: a start on day 1 gives enddate day 22, with sessions
        // on days 1, 8, 15 and 22.
        return String.valueOf(call(server, teacherId, "c", "Lesson", "a", "AddClass", "rid", rid, "lessonid", lessonId,
                "classname", enc(lessonName + "班"), "introduce", "", "democlass", String.valueOf(demoClass),
                "classmode", "1", "classmodename", enc("一对一"), "unitprice", "0",
                "classperiod", "7", "classperiodname", "", "startdate", start.toString(), "enddate", start.plusWeeks(3).toString(),
                "starttime", startTime, "endtime", endTime, "totalnumber", "4", "totalprice", "0", "actualprice", "0", "discount", "0").get("id"));
    }

    /** The student signs up for the (free) class as the order screen sends it, from its first session. */
    public static void signUp(StoreServer server, String studentId, String classId, String studentName) throws Exception {
        // The class's lessonid, rid, dates and times are read back from the server's classes
        // table.
        Map<String, Object> cls = server.db.find("classes", "id", classId);
        // Seconds are appended, so a start time of 09:00 goes as "<startdate> 09:00:00"; the end
        // pairs enddate with the end time.
        call(server, studentId, "c", "Unipay", "a", "OrderClass", "lessonid", String.valueOf(cls.get("lessonid")),
                "username", enc(studentName), "classid", classId, "rid", String.valueOf(cls.get("rid")),
                "planstarttime", cls.get("startdate") + " " + cls.get("starttime") + ":00",
                "planendtime", cls.get("enddate") + " " + cls.get("endtime") + ":00");
    }

    /** A homework of one text item for the class, as the teacher's wizard sends it; returns its id. */
    public static String homework(StoreServer server, String teacherId, String classId, String title, String question) throws Exception {
        call(server, teacherId, "c", "HomeWork", "a", "AddHomeWork", "classid", classId, "title", enc(title),
                "question", enc(item(1, question).toString()), "worklevel", "1");
        // The id comes from the last homeworks row, so this holds only while the row just added is
        // the last one.
        List<Map<String, Object>> works = server.db.table("homeworks");
        return String.valueOf(works.get(works.size() - 1).get("id"));
    }

    /** The student's answer of one text item, as EditWorkActivity sends it. */
    public static void answer(StoreServer server, String studentId, String classId, String homeworkId, String text) throws Exception {
        call(server, studentId, "c", "HomeWork", "a", "UpdateHomeWorkContent", "classid", classId, "homeworkid", homeworkId,
                "studentid", studentId, "reply", enc(item(2, text).toString()));
    }

    /** A list of one text item (StoreUtils.buildWorkItemJson): listtype 1 the teacher's, 2 the student's. */
    private static JSONArray item(int listType, String text) throws Exception {
        // The time value is fixed, so every item made here carries the same time.
        return new JSONArray().put(new JSONObject().put("time", "2024-03-01 10:00:00").put("infotype", 1)
                .put("listtype", listType).put("text", text));
    }

    /** Logs the user in by phone and password on the app's login tab; returns the main screen on the logged-in tabs. */
    public static MainActivity login(StoreServer server, String userId) {
        String phone = String.valueOf(server.db.find("users", "id", userId).get("bindmobile"));
        Application app = RuntimeEnvironment.getApplication();
        // Logs out any earlier user so the new main screen shows the login tab.
        if (StoreUtils.isLoggedIn(app)) {
            StoreUtils.logout(app, new Handler(Looper.getMainLooper()), 0); // the last user logs out
        }
        // A fresh main screen taken through its lifecycle by setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        // The login form is looked up by its fragment tag once the login tap has added it.
        View form = main.getSupportFragmentManager().findFragmentByTag("5").getView();
        tap(form.findViewById(R.id.type_text)); // log in by password
        type(form.findViewById(R.id.phone_edit), phone);
        // In password mode the password is typed into sms_edit.
        type(form.findViewById(R.id.sms_edit), PASSWORD);
        tap(form.findViewById(R.id.action_text));
        // Login counts as done when the login tab hides.
        waitUntil("the login", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE);
        return main;
    }

    /** The teacher logged in, on the school management tab with his school shown. */
    public static MainActivity schoolTab(StoreServer server, String teacherId) {
        MainActivity main = login(server, teacherId);
        tap(main.findViewById(R.id.teacher_view));
        // The school name shows once the school info has loaded; settle then lets the remaining
        // requests end.
        waitUntil("the school tab", () -> ((TextView) main.findViewById(R.id.schoolname_text)).length() > 0);
        settle();
        return main;
    }

    /** The user reads the toast until it fades (the app shows the next one only then). */
    public static void toastGone() {
        // Advances the main looper by three seconds of scheduler time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The message of the app's toast dialog (StoreUtils.showLoadingDialog) last shown. */
    public static String dialogMessage() {
        // Throws if no dialog has been shown or the latest one has no msg_text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text)).getText().toString();
    }

    /** The texts of the view with this id in the list's rows on screen (after a frame is drawn). */
    public static List<String> rows(View list, int textId) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) list;
        // Only rows laid out as children are read, so rows scrolled off screen are missing; hidden
        // texts are skipped too.
        for (int i = 0; i < group.getChildCount(); i++) {
            View text = group.getChildAt(i).findViewById(textId);
            if (text instanceof TextView && text.isShown()) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose view with this id shows the text. */
    public static View row(View list, int textId, String text) {
        // Called only for its idle, so the rows are drawn before the search.
        rows(list, textId);
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(textId);
            if (found instanceof TextView && text.contentEquals(((TextView) found).getText())) {
                return group.getChildAt(i);
            }
        }
        // The failure lists the texts that are shown, to tell a missing row from a wrong one.
        throw new AssertionError("no row " + text + " in " + rows(list, textId));
    }

    /** The view under root that shows this text, or null. */
    public static View withText(View root, String text) {
        // Depth-first, returning the first match in child order; a view that is not shown never
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text shown under root, where the user's finger lands: on it or the row around it that takes the tap. */
    public static void tapText(View root, String text) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " shown");
        }
        // Climbs to the nearest ancestor with a click listener; if none has one, the topmost view
        // takes the tap.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** A picture as the app's image picker saves it in the cache (ImageCategoryActivity.saveImage). */
    public static ImageInfo picture(Context context, String name) throws Exception {
        // Writes a short file to the cache dir and sets ImageInfo's paths as the picker would,
        // with mMd5Path on the same file.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        ImageInfo info = new ImageInfo();
        info.mFilePath = file.getPath();
        info.mFileName = name;
        info.mMd5Path = file.getPath();
        info.mFilePrefix = context.getCacheDir().getPath() + "/";
        info.mScreenWidth = 400;
        info.mScreenHigh = 300;
        return info;
    }

    /** Runs the app until no request of its is under way and nothing waits on the main looper. */
    /** The stand-in keeps an UploadFile file under files/<n>/<name>. */
    public static boolean uploaded(StoreServer server, String name) {
        // Matches the bare name or any key ending in "/" plus the name, so a file is found under
        // any folder.
        for (String key : server.db.uploads.keySet()) {
            if (key.equals(name) || key.endsWith("/" + name)) {
                return true;
            }
        }
        return false;
    }

    public static void settle() {
        // Both the app's OkHttp dispatcher and the main looper must be idle: a finished request
        // can post its result to the looper, and a looper task can start a new request.
        Dispatcher requests = MyApplication.getInstance().requestManager;
        waitUntil("the app's requests", () -> requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** One request to the stand-in as the app's HttpClient posts it (a form with c, a and the caller's id). */
    public static JSONObject call(StoreServer server, String userId, String... keyValues) throws Exception {
        // The form begins with the caller's id, empty before login, as in
        // "id=&c=sendMessage&a=sendSms&mobile=139…".
        StringBuilder form = new StringBuilder("id=").append(userId);
        // Pairs are read two at a time; an odd last key without a value is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/indexapp.php").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(body);
        }
        // A body that is not JSON throws here.
        JSONObject answer = new JSONObject(body.toString(StandardCharsets.UTF_8));
        // optInt gives 0 when code is missing, so such an answer fails too. The message takes
        // keyValues[1] and [3], the values of c and a, so callers must pass those first.
        if (answer.optInt("code") != 200) {
            throw new AssertionError(keyValues[1] + "/" + keyValues[3] + ": " + answer);
        }
        return answer;
    }
}
