/*
 * Logs in with WeChat: sends the URL-encoded WeChat name and the union id to the loginwx action,
 * copies the returned profile into the caller's UserInfo and ends with
 * LoginCustomFilter.loginSuccess. When the reply lacks a usable name or avatar, the image at the
 * existing mAvatarImagePath is downloaded and saved as headimage.png, then uploaded through
 * UploadHeadImgThread. The upload's result arrives in oneIntOneString, which hands the updated
 * profile to UpdateUserMessageThread with the same filter. uname, headImg and headimgpath carry
 * server values from the response into those later callbacks. Cancelling the WaitDialog aborts the
 * request by tag.
 */
package com.norrorix.education.store.utils.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.norrorix.education.store.thread.login.UploadHeadImgThread;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.LoginCustomFilter;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.thread.user.UpdateUserMessageThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthLoginThread implements DialogInterface.OnCancelListener, CatalogCallback {
    private final String mTAG;
    private Context mContext;
    private WaitDialog mWaitDialog;
    private LoginCustomFilter mCustomFilter;
    private File mFile;
    private UserInfo mUserInfo = new UserInfo();

    /**
     * Supplied separately from mUserInfo and sent as the unionid parameter.
     */
    private String mUnionId = "";

    /**
     * Staged here instead of written straight into mUserInfo, because name and avatar are
     * committed only when all are usable. headimgpath is reused later in oneIntOneString.
     */
    private String uname = "";
    private String headImg = "";
    private String headimgpath = "";

    private DisplayImageOptions mOptions;

    public AuthLoginThread(Context context, LoginCustomFilter loginCustomFilter, String UnionId, UserInfo userInfo) {
        mTAG = AuthLoginThread.class.getSimpleName() + System.currentTimeMillis();
        mContext = context;
        mCustomFilter = loginCustomFilter;
        mUnionId = UnionId;
        mUserInfo = userInfo;

        // Display options for the fallback avatar download in start.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, false, ImageScaleType.IN_SAMPLE_INT, 0);

        mWaitDialog = new WaitDialog(mContext);
        mWaitDialog.setMessage(R.string.jm_login_loading_dialog_str);
        // A cancelable dialog reports to onCancel, which closes it and aborts the request.
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {

        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "User");
        map.put("a", "loginwx");
        // The name is URL-encoded for the request; the returned uname is decoded with the same
        // codec.
        map.put("uname", UrlCodec.encode(mUserInfo.mWxName));
        map.put("unionid", mUnionId);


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

                            // A non-200 code closes the dialog, shows the server's msg (optString
                            // gives "" when absent) and returns without calling loginSuccess.
                            if (jsonObject.getInt("code") != 200) {
                                Util.closeDialog(mWaitDialog);
                                Util.toastDialogMessage(mContext, jsonObject.optString("msg"));
                                return;
                            } else {
                                // opt getters give "" or 0 for missing keys instead of throwing.
                                // Only malformed JSON or a missing "code" reaches the catch.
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
                            // Parse failure still ends in loginSuccess with whatever mUserInfo
                            // already held, so the caller always moves on.
                            loginSuccessByError(e.toString());
                            Util.closeDialog(mWaitDialog);
                            Util.toastDialogMessage(mContext, e.toString());
                            return;
                        }

                        // Fallback runs when headImg or uname is empty, or headImg ends with the
                        // separator ("/" on Android). For example, "avatar/" names a folder, not a
                        // file. In that branch mName and the avatar fields keep the caller's
                        // values, and the dialog stays open until the image listener or later
                        // threads finish.
                        if (headImg.isEmpty() || uname.isEmpty() || headImg.endsWith(File.separator)) {
                            ImageLoader.getInstance().loadImage(mUserInfo.mAvatarImagePath, mOptions, new SimpleImageLoadingListenerImpl());
                        } else {

                            mUserInfo.mName = uname;

                            mUserInfo.mAvatarImagePre = headimgpath;

                            mUserInfo.mAvatarImage = headImg;

                            // Plain concatenation: headimgpath "img/" and headImg "a.png" give
                            // "img/a.png". headimgpath must carry its own trailing separator.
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
     * Shared failure path: closes the dialog, shows the message and still reports login with the
     * current mUserInfo.
     */
    private void loginSuccessByError(String message) {
        Util.closeDialog(mWaitDialog);
        Util.toastDialogMessage(mContext, message);
        mCustomFilter.loginSuccess(mUserInfo);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    
    /**
     * Called back by UploadHeadImgThread, which got this instance as its CatalogCallback. value
     * becomes the avatar file name under the server's headimgpath; num is ignored. Finishing the
     * login is left to UpdateUserMessageThread, which receives mCustomFilter.
     */
    @Override
    public void oneIntOneString(int num, String value) {
        mUserInfo.mAvatarImage = value;

        mUserInfo.mAvatarImagePath = headimgpath + value;

        new UpdateUserMessageThread(mContext, mCustomFilter, mUserInfo).start();
    }

    /**
     * Handles the fallback avatar download started in onResponse.
     */
    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // If no bitmap arrives, mFile keeps its earlier value (null on first use), and the
            // upload below is still started.
            if (loadedImage != null) {
                String cachePath = BitmapFileSaver.getInstance().getImageDir(mContext);
                BitmapFileSaver.getInstance().saveBitmap(loadedImage, cachePath, "headimage.png", 0);
                // Built by concatenating the same directory string given to saveBitmap, so it
                // points at the file just written.
                mFile = new File(cachePath + "headimage.png");
            }
            new UploadHeadImgThread(mContext, AuthLoginThread.this, null, mFile, mUserInfo.mUserId, 1).upload();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Load failure or cancellation skips the upload, closes the dialog and reports login
            // with the fields already set.
            Util.closeDialog(mWaitDialog);
            mCustomFilter.loginSuccess(mUserInfo);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Util.closeDialog(mWaitDialog);
            mCustomFilter.loginSuccess(mUserInfo);
        }
    }
}
