/*
 * Sends a user's id, name, address, sex and avatar to the server's updateuser action, then hands
 * the same UserInfo to a LoginCustomFilter. The caller constructs it with an Activity context, the
 * filter and the user, then calls start. As a dialog's cancel listener it aborts the request by a
 * static tag shared by all instances.
 */
package com.norrorix.education.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.LoginCustomFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserMessageThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    private LoginCustomFilter mLoginCustomFilter;
    public static final String mTAG = UpdateUserMessageThread.class.getSimpleName() + System.currentTimeMillis();
    private final int mMaxConnectTime = 60 * 1000;
    private UserInfo mUserInfo;

    public UpdateUserMessageThread(Context context, LoginCustomFilter filter, UserInfo info){
        mContext = context;
        mLoginCustomFilter = filter;
        mUserInfo = info;
    }

    public void start(){
        // A plain map rather than Util.getMap, so only the keys below are sent. Only the name goes
        // through UrlCodec.encode, and both introduction fields are always sent empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "User");
        params.put("a", "updateuser");
        params.put("id", mUserInfo.mUserId);
        params.put("name", UrlCodec.encode(mUserInfo.mWxName));
        params.put("address", mUserInfo.mAddress);
        params.put("sex", mUserInfo.mSex);
        params.put("headimg", mUserInfo.mAvatarImage);
        params.put("introduce", "");
        params.put("short_introduce", "");
        OkHttpUtils.get().url("http://edu.server.example:8081/indexapp.php")
                .params(params).tag(mTAG).build()
                .execute(new StringCallback() {
                    // loginSuccess is called from onAfter rather than onResponse, so the code
                    // check below does not gate it; only a null filter skips it.
                    @Override
                    public void onAfter() {
                        if (mLoginCustomFilter != null) {
                            mLoginCustomFilter.loginSuccess(mUserInfo);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The cast requires the context to be an Activity; a finishing one gets no
                        // toast.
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
                            // Code 0 shows the server's msg; every other code returns silently.
                            if(mResponse.getInt("code") == 0){
                                Util.toastDialogMessage(mContext, mResponse.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A non-JSON reply shows the exception text.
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
