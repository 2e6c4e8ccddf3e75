/*
 * Asks the server whether a file with the given name already exists and reports the answer to an
 * ImageSelectListener. checkFileExist sends an untagged GET carrying the file name. Replies are
 * ignored once the Activity is finishing. An unsuccessful reply, or malformed JSON, shows a toast
 * and calls nothing.
 */
package com.norrorix.education.store.thread.upload2;

import okhttp3.Call;

import android.app.Activity;

import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ImageSelectListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMd5Task {
    private Activity activity;
    private ImageSelectListener listener;
    /**
     * Sent unchanged as the filename parameter.
     */
    private String fileName = "";

    public ImageMd5Task(Activity activity, ImageSelectListener listener, String fileName) {
        this.activity = activity;
        this.listener = listener;
        this.fileName = fileName;
    }

    public void checkFileExist() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
        params.put("c", "ExQuery");
        params.put("a", "fileexist");
        params.put("filename", fileName);
        HttpClient.get().url("http://edu.lessons.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    if (activity != null) {
                        // Returns before parsing, so no listener call reaches a screen that is
                        // closing.
                        if (activity.isFinishing())
                            return;
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("success")) {
                            // For example, success true with code 200 and msg "m" gives
                            // onUploadResult(1, "m"). Success true with code 404 gives
                            // onUploadResult(0, "") without reading msg.
                            int code = obj.getInt("code");
                            if (code == 200) {
                                listener.onUploadResult(1, obj.getString("msg"));
                            } else {
                                listener.onUploadResult(0, "");
                            }
                        } else {
                            String msg = obj.getString("msg");
                            StoreUtils.showToast(activity, msg);
                        }
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(activity, e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }
}
