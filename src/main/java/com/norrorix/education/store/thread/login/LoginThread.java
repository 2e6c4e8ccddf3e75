/*
 * Logs a user in with a mobile number and a password. The constructor hashes the password to a
 * lower-case MD5 hex string and builds its own cancellable WaitDialog. On code 200, login parses
 * the reply into the caller's UserInfo, stores the real user id, closes the dialog and calls
 * onLoginSuccess. Any other code, a parse error or a transport error closes the dialog and shows a
 * message, and cancelling the dialog calls cancelAll on the application's request manager.
 */
package com.norrorix.education.store.thread.login;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.filter.IntFilterCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginThread implements DialogInterface.OnCancelListener {

    private String tag = LoginThread.class.getSimpleName()  + System.currentTimeMillis();

    private IntFilterCallback callback;

    private Context context;

    /**
     * The constructor replaces this default with the caller's object, which parseUserInfo then
     * fills in place.
     */
    private UserInfo userInfo = new UserInfo();

    private WaitDialog loadingDialog;

    private String mobile = "";

    /**
     * After construction this holds the hash, not the typed password. The empty default is always
     * overwritten.
     */
    private String password = "";

    public LoginThread(Context context, IntFilterCallback callback, String mobile, String password, UserInfo userInfo) {
        this.context = context;
        this.callback = callback;
        this.mobile = mobile;
        // The hash is computed once, so the clear password is not kept in the object. toLowerCase
        // makes the hex lower-case whatever case Md5Util returns.
        this.password = Md5Util.md5HexOfString(password).toLowerCase();
        this.userInfo = userInfo;
        // The dialog is created with the caller's context and is cancellable, with this object as
        // its listener.
        loadingDialog = new WaitDialog(context);
        loadingDialog.setMessage(R.string.jm_login_loading_dialog_str);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(this);
    }

    public void login() {
        HashMap<String,String> param = StoreUtils.buildBaseParams(context);
        param.put("c","User");
        param.put("a","loginmobile");
        param.put("id","");
        param.put("mobile",mobile);
        param.put("password",password);

        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php").params(param).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.school-app.example", "AuthLoginThread.start " + e.toString());
                // Errors arriving after the context is gone or the activity is finishing are
                // dropped without closing the dialog.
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
                    // getInt throws when "code" is missing, so the reply ends in the catch block
                    // and shows the exception text.
                    int code = jsonObject.getInt("code");

                    // On a non-200 code the server's "msg" is shown, or an empty text when the key
                    // is absent, and parsing stops.
                    if (code != 200){
                        StoreUtils.dismissWaitDialog(loadingDialog);
                        StoreUtils.showLoadingDialog(context,jsonObject.optString("msg"));
                        return;
                    }
                    JsonParser.getInstance().parseUserInfo(context,jsonObject, userInfo);
                    // The id is stored before the dialog closes, so it is already saved when
                    // onLoginSuccess runs.
                    StoreUtils.setLoginUserId(context,userInfo.mRealUserId);
                    StoreUtils.dismissWaitDialog(loadingDialog);
                    callback.onLoginSuccess(userInfo);
                } catch (JSONException e) {
                    StoreUtils.dismissWaitDialog(loadingDialog);
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling closes the dialog first, then calls cancelAll on the application's request
        // manager.
        StoreUtils.dismissWaitDialog(loadingDialog);
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
