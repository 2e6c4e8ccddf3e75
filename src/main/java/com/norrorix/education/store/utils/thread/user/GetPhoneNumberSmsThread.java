/*
 * Asks the server to send an SMS verification code to mPhone. Unlike the other request classes it
 * takes no callback: the caller constructs it with an Activity context and the phone, calls start,
 * and learns nothing back except through toasts. As a dialog's cancel listener it aborts the
 * request by a static tag shared by every instance.
 */
package com.norrorix.education.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneNumberSmsThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    public static final String mTAG = GetPhoneNumberSmsThread.class.getSimpleName() + System.currentTimeMillis();
    private String mPhone = "";

    public GetPhoneNumberSmsThread(Context context, String phone) {
        mContext = context;
        mPhone = phone;
    }

    public void start(){
        // Util.getMap supplies the base parameters; type is always "0" here.
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("c", "sendMessage");
        params.put("a", "sendSms");
        params.put("mobile", mPhone);
        params.put("type", "0");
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
                        // mContext is cast to Activity in both callbacks, so the context given
                        // must be an Activity.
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
                            // Only code 0 produces visible output, the server's msg in a toast
                            // dialog; any other code returns with no message and no callback.
                            if (mResponse.getInt("code") == 0){
                                Util.toastDialogMessage(mContext, mResponse.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A non-JSON reply or a missing code key shows the exception text.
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
