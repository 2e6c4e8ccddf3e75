/*
 * Sends a phone number and the SMS code the user typed to the server for checking, and calls the
 * NoValueFilter when the server accepts it. The caller constructs it with an Activity context, the
 * filter, the phone and the code, then calls start. It can also serve as a dialog's cancel
 * listener to abort the request by its static tag, which all instances share.
 */
package com.norrorix.education.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberSmsThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    private NoValueFilter mFilter;
    public static final String mTAG = ChangePhoneNumberSmsThread.class.getSimpleName() + System.currentTimeMillis();
    private String mPhone = "";
    private String mSms = "";

    public ChangePhoneNumberSmsThread(Context context, NoValueFilter filter, String phone, String sms) {
        mContext = context;
        mFilter = filter;
        mPhone = phone;
        mSms = sms;
    }

    public void start(){
        // Starts from Util.getMap's base parameters; the code is sent under the key code and the
        // number under mobile.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("c", "sendMessage");
        params.put("a", "CheckVerfiyCode");
        params.put("mobile", mPhone);
        params.put("code", mSms);
        OkHttpUtils
                .get()
                .url("http://edu.server.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The context is cast to Activity, so it must be one; a finishing Activity
                        // gets no message.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        Util.toastDialogMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject mResponse = new JSONObject(response);
                            // Example: {"code":0} ends silently with no toast and no callback,
                            // while {"code":1}, or any other non-zero code, calls noValueFilter.
                            if (mResponse.getInt("code") == 0) {
                                return;
                            }
                            mFilter.noValueFilter();
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks code shows the exception text
                            // instead.
                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
