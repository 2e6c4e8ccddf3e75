/*
 * Fetches the share URL of the student resource library and hands the raw reply to a
 * CatalogCallback. submit() sends a GET for user/GetStudentSourceShareUrl with the current school
 * id from StoreUtils.getSchoolId. When the reply has success true and code 200, the whole JSON
 * string goes to callback.oneIntOneString together with the type given at construction. Failure
 * replies are dropped silently, while network and parse errors appear as toasts.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资源库分享的url
 */

public class StudentShareUrlTask implements DialogInterface.OnCancelListener {

    private final String TAG = StudentShareUrlTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private CatalogCallback callback;
    /**
     * Never sent to the server. It only comes back as the first argument of the callback.
     */
    private int type;

    public StudentShareUrlTask(Context context, CatalogCallback callback, int type) {
        this.context = context;
        this.callback = callback;
        this.type = type;
    }

    public void submit() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "user");
        params.put("a", "GetStudentSourceShareUrl");
        params.put("rid", String.valueOf(StoreUtils.getSchoolId(context)));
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
                        // Context is cast to Activity for the finishing check, so an Activity must
                        // be passed in.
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
                            boolean success = jsonObject.getBoolean("success");
                            // A false success flag or a code other than 200 returns with no toast
                            // and no callback, so the caller never hears back.
                            if (!success || jsonObject.getInt("code") != 200) {
                                return;
                            }
                            Log.i("trh", "测试okhttp在别人的程序里能否执行onResponse: " + result);
                            // The callback receives the entire response text, not an extracted
                            // URL; reading the URL out is left to the receiver.
                            callback.oneIntOneString(type, result);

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
