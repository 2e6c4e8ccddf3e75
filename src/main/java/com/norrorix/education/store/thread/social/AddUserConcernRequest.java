/*
 * Sends a request to follow a user (the teacher) and reports the result back for one list row.
 * addUserConcern posts concern_userid with the base parameters. The callback strips any text
 * before the first brace and parses the JSON. When success is true it calls twoIntFilter(position,
 * 1); when it is false it shows the server msg. Parse and network errors show their exception
 * text.
 */
package com.norrorix.education.store.thread.social;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//关注老师
public class AddUserConcernRequest implements DialogInterface.OnCancelListener{

    /**
     * Fixed at class load, so all instances share one tag.
     */
    public static final String TAG = AddUserConcernRequest.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private FilterListener listener;

    private String userId = "";

    /**
     * Returned as the first argument of twoIntFilter to identify the row that changed.
     */
    private int position;

    /**
     * context must be an Activity; the callbacks cast it to check isFinishing.
     */
    public AddUserConcernRequest(Context context, FilterListener listener, String userId, int position) {
        this.context = context;

        this.listener = listener;

        this.userId = userId;

        this.position = position;
    }

    public void addUserConcern(){

        HashMap<String, String> hashMap = StoreUtils.buildBaseParams(context);
        // The controller value here is lowercase user; these are the exact strings the server
        // receives.
        hashMap.put("c", "user");
        hashMap.put("a", "AddConcern");

        //当前关注用户id
        hashMap.put("concern_userid", userId);

        HttpClient.post().url("http://edu.example:8081/indexapp.php").params(hashMap)
                .tag(TAG).build().execute(new HttpCallback() {

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                parseResponse(json);
            }

            /**
             * 解析服务器返回的结果
             */
            public void parseResponse(String message) {

                // Text before the first brace is cut off, e.g. "ok {..." becomes "{...". If there
                // is no brace, the full string is kept.
                String json = message.substring(Math.max(0, message.indexOf("{"))).trim();

                // Skips all parsing and UI work once the activity is finishing.
                if (null != context && !((Activity) context).isFinishing()) {

                    JSONObject jsonObject;

                    try {

                        jsonObject = new JSONObject(json);

                        boolean success = jsonObject.getBoolean("success");

                        // Only success decides the outcome here; no code field is read, unlike the
                        // room requests.
                        if(!success){

                            // A failed reply with no msg key throws JSONException, and that
                            // exception's text is shown instead.
                            StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                        }else{

                            //修改为关注
                            listener.twoIntFilter(position, 1);
                        }

                    } catch (JSONException e) {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (null != context && !((Activity) context).isFinishing()) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when a dialog using this listener is cancelled; cancelAll takes no tag.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
