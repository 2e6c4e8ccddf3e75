/*
 * Fetches the teachers of one lesson from the server and attaches the first one to the caller's
 * LessonInfo. loadTeacher posts the lesson's school id and lesson id together with the base
 * parameters. On success the response callback parses the "list" array into the teachers list,
 * copies its first entry into lessonInfo.mTeacherInfo, and reports the row position to the
 * FilterListener. As a dialog cancel listener, onCancel aborts the request through the
 * per-instance tag.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryLessonTeacherThread implements DialogInterface.OnCancelListener {

    /**
     * The class name plus the creation time in milliseconds makes this tag unique to the instance,
     * so cancelTag in onCancel aborts only this request.
     */
    private final String tag = QueryLessonTeacherThread.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The constructor replaces this default with the caller's object, so the teacher set on
     * success is visible through the caller's own reference.
     */
    private LessonInfo lessonInfo = new LessonInfo();
    /**
     * JsonParser.parseTeachers fills this list from the response, and only its first entry is
     * read.
     */
    private ArrayList<TeacherInfo> teachers = new ArrayList<>();

    private Context context;

    private FilterListener callback;

    /**
     * This value is handed back unchanged as both arguments of twoIntFilter.
     */
    private int position;

    public QueryLessonTeacherThread(Context context, FilterListener callback, LessonInfo lessonInfo, int position) {
        this.context = context;
        this.callback = callback;
        this.lessonInfo = lessonInfo;
        this.position = position;
    }

    public void loadTeacher() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Teacher");
        params.put("a", "QueryLessonTeacher");
        params.put("rid", String.valueOf(lessonInfo.mSchoolId));
        params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The context is cast to Activity, and errors are dropped once it is null or
                // finishing, so no toast appears for a closing screen.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                StoreUtils.showToast(context, e.toString());
            }

            public void handleResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    // Both success true and code 200 are required. Any other reply ends silently,
                    // with no toast and no listener call.
                    if (isSuccess && jsonObject.getInt("code") == 200) {
                        // getString and getJSONArray throw when the key is missing, so an
                        // incomplete reply ends in the catch block as a toast.
                        String imgPrefix = jsonObject.getString("imgprefix");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        JsonParser.getInstance().parseTeachers(context, jsonArray, teachers, imgPrefix, 1);
                        // An empty list leaves the lesson's existing teacher in place, but the
                        // listener is still notified.
                        if (!teachers.isEmpty()) {
                            lessonInfo.mTeacherInfo = teachers.get(0);
                        }
                        callback.twoIntFilter(position, position);
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(context, e.toString());
                }
            }

            @Override
            public void onResponse(Object response) {
                // The client delivers the body as an Object, which is cast to String before
                // parsing.
                handleResponse((String)response);
            }


        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(tag);
    }
}
