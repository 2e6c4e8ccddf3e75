/*
 * Saves an institution's name and one withdrawal account to the server. submit() POSTs the school
 * id, the URL-encoded name and either the Alipay or the WeChat account pair, chosen by
 * withdrawType, to Room/UpdateRoomInfo. A success reply calls callback.onAccountSaved(). Any other
 * reply shows the server's msg, or the parse error, in a dialog. Cancelling the attached dialog
 * cancels requests that carry this class's tag.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改机构信息
 */
public class RoomInfoUpdateTask implements DialogInterface.OnCancelListener {
    /**
     * Static, so the timestamp is fixed when the class loads and all instances share this tag.
     * Cancelling one dialog therefore cancels requests from every instance.
     */
    public static final String TAG = RoomInfoUpdateTask.class.getSimpleName() + System.currentTimeMillis();
    private SchoolInfo school = new SchoolInfo();
    private Context context;
    private AccountSaveListener callback;
    private int withdrawType;

    public RoomInfoUpdateTask(Context context, AccountSaveListener callback, SchoolInfo school, int withdrawType) {
        this.context = context;
        this.callback = callback;
        this.school = school;
        this.withdrawType = withdrawType;
    }

    public void submit() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        // mSchoolId is put in as is, while the name goes through UrlCodec.encode. school must be
        // non-null.
        params.put("rid", school.mSchoolId);
        params.put("roomname", UrlCodec.encode(school.mSchoolName));
        // 0: Alipay account, otherwise WeChat account
        if (withdrawType == 0) {
            params.put("withdraw_alipayaccount", school.Withdraw_alipayaccount);
            params.put("withdraw_alipayaccountname", school.Withdraw_alipayaccountname);
        } else {
            params.put("withdraw_wxaccount", school.Withdraw_wxaccount);
            params.put("withdraw_wxaccountname", school.Withdraw_wxaccountname);
        }
        HttpClient.post()
                .url("http://app-server.example:8081/indexapp.php?c=Room&a=UpdateRoomInfo")
                .params(params)
                .tag(TAG)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        handleResponse(result);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The check casts context to Activity, so this task must be built with an
                        // Activity context.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        StoreUtils.showToast(context, e.toString());
                    }

                    public void handleResponse(String result) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean successful = jsonObject.getBoolean("success");
                            // optInt gives 0 when code is missing, so a reply without a code is
                            // treated as a failure even when success is true. A missing success
                            // field instead throws and ends in the catch.
                            int code = jsonObject.optInt("code");
                            if (successful && code == 200) {
                                callback.onAccountSaved();
                            } else {
                                StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            StoreUtils.showLoadingDialog(context, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(TAG);
    }
}
