/*
 * Logs in with a mobile number and verification code through the loginByMobile action. The flow
 * matches the WeChat login: copy the returned profile into the caller's UserInfo, close the wait
 * dialog and call loginSuccess. When the name or avatar is missing, the avatar source is a bundled
 * placeholder drawable rather than a download. That image is saved as headimage.png and uploaded
 * through UploadHeadImgThread. Its result comes back through oneIntOneString, which passes the
 * profile to UpdateUserMessageThread together with the same filter.
 */
package com.norrorix.education.store.utils.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.LoginCustomFilter;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.thread.user.UpdateUserMessageThread;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthLoginThreadByPhone implements DialogInterface.OnCancelListener, CatalogCallback {
    private final String mTAG;
    private Context mContext;
    private WaitDialog mWaitDialog;
    private LoginCustomFilter mCustomFilter;
    private File mFile;
    private UserInfo mUserInfo = new UserInfo();

    /**
     * Sent as the mobile and code request parameters.
     */
    private String mPhone = "";
    private String mCode = "";

    /**
     * Held between the response and oneIntOneString. headimgpath prefixes the uploaded avatar name
     * later.
     */
    private String uname = "";
    private String headImg = "";
    private String headimgpath = "";

    public AuthLoginThreadByPhone(Context context, LoginCustomFilter loginCustomFilter, String phone, String code, UserInfo userInfo) {
        mTAG = AuthLoginThreadByPhone.class.getSimpleName() + System.currentTimeMillis();
        mContext = context;
        mCustomFilter = loginCustomFilter;
        mPhone = phone;
        mCode = code;
        mUserInfo = userInfo;

        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_login_loading_dialog_str);
        mWaitDialog.setCancelable(true);
        // Cancelling the dialog runs onCancel, which closes it and drops the tagged request.
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {

        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "User");
        map.put("a", "loginByMobile");
        map.put("mobile", mPhone);
        map.put("code", mCode);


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

                            // A rejected code or number closes the dialog, shows the server's msg
                            // and returns without calling loginSuccess.
                            if (jsonObject.getInt("code") != 200) {
                                Util.closeDialog(mWaitDialog);
                                Util.toastDialogMessage(mContext, jsonObject.optString("msg"));
                                return;
                            } else {
                                // opt getters turn missing keys into "" or 0; only bad JSON or a
                                // missing "code" throws.
                                mUserInfo.mUserId =  jsonObject.optString("id");
                                uname = UrlCodec.decode(jsonObject.optString("uname"));
                                headImg = UrlCodec.decode(jsonObject.optString("headimg"));
                                headimgpath = jsonObject.optString("headimgpath");
                                mUserInfo.mSex =  UrlCodec.decode(jsonObject.optString("sex"));
                                mUserInfo.mHasOwnerRoom = jsonObject.optInt("hasownerroom");
                                mUserInfo.mHasOtherRoom = jsonObject.optInt("hasotherroom");
                                mUserInfo.mBindrId = jsonObject.optInt("bindrid");
                                mUserInfo.mPhone = jsonObject.optString("bindmobile");
                                mUserInfo.mWeChat = jsonObject.optString("wx");
                                mUserInfo.mExpired = jsonObject.optInt("expired");
                            }

                        } catch (JSONException e) {
                            // Parse failure still reports login with the current mUserInfo after
                            // showing the error.
                            loginSuccessByError(e.toString());
                            Util.closeDialog(mWaitDialog);
                            Util.toastDialogMessage(mContext, e.toString());
                            return;
                        }

                        // Same test as the WeChat login: an empty name or avatar, or an avatar
                        // ending with the separator (such as "avatar/"), sends the placeholder
                        // upload path instead. The dialog stays open meanwhile.
                        if (headImg.isEmpty() || uname.isEmpty() || headImg.endsWith(File.separator)) {
                            saveBiemapInLocal();
                        } else {

                            mUserInfo.mName = uname;

                            mUserInfo.mAvatarImagePre = headimgpath;

                            mUserInfo.mAvatarImage = headImg;

                            // Concatenation: "img/" plus "a.png" gives "img/a.png".
                            mUserInfo.mAvatarImagePath = headimgpath + headImg;

                            Util.closeDialog(mWaitDialog);

                            mCustomFilter.loginSuccess(mUserInfo);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        loginSuccessByError(e.toString());
                        Log.d("store.example", "AuthLoginThread.start " + e.toString());
                        if (mContext == null || ((Activity) mContext).isFinishing() || mWaitDialog == null) {
                            return;
                        }

                        Util.closeDialog(mWaitDialog);
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                });


    }

    /**
     * Runs on the thread that delivered the response. It decodes the placeholder resource, writes
     * it to the image cache and starts the upload whose result returns to oneIntOneString.
     */
    private void saveBiemapInLocal() {
        Bitmap loadedImage = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_user_before_loading);
        // If decoding yields null, mFile keeps its earlier value (null on first use) and the
        // upload still starts.
        if (loadedImage != null) {
            String cachePath = BitmapFileSaver.getInstance().getImageDir(mContext);
            BitmapFileSaver.getInstance().saveBitmap(loadedImage, cachePath, "headimage.png", 0);
            mFile = new File(cachePath + "headimage.png");
        }
        new UploadHeadImgThread(mContext, AuthLoginThreadByPhone.this, null, mFile, mUserInfo.mUserId, 1).upload();
    }

    /**
     * Closes the dialog and shows the message, but still calls loginSuccess so the caller always
     * gets a result.
     */
    private void loginSuccessByError(String message) {
        Util.closeDialog(mWaitDialog);
        Util.toastDialogMessage(mContext, message);
        mCustomFilter.loginSuccess(mUserInfo);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closes the dialog before dropping the request, so the screen is released even if the
        // request has already finished.
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    /**
     * value is the uploaded avatar's file name, combined with the server prefix from the login
     * reply; num is not used. The final update and login notice are left to
     * UpdateUserMessageThread.
     */
    @Override
    public void oneIntOneString(int num, String value) {
        mUserInfo.mAvatarImage = value;

        mUserInfo.mAvatarImagePath = headimgpath + value;

        new UpdateUserMessageThread(mContext, mCustomFilter, mUserInfo).start();
    }

}
