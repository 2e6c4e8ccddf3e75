/*
 * Fetches a teacher's contact details for a given room and lesson and writes them into a
 * TeacherInfo supplied by the caller. queryContact() sends a GET for User/QueryTeacherContactInfo.
 * JsonParser.parseTeacherUser then receives the whole reply object, the teacher and the extra
 * value. Afterwards callback.twoIntFilter is called with the two filter values fixed at
 * construction. Cancelling the attached dialog cancels only this instance's request.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取老师联系方式
 */

public class TeacherContactInfoTask implements DialogInterface.OnCancelListener {
    private final String TAG = TeacherContactInfoTask.class.getSimpleName() + System.currentTimeMillis();
    private FilterListener callback;
    private Context context;
    private int filterFirst;
    private int filterSecond;
    /**
     * Handed straight to parseTeacherUser; this class reads it nowhere else.
     */
    private int extra;

    private int roomId;
    private int lessonId;

    /**
     * The argument order is lessonId then roomId, the reverse of how the fields are declared and
     * sent, so callers must pass them in this order.
     */
    public TeacherContactInfoTask(Context context, FilterListener callback, int lessonId, int roomId, int firstFilter, int secondFilter, int extra) {
        this.context = context;
        this.callback = callback;
        this.lessonId = lessonId;
        this.roomId = roomId;

        this.filterFirst = firstFilter;
        this.filterSecond = secondFilter;
        this.extra = extra;
        Log.i("trhQueryTeacherContactInfo", "QueryTeacherContactInfoThread: ");
    }

    /**
     * The teacher object is filled in place. It is complete only when the callback fires, after
     * this method has already returned.
     */
    public void queryContact(final TeacherInfo teacher) {
        Log.i("trhQueryTeacherContactInfo","start:获取是否是试听课的课程 ");
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "User");
        params.put("a", "QueryTeacherContactInfo");
        params.put("rid", String.valueOf(roomId));
        params.put("lessonid", String.valueOf(lessonId));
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
                        // Context is cast to Activity here, so the task must be created with an
                        // Activity.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        StoreUtils.showToast(context, e.toString());
                    }

                    public void handleResponse(String result) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // No success or code check is made, so the parser also sees error
                            // replies. The callback fires whenever the reply is valid JSON and
                            // parsing raises no JSONException.
                            JsonParser.getInstance().parseTeacherUser(context, jsonObject, teacher, extra);
                            callback.twoIntFilter(filterFirst, filterSecond);
                        } catch (JSONException e) {
                            StoreUtils.showToast(context, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(TAG);
    }
}
