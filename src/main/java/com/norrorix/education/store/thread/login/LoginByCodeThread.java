/*
 * Logs a user in with a mobile number and a verification code, and uploads a default head image
 * first for accounts without an avatar. On code 200, loginByCode parses the reply into the
 * caller's UserInfo and stores the real user id. With an avatar present, the wait dialog closes
 * and onLoginSuccess fires at once. Otherwise, uploadHeadImage starts UploadHeadImgThread, whose
 * result reaches oneIntOneString, which runs UserInfoUpdater, whose result reaches
 * onUserInfoUpdated, which closes the dialog and reports success. The caller's wait dialog stays
 * open across this whole chain.
 */
package com.norrorix.education.store.thread.login;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.thread.request2.UserInfoUpdater;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.utils.filter.OnEditResultListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the callbacks it passes as this to UploadHeadImgThread and UserInfoUpdater,
 * so their results come back to its own methods.
 */
public class LoginByCodeThread implements DialogInterface.OnCancelListener, OnEditResultListener, CatalogCallback {

    private String tag = LoginByCodeThread.class.getSimpleName()  + System.currentTimeMillis();

    private IntFilterCallback callback;

    private Context context;

    /**
     * This is the caller's object: parseUserInfo fills it and the avatar fields are rewritten on
     * it, so the caller sees every change.
     */
    private UserInfo userInfo = new UserInfo();

    private WaitDialog loadingDialog;

    private String mobile = "";

    private String code = "";

    /**
     * This field is set only when the placeholder bitmap decodes.
     */
    private File headFile;

    public LoginByCodeThread(Context context, IntFilterCallback callback, String mobile, String code,
                             UserInfo userInfo, WaitDialog loadingDialog) {
        this.context = context;
        this.callback = callback;
        this.mobile = mobile;
        this.code = code;
        this.userInfo = userInfo;
        this.loadingDialog = loadingDialog;
        // The constructor reconfigures the caller's dialog to be cancellable, with this object as
        // its cancel listener, so backing out closes it and cancels requests.
        loadingDialog.setMessage(R.string.jm_login_loading_dialog_str);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(this);
    }

    public void loginByCode() {
        HashMap<String,String> param = StoreUtils.buildBaseParams(context);
        param.put("c","User");
        param.put("a","loginByMobile");
        param.put("id","");
        param.put("mobile",mobile);
        param.put("code",code);
        param.put("apptype","1");

        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php").params(param).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }

            // onError only logs when the context is null or the activity is finishing; otherwise
            // it closes the dialog and shows the exception text.
            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.school-app.example", "AuthLoginThread.start " + e.toString());
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                if (loadingDialog != null) {
                    StoreUtils.dismissWaitDialog(loadingDialog);
                    StoreUtils.showLoadingDialog(context,e.toString());
                }
            }

            public void handleResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 closes the dialog, shows the server's "msg" (empty
                    // if absent), and stops.
                    if (code != 200){
                        StoreUtils.dismissWaitDialog(loadingDialog);
                        StoreUtils.showLoadingDialog(context,jsonObject.optString("msg"));
                        return;
                    }
                    JsonParser.getInstance().parseUserInfo(context,jsonObject, userInfo);
                    // The id is stored before the avatar branch, so it is saved even if the later
                    // upload or update fails.
                    StoreUtils.setLoginUserId(context,userInfo.mRealUserId);
                    // Users without an avatar get the default head image uploaded first
                    if (userInfo.mAvatarImage.isEmpty() || userInfo.mAvatarImage.endsWith(File.separator)) {
                        // An empty name and a value ending in File.separator, such as "head/",
                        // both count as no avatar. The dialog stays open here because success is
                        // reported later, from onUserInfoUpdated.
                        uploadHeadImage();
                    } else {
                        StoreUtils.dismissWaitDialog(loadingDialog);
                        callback.onLoginSuccess(userInfo);
                    }
                } catch (JSONException e) {
                    StoreUtils.dismissWaitDialog(loadingDialog);
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

        });
    }

    private void uploadHeadImage() {
        // The bundled placeholder resource is decoded and written as headimage.png into the
        // directory returned by getImageDir.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_user_before_loading);
        if (bitmap != null) {
            String headImagePath = BitmapFileSaver.getInstance().getImageDir(context);
            BitmapFileSaver.getInstance().saveBitmap(bitmap, headImagePath,
                    "headimage.png", 0);
            // The path is built by plain concatenation, so getImageDir's result must end with a
            // separator for this File to match the saved image.
            headFile = new File(headImagePath + "headimage.png");
        }
        // No progress dialog is passed. Index 1 comes back unchanged in oneIntOneString, and the
        // upload uses mUserId rather than mRealUserId.
        UploadHeadImgThread thread = new UploadHeadImgThread(context,this,null,headFile,userInfo.mUserId,1);
        thread.upload();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling closes the shared wait dialog and then calls cancelAll on the application's
        // request manager.
        StoreUtils.dismissWaitDialog(loadingDialog);
        MyApplication.getInstance().requestManager.cancelAll();
    }


    @Override
    public void oneIntOneString(int index, String avatarImage) {
        // The image name arrives from the upload, and the display path becomes the prefix followed
        // by that name. The profile is then saved through UserInfoUpdater with the same wait
        // dialog.
        userInfo.mAvatarImage = avatarImage;
        userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + avatarImage;
        UserInfoUpdater updater = new UserInfoUpdater(context, this, userInfo, "", userInfo.mUserId, loadingDialog);
        updater.updateUser();
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        // This is the last step of the no-avatar path: the dialog closes only now, and the updated
        // user is reported.
        StoreUtils.dismissWaitDialog(loadingDialog);
        callback.onLoginSuccess(userInfo);
    }
}
