/*
 * Requests one class's record by class id, asking for the first page of a single item, and passes
 * the first parsed ClassInfo to a ClassInfoListener together with the caller's index. load sends a
 * tagged GET. The callback drops replies once the hosting Activity is finishing, then parses the
 * list using the returned image prefix. Server, JSON and transport errors are shown through
 * StoreUtils.showLoadingDialog and never reach the listener. When a dialog using this class as its
 * cancel listener is cancelled, every request in the application's request manager is cancelled.
 */
package com.norrorix.education.store.thread.request;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ClassInfoListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoLoader implements DialogInterface.OnCancelListener {
    /**
     * Static and attached to the request as its tag: the class name followed by the millisecond
     * clock at class initialisation.
     */
    public static final String TAG = ClassInfoLoader.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private int classId;
    /**
     * Filled by JsonParser.parseClasses inside the response callback. Only its first element is
     * ever delivered.
     */
    private ArrayList<ClassInfo> classInfos = new ArrayList<>();
    private ClassInfoListener listener;
    private int index;

    /**
     * 请求网络，获取数据
     *
     * @param context
     * @param listener 获取成功回调接口
     * @param index    回调索引
     * @param classId  查询ID
     */
    public ClassInfoLoader(Context context, ClassInfoListener listener, int index, int classId) {
        this.context = context;
        this.listener = listener;
        this.index = index;
        this.classId = classId;
    }

    public void load() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "ClassUser");
        params.put("a", "QueryOneClassUser");
        params.put("classid", String.valueOf(classId));
        // A page size of 1 on page 1 asks for just the first matching record.
        params.put("pagesize", String.valueOf(1));
        params.put("pageno", "1");
        HttpClient.get().url("http://edu.lessons.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (context != null) {
                    // The cast requires the context to be an Activity; any other Context throws
                    // ClassCastException here. The check drops replies that arrive after the
                    // screen has started finishing.
                    if (((Activity) context).isFinishing())
                        return;
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only success is tested here, not code. optString returns an empty string
                        // when imgprefix is absent.
                        if (obj.getBoolean("success")) {
                            String imgprefix = obj.optString("imgprefix");
                            JSONArray array = obj.getJSONArray("list");
                            JsonParser.getInstance().parseClasses(context, array, classInfos, null, imgprefix, 0);
                            // An empty list produces neither a callback nor a message, so the
                            // caller hears nothing.
                            if (classInfos.size() > 0)
                                listener.onClassInfoLoaded(index, classInfos.get(0));

                        } else {
                            String msg = obj.getString("msg");
                            StoreUtils.showLoadingDialog(context, msg);
                        }
                    } catch (JSONException e) {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The log is written before the Activity check, so the error is recorded even when
                // the screen is finishing.
                Log.d("www.lessons.example", e.toString());
                if (context != null) {
                    if (((Activity) context).isFinishing())
                        return;
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels all requests held by the application's request manager.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
