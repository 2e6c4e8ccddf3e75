/*
 * Loads the available teacher label types, then opens TeacherLabelActivity to choose from them.
 * loadLabels() sends a GET for Teacher/QueryTeacherLabel. JsonParser fills the labels field from
 * the reply's "list" array, using the teacher's image prefix. The activity is then started with
 * the teacher, the list, the teacher's current label string and the request code. The reply's
 * success and code fields are not checked.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.DialogInterface;

import com.norrorix.education.store.a.teacher.TeacherLabelActivity;
import com.norrorix.education.store.bean.LabelTypeInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询教师标签
 */
public class TeacherLabelTask implements DialogInterface.OnCancelListener {
    /**
     * Per-instance tag built from the creation time, so onCancel aborts only this task's request.
     */
    private final String TAG = TeacherLabelTask.class.getSimpleName() + System.currentTimeMillis();
    private Activity activity;
    private ArrayList<LabelTypeInfo> labels = new ArrayList<LabelTypeInfo>();
    private TeacherInfo teacher = new TeacherInfo();
    /**
     * Forwarded unchanged to TeacherLabelActivity.start.
     */
    private int requestCode;

    public TeacherLabelTask(Activity activity, TeacherInfo teacher, int requestCode) {
        this.activity = activity;
        this.teacher = teacher;
        this.requestCode = requestCode;
    }

    //加载标签
    public void loadLabels() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
        params.put("c", "Teacher");
        params.put("a", "QueryTeacherLabel");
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
                        // Once the activity is gone or finishing, errors are ignored rather than
                        // shown.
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
                            // A missing or non-array "list" yields null instead of an exception,
                            // and the parser receives that null.
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            JsonParser.getInstance().parseLabelTypes(activity, jsonArray, labels, teacher.mImgPre);
                            // teacher.mLabel is passed as the current label value alongside the
                            // fresh list. The activity starts only after parsing completes, so a
                            // JSON error shows a toast and opens nothing.
                            TeacherLabelActivity.start(activity, teacher, labels, teacher.mLabel, requestCode);
                        } catch (JSONException e) {
                            StoreUtils.showToast(activity, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(TAG);
    }
}
