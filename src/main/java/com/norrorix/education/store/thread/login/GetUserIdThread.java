/*
 * Asks the server for the current user's id and passes it to a FilterCallback as one string.
 * getUser posts the base parameters with c=user and a=getuser. The reply is read with opt
 * accessors, so missing keys fall back to defaults instead of throwing. The callback fires only
 * when success is true and code is 200, transport errors are ignored, and dialog cancel calls
 * cancelAll on the application request manager.
 */
package com.norrorix.education.store.thread.login;

import okhttp3.Call;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserIdThread implements DialogInterface.OnCancelListener {

    private String tag = GetUserIdThread.class.getSimpleName() + System.currentTimeMillis();

    private FilterCallback callback;

    private Context context;

    public GetUserIdThread(Context context, FilterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void getUser() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "user");
        params.put("a", "getuser");

        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            public void handleResponse(String response) {
                // There is no activity check here, so the callback can run after the calling
                // screen has closed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false and optInt gives 0 when the key is missing, so an
                    // incomplete reply skips the callback.
                    boolean isSuccess = jsonObject.optBoolean("success");
                    int code = jsonObject.optInt("code");
                    if (isSuccess && code == 200) {
                        // optString gives "" when "userid" is absent, and that empty string is
                        // still passed on when success and code pass.
                        String userId = jsonObject.optString("userid");
                        callback.oneStringFilter(userId);
                    }
                    // Every reply that parsed is logged, after the callback has run.
                    Log.d("www.school-app.example",jsonObject.toString());
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, when the body is not a JSON
                    // object. The error is logged and never shown.
                    Log.d("www.school-app.example","GetUserIdThread  " + e.toString());
                }
            }


        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
