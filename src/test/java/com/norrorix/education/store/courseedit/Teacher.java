/*
 * Builds test users on the StoreServer from Host.server() by posting the same form requests the
 * app's screens post, and can then log one in through the app's MainActivity. make and student
 * both go through user, which asks for an SMS code, logs in by mobile with the code the server
 * recorded, and then sets the name, hashed password and identity. make then adds a school and a
 * lesson under the returned uid. Every request runs through call, and files go through upload. A
 * Teacher works on the phone only after login(), which sets main, while the server helpers need
 * only uid and rid.
 */
package com.norrorix.education.store.courseedit;

import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.type;
import static com.norrorix.education.store.support.Host.waitUntil;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.server.StoreServer;
import com.norrorix.education.store.support.Host;
import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.StoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * A teacher with a school and a lesson, made through the stand-in's own actions as the sign-up (UserInfoUpdater
 * sends the password's MD5) and the new-lesson screens send them, then logged in through the app's password login.
 */
public final class Teacher {
    /**
     * Counter shared by every user made in the JVM and seeded from the clock, so runs start at
     * different values. Each user() call takes one value and advances it, so users made in one run
     * get distinct phones for up to 10000 calls.
     */
    private static int next = (int) (System.nanoTime() % 1000);

    public final String phone;
    public final String uid;
    /**
     * School id returned by AddRoomInfo; 0 for a student, who has no school.
     */
    public final int rid;
    /**
     * Filled in the constructor with the lesson made in make, so it can be handed straight to
     * CourseWareManageActivity.start. For a student its id is 0 and its name is empty.
     */
    public final LessonInfo lesson = new LessonInfo();
    /** The main screen the user logged in on. */
    public MainActivity main;

    private Teacher(String phone, String uid, int rid, int lessonId, String lessonName) {
        this.phone = phone;
        this.uid = uid;
        this.rid = rid;
        lesson.mLessonId = lessonId;
        lesson.mSchoolId = rid;
        lesson.mLessonName = lessonName;
        lesson.mTeacherUserId = uid;
    }

    /** A new teacher (own school, one lesson), not logged in on the phone. */
    public static Teacher make(String name) throws Exception {
        // user[0] is the phone and user[1] the uid, and the uid is the id sent with every later
        // request.
        String[] user = user(name, "1");
        // AddRoomInfo answers with a list whose first entry carries the new school's rid.
        int rid = call("c", "Room", "a", "AddRoomInfo", "id", user[1], "roomname", name + "的学校")
                .getJSONArray("list").getJSONObject(0).getInt("rid");
        // The lesson is added to that school under the user's id, and the answer's id becomes
        // lesson.mLessonId.
        int lessonId = call("c", "Lesson", "a", "AddLesson", "id", user[1], "rid", String.valueOf(rid), "lessonname", "钢琴入门")
                .getInt("id");
        return new Teacher(user[0], user[1], rid, lessonId, "钢琴入门");
    }

    /** A new student (identity 2, no school), not logged in on the phone. */
    public static Teacher student(String name) throws Exception {
        String[] user = user(name, "2");
        // No school or lesson is made, so rid and the lesson id stay 0 and the lesson name is
        // empty.
        return new Teacher(user[0], user[1], 0, 0, "");
    }

    /** A user signed up by SMS with a name, a password and an identity: {phone, uid}. */
    private static String[] user(String name, String identity) throws Exception {
        StoreServer server = Host.server();
        // Example: with next at 42, the suffix is "0042" and the phone is "13900000042".
        String phone = "1390000" + String.format("%04d", next++ % 10000);
        // The SMS has to be sent first, because the code for loginByMobile is read back from the
        // server with lastSms.
        call("c", "sendMessage", "a", "sendSms", "mobile", phone);
        String uid = call("c", "User", "a", "loginByMobile", "mobile", phone, "code", server.lastSms(phone)).getString("id");
        // The password goes out as the lower-case MD5 hex of abc123, while login() types abc123
        // itself, so the login only succeeds if the app hashes it the same way.
        call("c", "User", "a", "updateuser", "id", uid, "uname", name, "password", Md5Util.md5HexOfString("abc123").toLowerCase(),
                "identity", identity);
        return new String[]{phone, uid};
    }

    /** Logs this user in on the phone by password, from the main screen's login tab. */
    public Teacher login() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Without this, a user left logged in by an earlier login() would stay logged in, and the
        // wait at the end would time out on the wrong uid.
        if (StoreUtils.isLoggedIn(app)) {
            // another user of the same phone logs out first, as the settings screen does
            StoreUtils.logout(app, new android.os.Handler(android.os.Looper.getMainLooper()), 0);
        }
        // A fresh MainActivity is built and taken through setup, so its views exist before the
        // taps.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.login_view));
        // After type_text is tapped, sms_edit takes the password rather than a code.
        tap(main.findViewById(R.id.type_text));
        type(main.findViewById(R.id.phone_edit), phone);
        type(main.findViewById(R.id.sms_edit), "abc123");
        tap(main.findViewById(R.id.action_text));
        // Returns only once StoreUtils reports this user's uid, so main can then open screens that
        // need a session.
        waitUntil("the login", () -> uid.equals(StoreUtils.getLoginUid(main)));
        return this;
    }

    /** Another lesson of this teacher's school (the new-lesson screen's request); its id. */
    public int addLesson(String name) throws Exception {
        // Same request as in make, in school rid; lesson is not changed, so the caller has to keep
        // the returned id.
        return call("c", "Lesson", "a", "AddLesson", "id", uid, "rid", String.valueOf(rid), "lessonname", name).getInt("id");
    }

    /** A courseware of the lesson (the manage screen's request), with its first empty page; its id. */
    public int addWare(int lessonId, String name) throws Exception {
        // The answer's coursewareid is the new courseware's id; lessonId may be any lesson, not
        // only this.lesson.
        return call("c", "CourseWare", "a", "AddCourseWare", "id", uid, "lessonid", String.valueOf(lessonId),
                "coursewarename", name).getInt("coursewareid");
    }

    /** A file sent to the stand-in's Upload/UploadFile as the app's upload helpers send it; the stored path. */
    public static String upload(String fileName, byte[] data) throws Exception {
        // Two form parts: the file name as plain text, and the bytes as application/octet-stream
        // under that same name.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("filename", fileName)
                .addFormDataPart("file", fileName, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), data)).build();
        // The request runs synchronously on the calling thread, and the whole response body is
        // read as a string.
        String answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(Host.server().url() + "/indexapp.php?c=Upload&a=UploadFile").post(body).build()).execute().body().string();
        // The stored path comes back under image, and tests look it up by that key in
        // server.db.uploads.
        return new JSONObject(answer).getString("image");
    }

    /** A POST of form fields to the stand-in, as the other screens send them; the JSON answer. */
    public static JSONObject call(String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are key, value pairs; with an odd count the last key is dropped, since the
        // loop needs i + 1 in range. For example, ("c","User","a","x") builds c=User&a=x.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Only values are URL-encoded as UTF-8; keys go in as given.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Every request goes to the same /indexapp.php, and the c and a fields in the body pick
        // the action.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().url() + "/indexapp.php").openConnection();
        // Setting output on makes the connection send its body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a failed request fails the test with an
        // IOException instead of an error body being parsed.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        // The answer must be a JSON object, or JSONObject throws.
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
