/*
 * Asks the server whether the given teacher is among the followed users and reports 1 or 0 for one
 * list row. queryConcernTeacher posts teacheruserid under the User controller. The callback parses
 * the reply as-is and turns it into twoIntFilter(position, 1 or 0). A non-empty list means
 * followed; a failed reply or an empty or missing list means not followed. Only parse and network
 * errors show a dialog.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询课程老师是否在我的关注中
public class QueryConcernTeacherRequest implements DialogInterface.OnCancelListener{

    /**
     * Set at class load, so every instance shares one tag.
     */
    public static final String TAG = QueryConcernTeacherRequest.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private FilterListener listener;

    private String teacherUserId = "";

    /**
     * Passed back as the first argument of twoIntFilter to mark which row the answer belongs to.
     */
    private int position;

    /**
     * context must be an Activity, because the callbacks cast it to call isFinishing.
     */
    public QueryConcernTeacherRequest(Context context, FilterListener listener, String teacherUserId, int position) {
        this.context = context;

        this.listener = listener;

        this.teacherUserId = teacherUserId;

        this.position = position;
    }

    public void queryConcernTeacher(){

        HashMap<String, String> hashMap = StoreUtils.buildBaseParams(context);
        hashMap.put("c", "User");
        // The controller string is User with a capital U here, while the follow requests send
        // lowercase user.
        hashMap.put("a", "QueryConcernTeacher");

        //当前老师id
        hashMap.put("teacheruserid", teacherUserId);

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

                // The reply is not trimmed to its first brace, so leading text before the JSON
                // makes the constructor throw.
                if (null != context && !((Activity) context).isFinishing()) {

                    JSONObject jsonObject;

                    try {

                        jsonObject = new JSONObject(message);

                        boolean success = jsonObject.getBoolean("success");

                        // Unlike the other requests, a failed reply shows no message; it is
                        // reported as 0, not followed.
                        if(!success){

                            listener.twoIntFilter(position, 0);
                        }else{

                            // optJSONArray returns null when list is absent or not an array, so
                            // both cases fall into the 0 branch.
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // Only the array length matters. {"success":true,"list":[]} gives 0,
                            // and a list with one entry gives 1; the entries are never read.
                            if(null == jsonArray || 0 == jsonArray.length()){
                                listener.twoIntFilter(position, 0);
                            }else{
                                listener.twoIntFilter(position, 1);
                            }
                        }

                    } catch (JSONException e) {
                        // A missing success key or malformed JSON ends here, and the listener is
                        // not called.
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport errors show text only while the activity is still running.
                if (null != context && !((Activity) context).isFinishing()) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel call names no tag, so it is not limited to this request.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
