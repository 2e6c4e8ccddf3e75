/*
 * Sends one student class-history record to the server. The constructor captures the timetable
 * entry, a type code and the remaining time. submit() turns them into a GET request whose c and a
 * values select ClassHistory/AddClassStudentHistory, added on top of the base parameters from
 * StoreUtils.buildBaseParams. The response is received but nothing is done with it, so the caller
 * gets no success or failure signal. As a dialog cancel listener it cancels every request held by
 * the application's requestManager, not only this one.
 */
package com.norrorix.education.store.thread.history;

import okhttp3.Call;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.DeviceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

/**
 * 学生上课记录接口
 */
public class StudentClassHistoryTask implements DialogInterface.OnCancelListener {
    /**
     * Static, so the timestamp is taken once when the class loads and every instance of this task
     * shares the same tag.
     */
    public static final String TAG = StudentClassHistoryTask.class.getSimpleName() + System.currentTimeMillis();
    private TimeTableInfo timeTableInfo = new TimeTableInfo();
    private Context context;
    private int remainingTime;
    private int type;

    public StudentClassHistoryTask(Context context, TimeTableInfo timeTableInfo, int type, int remainingTime) {
        this.context = context;
        this.timeTableInfo = timeTableInfo;
        this.type = type;
        this.remainingTime = remainingTime;
    }

    public void submit() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "ClassHistory");
        params.put("a", "AddClassStudentHistory");
        // Each TimeTableInfo field is turned into a string with String.valueOf, so timeTableInfo
        // must be non-null before submit() runs.
        params.put("rid", String.valueOf(timeTableInfo.mRid));
        params.put("lessonid", String.valueOf(timeTableInfo.mLessonId));
        params.put("classid", String.valueOf(timeTableInfo.mClassId));
        params.put("catalog_index", String.valueOf(timeTableInfo.mCatalog_Index));
        params.put("remainingtime", String.valueOf(remainingTime));
        // The platform value joins a fixed label, two spaces and the device model reported by
        // DeviceUtils.getModel().
        params.put("platform", "Android_1.9.1  " + DeviceUtils.getModel());
        Log.d("www.app-server.example", "Android_1.9.1  " + DeviceUtils.getModel());
        params.put("type", String.valueOf(type));
        params.put("catalogid", String.valueOf(timeTableInfo.mClasscatalogId));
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
                    }

                    public void handleResponse(String result) {

                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
