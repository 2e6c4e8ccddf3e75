/*
 * Fetches the lesson types under one thirdTypeId, appends them to a list the caller supplies, and
 * then reports success with the caller's index through the CodeListener. load builds the shared
 * base parameters, adds the id and sends an asynchronous GET. The callback parses the JSON reply
 * into the list before it notifies the listener. Transport, server-status and JSON failures all
 * end in a toast, so the listener only ever hears about success.
 */
package com.norrorix.education.store.thread.lesson2;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeLoadTask implements DialogInterface.OnCancelListener {
    /**
     * Static, so it is computed once when the class is initialised and shared by every instance:
     * the simple class name followed by the millisecond clock at that moment.
     */
    public static final String TAG = GradeLoadTask.class.getSimpleName() + System.currentTimeMillis();
    private int thirdTypeId;
    private Context context;
    /**
     * Passed back unchanged to listener.onSuccess, so the caller can tell which of several loads
     * has finished.
     */
    private int index;
    private CodeListener listener;

    public GradeLoadTask(Context context, CodeListener listener, int thirdTypeId, int index) {
        this.context = context;
        this.listener = listener;
        this.thirdTypeId = thirdTypeId;
        this.index = index;
    }

    /**
     * The list is filled later, inside the response callback, so it is not yet populated when load
     * returns. It is final because the anonymous callback captures it.
     */
    public void load(final ArrayList<TypeInfo> types) {
        HashMap<String, String> myMap = StoreUtils.buildBaseParams(context);
        myMap.put("c", "Lesson");
        myMap.put("a", "QueryLessonThirdType");
        // The int is sent as decimal text, so 12 becomes "12".
        myMap.put("thirdtypeid", String.valueOf(thirdTypeId));
        HttpClient.get().url("http://edu.lessons.example:8081/indexapp.php").params(myMap).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Call call, Exception e) {
                // With no context there is nowhere to show a toast, so the error is dropped
                // without any notice.
                if (context == null) {
                    return;
                }
                StoreUtils.showToast(context, e.toString());
            }

            public void handleResponse(String response) {
                try {
                    if (context != null) {
                        JSONObject object = new JSONObject(response);
                        // Both conditions must hold: success true and code exactly 200. A reply
                        // with success true and code 500 takes the else branch, which needs a msg
                        // field. A missing success, code or msg key throws JSONException and is
                        // handled by the catch.
                        if (object.getBoolean("success") && object.getInt("code") == 200) {
                            JSONArray array = object.getJSONArray("list");
                            JsonParser.getInstance().parseTypes(context, array, types, "");
                            // Runs only after parseTypes returns, so the list is already filled
                            // when onSuccess fires.
                            listener.onSuccess(index);
                        } else {
                            String msg = object.getString("msg");
                            StoreUtils.showToast(context, msg);
                        }
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(context, e.toString());
                }
            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels every request held by the application's request manager, not just this one, so
        // cancelling the dialog also stops any other request still in flight.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
