/*
 * Asks the server to follow a room and reports the new state through a CodeListener.
 * addRoomConcern sends roomId as concern_rid. The callback trims any leading text from the reply
 * and parses it. It calls onStateChanged(1) only when success is true and code equals 200;
 * otherwise it shows msg or the exception text. A reply that reaches a finishing activity is
 * dropped.
 */
package com.norrorix.education.store.thread.social;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//关注当前课堂
public class AddRoomConcernRequest implements DialogInterface.OnCancelListener{

    /**
     * A static value fixed at class load, shared by every instance.
     */
    public static final String TAG = AddRoomConcernRequest.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CodeListener listener;

    private String roomId = "";

    /**
     * context must be an Activity, because the callbacks cast it before calling isFinishing.
     */
    public AddRoomConcernRequest(Context context, CodeListener listener, String roomId) {
        this.context = context;

        this.listener = listener;

        this.roomId = roomId;
    }

    public void addRoomConcern(){

        HashMap<String, String> hashMap = StoreUtils.buildBaseParams(context);
        // The c and a pair selects the room-follow action; the room id itself goes under
        // concern_rid, not rid.
        hashMap.put("c", "Room");
        hashMap.put("a", "AddRoomConcern");

        //当前房间的rid
        hashMap.put("concern_rid", roomId);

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

                // With a reply that has no brace, indexOf returns -1, Math.max turns that into 0,
                // and the whole trimmed text is parsed.
                String json = message.substring(Math.max(0, message.indexOf("{"))).trim();

                if (null != context && !((Activity) context).isFinishing()) {

                    JSONObject jsonObject;

                    try {

                        jsonObject = new JSONObject(json);

                        boolean success = jsonObject.getBoolean("success");

                        // Short-circuit order matters. code is read only when success is true, so
                        // a failed reply without a code still shows msg. A successful reply with
                        // no code key throws, and its exception text is shown instead.
                        if(!success || 200 != jsonObject.getInt("code")){

                            StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                        }else{

                            //修改当前课程关注的状态
                            listener.onStateChanged(1);
                        }

                    } catch (JSONException e) {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Network failures use the same finishing-activity guard as parsed replies.
                if (null != context && !((Activity) context).isFinishing()) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels through the application's requestManager without naming this TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
