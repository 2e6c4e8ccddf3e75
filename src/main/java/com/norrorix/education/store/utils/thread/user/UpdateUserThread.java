/*
 * Updates the current user's name, sex, WeChat field, avatar and identity on the server through a
 * GET request, and reports success to an UpdateUserCustomFilter. The constructor takes an optional
 * WaitDialog and, if given, makes it cancelable, sets its message and registers this object as its
 * cancel listener, so cancelling the dialog closes it and aborts the request. Only start needs to
 * be called afterwards. All instances share one static tag, so a cancel aborts every update in
 * flight.
 */
package com.norrorix.education.store.utils.thread.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.UpdateUserCustomFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserThread implements DialogInterface.OnCancelListener {

    private Context mContext;
    private UpdateUserCustomFilter mUpdateCustomFilter;
    public static final String mTAG = UpdateUserThread.class.getSimpleName() + System.currentTimeMillis();
    private UserInfo mUserInfo;
    private WaitDialog mWaitDialog;
    /**
     * 60 * 1000 = 60000, used for the connect, read and write timeouts.
     */
    private final int mMaxConnectTime = 60 * 1000;

    public UpdateUserThread(Context context, UpdateUserCustomFilter filter, UserInfo infor, WaitDialog waitDialog) {
        mContext = context;
        mUpdateCustomFilter = filter;
        mUserInfo = infor;
        if (waitDialog != null) {
            this.mWaitDialog = waitDialog;
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(this);
            mWaitDialog.setMessage(R.string.jm_wait_for_updete_message_str);
        }
    }

    public void start(){
        // Util.getMap provides the base parameters; identity is an int converted to its decimal
        // string, so identity 3 is sent as "3".
        HashMap<String, String> params = Util.getMap(mContext);
        params.put("c", "User");
        params.put("a", "updateuser");
        params.put("uname", mUserInfo.mName);
        params.put("sex", mUserInfo.mSex);
        params.put("wx", mUserInfo.mWeChat);
        params.put("headimg", mUserInfo.mAvatarImage);
        params.put("identity", String.valueOf(mUserInfo.mIdentity));
        OkHttpUtils
                .get()
                .url("http://edu.server.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        // Closes the wait dialog from the onAfter hook, so it also closes on paths
                        // below that do not close it themselves, such as the success path.
                        Util.closeDialog(mWaitDialog);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        // Without a dialog the error is not shown at all, because the toast is
                        // tied to the dialog being present.
                        if (mWaitDialog != null) {
                            Util.closeDialog(mWaitDialog);
                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject mResponse = new JSONObject(response);
                            // Example: {"code":0,"msg":"m"} shows m and closes the dialog;
                            // {"code":1} calls updateUserSuccess with the same UserInfo that was
                            // sent, if a filter was given.
                            if (mResponse.getInt("code") == 0) {
                                Util.toastDialogMessage(mContext, mResponse.getString("msg"));
                                Util.closeDialog(mWaitDialog);
                                return;
                            }
                            if (mUpdateCustomFilter != null) {
                                mUpdateCustomFilter.updateUserSuccess(mUserInfo);
                            }
                        } catch (JSONException e) {
                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
