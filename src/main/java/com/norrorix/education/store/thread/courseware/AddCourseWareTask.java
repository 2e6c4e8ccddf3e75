/*
 * Attaches a courseware item to one timetable entry on the server and tells the caller which
 * position to update. The constructor stores the TimeTableInfo, which supplies the rid, class,
 * lesson and catalog ids, and the WareInfo, which supplies the courseware id and name. submit
 * posts them asynchronously. The HttpCallback acts only while the Activity context is not
 * finishing: success calls performAction(position) if a listener was given, failure shows the
 * server's "msg", and parse or network errors show the exception text.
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
 * @className：AddCourseWareTask
 * @describe：添加课堂课件
 */
public class AddCourseWareTask implements DialogInterface.OnCancelListener{
    public  final static String REQUEST_TAG = AddCourseWareTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CodeListener callback;

    private TimeTableInfo timeTableInfo=new TimeTableInfo();
    private WareInfo courseWare = new WareInfo();

    /**
     * Not sent to the server; it is only handed back through performAction.
     */
    private int position;

    public AddCourseWareTask(Context context, TimeTableInfo timeTableInfo, CodeListener callback, WareInfo courseWare, int position){
        this.context=context;
        this.callback=callback;
        this.timeTableInfo=timeTableInfo;
        this.courseWare=courseWare;
        this.position=position;
    }
    public void submit(){
        HashMap<String, String> mAPIParams = StoreUtils.buildBaseParams(context);
        mAPIParams.put("c", "ClassCourseWare");
        mAPIParams.put("a", "AddClassCourseWare");
        mAPIParams.put("rid", String.valueOf(timeTableInfo.mRid));
        mAPIParams.put("classid", String.valueOf(timeTableInfo.mClassId));
        mAPIParams.put("lessonid", String.valueOf(timeTableInfo.mLessonId));
        mAPIParams.put("classcatalogid", String.valueOf(timeTableInfo.mClasscatalogId));
        mAPIParams.put("coursewareid", String.valueOf(courseWare.wareid));
        // Unlike the delete request, the add request also carries the courseware name.
        mAPIParams.put("coursewarename", String.valueOf(courseWare.warename));

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(mAPIParams).tag(REQUEST_TAG).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object obj) {
                this.handleResponse((String) obj);
            }

            public void handleResponse(String result) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    // Parsed whole, so any text before the JSON object leads to the catch and its
                    // exception dialog.
                    JSONObject response = new JSONObject(result);
                    boolean flag = response.getBoolean("success");
                    if (flag) {
                        // The listener may be null; the request is still sent, and a success then
                        // does nothing.
                        if(callback != null){
                            callback.performAction(position);
                        }
                    } else {
                        StoreUtils.showLoadingDialog(context, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Errors are logged before the Activity check, so they are recorded even for a
                // closing screen.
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
        // Calls cancelAll on the application's request manager; REQUEST_TAG is not passed.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
