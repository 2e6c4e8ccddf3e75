/*
 * Registers a lesson category for a room on the server. addRoomLesson posts the main type, the sub
 * type and the type name, with the third type fixed at "0". No caller is told about success. Only
 * a non-200 code, a parse error or a transport error is shown in a dialog, and cancelling the
 * dialog calls cancelAll on the application's request manager.
 */
package com.norrorix.education.store.thread.login;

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

public class AddRoomLessonThread implements DialogInterface.OnCancelListener {

    private String tag = AddRoomLessonThread.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    /**
     * These fields are package-private, are set only by the constructor, and become strings when
     * the request is built.
     */
    int mainType;
    int subType;
    String typeName;
    int i = 0;

    public AddRoomLessonThread(Context context, int mainType, int subType, String typeName) {
            this.context = context;
            this.mainType = mainType;
            this.subType = subType;
            this.typeName = typeName;
    }

    public void addRoomLesson() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Room");
        params.put("a", "addRoomLesson");
        // Concatenating with "" gives the decimal text of the number, for example 3 becomes "3".
        params.put("maintype",  "" + mainType);
        params.put("subtype", "" + subType);
        // The third level is always sent as "0", unlike UpdateLessonThread, which leaves the field
        // out when it has no value.
        params.put("thirdtype", "0");
        params.put("typename",  typeName);

        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object o) {
               handleResponse((String)o);
            }

            public void handleResponse(String response) {
                // The raw response is logged before the activity check, so it is recorded even
                // when the screen is closing.
                Log.i(tag, "onResponse: " + response);
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "code" is missing, which sends the reply to the catch
                    // block. optString gives an empty message when "msg" is absent.
                    int code = jsonObject.getInt("code");
                    // A code of 200 ends here with no further action.
                    if (code != 200){
                        StoreUtils.showLoadingDialog(context,jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.school-app.example", "AuthLoginThread.start " + e.toString());
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                // Transport errors show the exception text unless the context is null or the
                // activity is finishing.
                StoreUtils.showLoadingDialog(context, e.toString());
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MyApplication.getInstance().requestManager.cancelAll();
    }

}
