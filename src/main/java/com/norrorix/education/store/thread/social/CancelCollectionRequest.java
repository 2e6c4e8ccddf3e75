/*
 * Removes a lesson from the user's collection and reports the change back for one list row.
 * cancelCollection posts rid and lessonid under the Collection controller. The reply is trimmed to
 * start at its first brace and then parsed. Only success true together with code 200 leads to
 * twoIntFilter(position, 0); any other reply shows msg. Exceptions show their text.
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

//取消当前课堂收藏
public class CancelCollectionRequest implements DialogInterface.OnCancelListener{

    /**
     * Computed once per class load and shared by all instances.
     */
    public static final String TAG = CancelCollectionRequest.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private FilterListener listener;

    private String roomId = "";
    private String lessonId = "";

    /**
     * Sent back as the first argument of twoIntFilter so the caller can update the matching row.
     */
    private int position;

    /**
     * context must be an Activity, because the callbacks cast it before checking isFinishing.
     */
    public CancelCollectionRequest(Context context, FilterListener listener, String roomId, String lessonId, int position) {
        this.context = context;

        this.listener = listener;

        this.roomId = roomId;
        this.lessonId = lessonId;

        this.position = position;
    }

    public void cancelCollection(){

        // Uses the same rid and lessonid keys as the add request, with a different a value.
        HashMap<String, String> hashMap = StoreUtils.buildBaseParams(context);
        hashMap.put("c", "Collection");
        hashMap.put("a", "CancelCollection");

        //当前房间的rid
        hashMap.put("rid", roomId);

        //当前课程编号
        hashMap.put("lessonid", lessonId);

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

                // For "  {\"success\":false}" the brace is at index 2, so the leading spaces are
                // cut. With no brace, the start index is 0 and nothing is removed.
                String json = message.substring(Math.max(0, message.indexOf("{"))).trim();

                // A reply that arrives while the activity is finishing is ignored.
                if (null != context && !((Activity) context).isFinishing()) {

                    JSONObject jsonObject;

                    try {

                        jsonObject = new JSONObject(json);

                        boolean success = jsonObject.getBoolean("success");

                        // code is read only after success is true. If code is missing from a
                        // successful reply, getInt throws and the exception text is shown.
                        if(!success || 200 != jsonObject.getInt("code")){

                            StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                        }else{

                            //修改为未收藏
                            listener.twoIntFilter(position, 0);
                        }

                    } catch (JSONException e) {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The error path is guarded like the reply path, so a finishing activity gets no
                // dialog.
                if (null != context && !((Activity) context).isFinishing()) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels through the shared requestManager rather than by this TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
