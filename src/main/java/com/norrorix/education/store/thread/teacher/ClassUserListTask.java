/*
 * Loads the students of one class into a list supplied by the caller, then signals the caller.
 * loadStudents() sends the room, lesson and class ids as a single GET request. JsonParser parses
 * the reply's "list" array into the given ArrayList, using the reply's image prefix. Finally
 * callback.twoIntFilter(position, 0) is called. Cancelling the attached dialog cancels only
 * requests that carry this instance's tag.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.StudentInfo;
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

/**
 * 班级上的学生列表
 */

public class ClassUserListTask implements DialogInterface.OnCancelListener {
    /**
     * Per-instance tag built from the creation time, so cancelTag in onCancel targets this task's
     * request. Two tasks created in the same millisecond share the tag.
     */
    private final String TAG = ClassUserListTask.class.getSimpleName() + System.currentTimeMillis();
    private Activity activity;
    private FilterListener callback;
    private int roomId;
    private int lessonId;
    private int classId;
    /**
     * Passed back unchanged as the first argument of twoIntFilter, so the caller can tell which
     * item the load belongs to.
     */
    private int position;

    public ClassUserListTask(Activity activity, FilterListener callback, int roomId, int lessonId, int classId, int position) {
        this.activity = activity;
        this.callback = callback;
        this.roomId = roomId;
        this.lessonId = lessonId;
        this.classId = classId;
        this.position = position;
    }

    /**
     * The parser fills the students list in place. This method returns at once, and the list is
     * ready only when the callback fires.
     */
    public void loadStudents(final ArrayList<StudentInfo> students) {
        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
        params.put("c", "ClassUser");
        params.put("a", "QueryClassUserList");
        params.put("rid", String.valueOf(roomId));
        params.put("lessonid", String.valueOf(lessonId));
        params.put("classid", String.valueOf(classId));
        // One request covers a single page of up to 1000 rows; no further pages are ever
        // requested.
        params.put("pagesize", String.valueOf(1000));
        params.put("pageno", "1");
        HttpClient.get()
                .url("http://app-server.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        handleResponse(result);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Once the activity is gone or finishing, the error is dropped and no UI
                        // is touched.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        StoreUtils.showToast(activity, e.toString());
                    }

                    public void handleResponse(String result) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean successful = jsonObject.getBoolean("success");
                            // The callback fires with (position, 0) on every path here: a false
                            // success flag or a code other than 200, a parsed list, or a JSON
                            // error, so the caller cannot tell these apart. A network error goes
                            // to onError instead and never reaches the callback.
                            if (!successful || jsonObject.getInt("code") != 200) {
                                callback.twoIntFilter(position, 0);
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            String imgPre = jsonObject.getString("imgprefix");
                            JsonParser.getInstance().parseStudentInfos(activity, jsonArray, students, imgPre);
                            callback.twoIntFilter(position, 0);
                        } catch (JSONException e) {
                            callback.twoIntFilter(position, 0);
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(TAG);
    }
}
