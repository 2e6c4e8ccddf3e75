/*
 * Asks the server whether a file named mFileName exists and reports the answer through an
 * IsExistFilter. The caller constructs it with an Activity, the filter and the name, then calls
 * start once. The GET request runs asynchronously, and its callback parses the JSON reply into a
 * flag of 1 or 0.
 */
package com.norrorix.education.store.utils.thread.upload;

import android.app.Activity;

import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.IsExistFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFileIsExistThread {

    private Activity mContext;
    private IsExistFilter mFilter;
    private String mFileName = "";

    public QueryFileIsExistThread(Activity context, IsExistFilter filter, String fileName) {
        mContext = context;
        mFilter = filter;
        mFileName = fileName;
    }

    public void start() {
        // Starts from the base parameter map returned by Util.getMap, then adds the c, a and
        // filename keys, which are sent as query parameters.
        HashMap<String, String> mParams = Util.getMap(mContext);
        mParams.put("c", "ExQuery");
        mParams.put("a", "fileexist");
        mParams.put("filename", mFileName);
        OkHttpUtils
                .get()
                .url("http://edu.server.example:8081/indexapp.php")
                .params(mParams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Drops the reply if the Activity is gone or finishing, so no toast or filter
                    // call reaches a closing screen.
                    if (mContext == null || mContext.isFinishing()) {
                        return;
                    }
                    JSONObject mResponse = new JSONObject(response);
                    if (!mResponse.getBoolean("success")) {
                        Util.toastMessage(mContext, mResponse.getString("msg"));
                        return;
                    }
                    // Example: {"success":true,"code":200,"msg":"x"} gives isExistAndResult(1,
                    // "x"), while success true with any other code gives (0, ""); success false
                    // only toasts msg.
                    if (mResponse.getInt("code") == 200) {
                        mFilter.isExistAndResult(1,
                                mResponse.getString("msg"));
                    }else{
                        mFilter.isExistAndResult(0, "");
                    }
                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.toString());
                }
            }
        });
    }

}
