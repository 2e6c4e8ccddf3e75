/*
 * Repeats the WeChat login silently, using the union id and WeChat name already held in the
 * caller's UserInfo. No dialog is involved. Every returned field is written straight into
 * mUserInfo, including the decoded name and the combined avatar path, and then loginSuccess is
 * called. Failures only show a message and never reach the filter. onCancel can serve as the
 * cancel listener of some other dialog, and aborts the request by its per-instance tag.
 */
package com.norrorix.education.store.utils.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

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

public class AuthLoginThreadAgain implements DialogInterface.OnCancelListener {
    private final String mTAG;
    private Context mContext;
    private LoginCustomFilter mFilter;
    private UserInfo mUserInfo = new UserInfo();

    public AuthLoginThreadAgain(Context context, LoginCustomFilter filter, UserInfo userInfo) {
        // Timestamped tag, so onCancel can target this instance's request.
        mTAG = AuthLoginThreadAgain.class.getSimpleName() + System.currentTimeMillis();
        mContext = context;
        mFilter = filter;
        mUserInfo = userInfo;
    }

    public void start() {

        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "User");
        map.put("a", "loginwx");
        // Both values come from mUserInfo, which a previous login must already have filled.
        map.put("uname", UrlCodec.encode(mUserInfo.mWxName));
        map.put("unionid", mUserInfo.mUnionId);


        OkHttpUtils.get()
                .url("http://edu.store.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // getString throws JSONException if msg is absent; the catch then
                            // shows the parse error instead.
                            if (jsonObject.getInt("code") != 200) {
                                Util.toastDialogMessage(mContext, jsonObject.getString("msg"));
                                return;
                            } else {
                                // opt getters give "" or 0 for missing keys, so absent fields
                                // overwrite earlier values with empty ones.
                                mUserInfo.mUserId = jsonObject.optString("id");
                                mUserInfo.mSex = jsonObject.optString("sex");
                                mUserInfo.mHasOwnerRoom = jsonObject.optInt("hasownerroom");
                                mUserInfo.mHasOtherRoom = jsonObject.optInt("hasotherroom");
                                mUserInfo.mBindrId = jsonObject.optInt("bindrid");
                                mUserInfo.mExpired = jsonObject.optInt("expired");

                                // The same decoded uname goes into both mName and mWxName, so a
                                // later call to start sends the server's name.
                                mUserInfo.mName = UrlCodec.decode(jsonObject.optString("uname"));
                                mUserInfo.mWxName = UrlCodec.decode(jsonObject.optString("uname"));

                                mUserInfo.mAvatarImagePre = jsonObject.optString("headimgpath");
                                mUserInfo.mWeChat = jsonObject.optString("wx");

                                mUserInfo.mAvatarImage =  UrlCodec.decode(jsonObject.optString("headimg"));
                                mUserInfo.mPhone = jsonObject.optString("bindmobile");

                                // For example, prefix "img/" and image "a.png" give "img/a.png";
                                // no separator is added between them.
                                mUserInfo.mAvatarImagePath = mUserInfo.mAvatarImagePre + mUserInfo.mAvatarImage;

                                // The only path that reaches the filter; network and parse
                                // failures end at a toast.
                                mFilter.loginSuccess(mUserInfo);
                            }

                        } catch (JSONException e) {
                            Log.d("aaa", "AuthLoginThread.start " + e.toString());
                            Util.toastDialogMessage(mContext, e.toString());
                            return;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        loginSuccessByError(e.toString());
                        Log.d("aaa", "AuthLoginThread.start " + e.toString());
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                });
    }

    /**
     * Only shows the message; unlike the other login classes it never calls loginSuccess.
     */
    private void loginSuccessByError(String message) {
        Util.toastDialogMessage(mContext, message);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts only requests built with this instance's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
