/*
 * Sends a new name for one class id to the server and shows the server's message to the user
 * whatever the outcome. update adds the id and the name to the base parameters and sends a tagged
 * GET. Replies that arrive after the hosting Activity starts finishing are ignored. Success
 * replies, failure replies, JSON errors and transport errors are all shown through
 * StoreUtils.showLoadingDialog, so no result is passed back to the caller in code.
 */
package com.norrorix.education.store.thread.request;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassNameUpdater implements DialogInterface.OnCancelListener {
    /**
     * Static request tag: the class name followed by the millisecond clock at class
     * initialisation, shared by every instance.
     */
    public static final String TAG = ClassNameUpdater.class.getSimpleName() + System.currentTimeMillis();
    /**
     * The default empty string is replaced by the constructor argument and sent under the username
     * key.
     */
    private String className = "";
    private int classId;
    private Context context;

    public ClassNameUpdater(Context context, String className, int classId) {
        this.context = context;
        this.className = className;
        this.classId = classId;
    }

    public void update() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "ClassUser");
        params.put("a", "UpdateOneClassUserInfo");
        params.put("classid", String.valueOf(classId));
        params.put("username", className);
        HttpClient.get().url("http://edu.lessons.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (context != null) {
                    // The cast requires the context to be an Activity, or it throws
                    // ClassCastException.
                    if (((Activity) context).isFinishing())
                        return;
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Both branches read msg, so a reply without msg throws JSONException, and
                        // the exception text is shown in its place.
                        if (obj.getBoolean("success")) {
                            String msg = obj.getString("msg");
                            StoreUtils.showLoadingDialog(context, msg);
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
                // Logged before the finishing check, so the error is recorded even when nothing is
                // shown.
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
        // Cancels every request in the application's request manager, not only the update.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
