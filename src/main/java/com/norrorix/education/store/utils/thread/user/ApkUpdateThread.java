/*
 * Checks the server for a newer APK. When it finds one that ApkDownloadManager does not already
 * have, it stores the url and size in shared preferences and passes the details to an
 * ApkCustomFilter. The constructor reads the installed versionCode and versionName, and for type 2
 * also builds a cancelable WaitDialog wired to this listener; start then sends those values in a
 * GET request. Type 2 is the only mode that shows toasts, and every instance shares one static tag
 * for cancelling.
 */
package com.norrorix.education.store.utils.thread.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.SharedPreferenceUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.thread.download.ApkDownloadManager;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateThread implements DialogInterface.OnCancelListener{

    private Context mContext;
    private ApkCustomFilter mCustomFilter;
    private WaitDialog mWaitDialog;
    /**
     * Only the value 2 changes behavior: it creates the wait dialog and enables the toasts in the
     * callbacks.
     */
    private int mType = 0;

    private int mVersionCode = 0;
    private String mVersionName = "";
    /**
     * Static, so it is computed once when the class loads. Every instance shares it, and onCancel
     * aborts all version checks in flight, not just this one.
     */
    public static final String TAG = ApkUpdateThread.class.getSimpleName() + System.currentTimeMillis();

    public ApkUpdateThread(Context context, ApkCustomFilter filter, int type) {
        mContext = context;
        mCustomFilter = filter;
        mType = type;

        if (type == 2) {
            mWaitDialog = new WaitDialog(context);
            mWaitDialog.setMessage(R.string.jm_check_update_dialog_str);
            mWaitDialog.setCancelable(true);
            mWaitDialog.setOnCancelListener(this);
        }

        // If the package lookup fails, the version stays 0 and "", and those values are still
        // sent.
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void start(){
        // A plain map rather than Util.getMap, so only these three keys are sent.
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "41");
        params.put("version_code", String.valueOf(mVersionCode));
        params.put("version_name", mVersionName);

        OkHttpUtils.get().url("http://www.server.example:8080/jmcomicv2/v20/apk/check_version.json")
                .params(params).tag(TAG).build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        if(mWaitDialog != null){
                            Util.closeDialog(mWaitDialog);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if(mType == 2 && mWaitDialog != null &&mContext != null) {
                            Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (mContext == null) {
                                return;
                            }
                            JSONObject mResponse = new JSONObject(response);
                            // A code other than 0 is the branch that reads version data; code 0
                            // carries only a msg, which is toasted for type 2. Such a response
                            // must also hold a paths object with serverip, or getJSONObject throws
                            // and the catch skips all update handling.
                            if(mResponse.getInt("code") != 0) {
                                // server address check; its result is not used
                                if(mResponse.getJSONObject("paths").getString("serverip").equals("203.0.113.10")){}

                                // Example: has_new_version true with an apk_url not yet known to
                                // ApkDownloadManager sets updatestate to 1 and saves apkPath and
                                // apkSize before calling apkUpdate. has_new_version false, or a
                                // url already known, sets updatestate to 2.
                                if (mResponse.getBoolean("has_new_version")
                                        && !ApkDownloadManager.getInstantce().isExist(mResponse.getString("apk_url"))) {
                                    SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "updatestate", 1);
                                    final String apk_url = mResponse.getString("apk_url");
                                    String apk_msg = mResponse.getString("apk_msg");
                                    String version_name = mResponse.getString("version_name");
                                    long apk_size = mResponse.getLong("apk_size");

                                    SharedPreferenceUtil.getIntance().insertStringData(mContext, "apkPath", apk_url);
                                    SharedPreferenceUtil.getIntance().insertLongData(mContext, "apkSize", apk_size);

                                    mCustomFilter.apkUpdate(apk_url, apk_msg, apk_size, version_name);

                                } else {

                                    SharedPreferenceUtil.getIntance().insertIntegerData(mContext, "updatestate", 2);
                                    if (mType == 2) {
                                        // The message says the installed version is already the
                                        // latest.
                                        Util.toastMessage(mContext, "已是最新");
                                    }
                                }
                            }else{
                                if(mType == 2) {
                                    Util.toastMessage(mContext, mResponse.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, with no toast and no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mWaitDialog != null) {
            Util.closeDialog(mWaitDialog);
        }
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    public interface ApkCustomFilter {
        void apkUpdate(String url, String msg, long size, String version_name);
    }

}
