/*
 * Issues one Lesson QueryStudentSourceLesson request carrying only the base parameters. When the
 * server reports success, the raw JSON text goes to a StudentSourceListener, which does its own
 * parsing. A false "success" flag, unparsable JSON and transport errors are shown through
 * StoreUtils.showLoadingDialog instead, and none of them reaches the listener. Cancelling the
 * attached dialog calls cancelAll on the application's request manager.
 */
package com.norrorix.education.store.thread.classes;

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

/**
 * 查询学员来源课程
 *
 */
public class StudentSourceLoader implements DialogInterface.OnCancelListener {

    public static final String TAG = StudentSourceLoader.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private StudentSourceListener listener;

    /**
     * Receives the whole response string already checked for "success", so implementations parse
     * it again themselves.
     */
    public interface StudentSourceListener {
        void onResult(String response);
    }

    public StudentSourceLoader(Context mContext,StudentSourceListener listener) {
        this.context = mContext;
        this.listener = listener;
    }

    public void loadStudentSourceLessons() {
        HashMap<String, String> hashMap = StoreUtils.buildBaseParams(context);
        hashMap.put("c", "Lesson");
        hashMap.put("a", "QueryStudentSourceLesson");
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(hashMap).tag(TAG).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(final String response) {
                        // The body is logged before the activity check, so it appears in the log
                        // even when the screen has gone.
                        Log.i("trh" + getClass().getSimpleName(), "onResponse: " + response);

                        // The context must be an Activity; a finishing one drops the response, so
                        // the listener is not called after the screen closes.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            if (!json.getBoolean("success")) {
                                StoreUtils.showLoadingDialog(context, json.getString("msg"));
                            } else {
                                // A null listener is allowed: the request still runs and a
                                // successful result is then ignored.
                                if (listener != null){
                                    listener.onResult(response);
                                }
                            }
                        } catch (JSONException e) {
                            StoreUtils.showLoadingDialog(context, e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d("www.store.example", e.toString());
                        // Transport errors are logged first, then shown only while the activity is
                        // still alive.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                });
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
