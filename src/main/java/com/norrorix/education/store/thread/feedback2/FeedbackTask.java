/*
 * Posts user feedback text and reports the outcome through a LoginCallback. The constructor calls
 * submit, so creating the object sends the request at once and each instance makes exactly one
 * request. A reply counts as success only when "success" is true and "code" is 200. Any other
 * reply, a parse failure or a network error reaches onFailure with a message.
 */
package com.norrorix.education.store.thread.feedback2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.util.Log;

import com.norrorix.education.store.LoginCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTask {

    private String tag = "trh" + getClass().getSimpleName();
    private String content;
    private Context context;
    private LoginCallback callback;

    public FeedbackTask(Context context, String content, LoginCallback callback) {
        this.content = content;
        this.context = context;
        this.callback = callback;
        submit();
    }

    /**
     * Sends the base parameters from StoreUtils plus "content". The controller and action travel
     * in the URL query string, not in the parameter map.
     */
    private void submit() {

        HashMap<String,String> map = StoreUtils.buildBaseParams(context);
        map.put("content",content);

        OkHttpUtils.post()
                .url("https://www.lessonstore.example/indexapp.php?c=User&a=AddUserFeedback")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures pass the exception text straight to onFailure, so the
                        // callback must be non-null.
                        callback.onFailure(e.toString());
                    }

                    public void parseResponse(String response, int id) {

                        Log.i("trh", "onResponse: " + response);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            Log.i(tag, "onResponse: " + response);

                            if (jsonObject != null) {
                                // getBoolean throws when "success" is missing or not a boolean. A
                                // reply like {"code":200} therefore goes to the catch, where
                                // jsonObject is already set and its "msg" is reported.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailure(jsonObject.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                            // The body may not be JSON at all, in which case there is no message to read
                            callback.onFailure(jsonObject != null ? jsonObject.optString("msg") : e.toString());
                        }
                    }
                });

    }

}
