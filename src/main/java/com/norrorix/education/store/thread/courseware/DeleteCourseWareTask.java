/*
 * Detaches a courseware item from one timetable entry on the server and reports the affected
 * position back. It mirrors the add request but sends the courseware id without its name. submit
 * collects the ids from TimeTableInfo and WareInfo and posts them asynchronously. While the
 * Activity context is not finishing, the HttpCallback calls performAction(position) on success
 * when a listener exists, or else shows the server's message or the exception text.
 */
package com.norrorix.education.store.thread.courseware;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className：DeleteCourseWareTask
 * @describe：删除课堂课件
 */
public class DeleteCourseWareTask implements DialogInterface.OnCancelListener{
    public  final static String REQUEST_TAG = DeleteCourseWareTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CodeListener callback;

    private TimeTableInfo timeTableInfo=new TimeTableInfo();
    private WareInfo courseWare = new WareInfo();

    /**
     * Only used for the callback, e.g. a task built with position 3 calls performAction(3) after a
     * successful delete.
     */
    private int position;

    public DeleteCourseWareTask(Context context, TimeTableInfo timeTableInfo, CodeListener callback, WareInfo courseWare, int position){
        this.context=context;
        this.callback=callback;
        this.timeTableInfo=timeTableInfo;
        this.courseWare=courseWare;
        this.position=position;
    }
    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "ClassCourseWare");
        mAPIParams.put("a", "DeleteClassCourseWare");
        mAPIParams.put("rid", String.valueOf(timeTableInfo.mRid));
        mAPIParams.put("classid", String.valueOf(timeTableInfo.mClassId));
        mAPIParams.put("lessonid", String.valueOf(timeTableInfo.mLessonId));
        mAPIParams.put("classcatalogid", String.valueOf(timeTableInfo.mClasscatalogId));
        // Only the id identifies the courseware here; warename is not sent.
        mAPIParams.put("coursewareid", String.valueOf(courseWare.wareid));

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                // A response for a finishing Activity is ignored, so neither the listener nor a
                // dialog runs.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        if(callback != null){
                            callback.performAction(position);
                        }
                    } else {
                        // The server's "msg" is shown on failure; a missing "msg" throws and ends
                        // in the catch below with the exception text.
                        StoreUtils.showLoadingDialog(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Logged before the Activity check, so failures are recorded even when no dialog
                // can be shown.
                Log.d("www.app.example", e.toString());
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                StoreUtils.showLoadingDialog(context, e.toString());
            }
        });
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Calls cancelAll on the application's request manager instead of cancelling by
        // REQUEST_TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
