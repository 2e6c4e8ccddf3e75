/*
 * Asks the server whether a newer APK exists and, if so, hands its URL, message, size and version
 * name to an UpdateCallback. The constructor reads the installed versionCode and versionName, and
 * checkUpdate posts them along with the base params. The response decides between calling
 * showUpdate and recording under the "updatestate" preference that no update is due. Mode 2 adds a
 * cancelable wait dialog plus toasts for errors and for the no-update case; any other mode runs
 * silently. Cancelling the dialog cancels every request carrying TAG.
 */
package com.norrorix.education.store.thread.request2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.thread.download.ApkDownloadRegistry;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 检查更新器
 */
public class AppUpdateChecker implements DialogInterface.OnCancelListener {
	private Context context;
	private UpdateCallback callback;
	private int mode;//为2时显示进度框和结果提示
	private WaitDialog progressDialog;
	private int versionCode;
	/**
	 * Built once when the class loads, so all instances share it and cancelTag stops every update
	 * check in flight, not just this instance's.
	 */
	public static final String TAG = AppUpdateChecker.class.getSimpleName() + System.currentTimeMillis();
	private String versionName = "";
	public AppUpdateChecker(Context context, UpdateCallback callback, int mode){
		this.context = context;
		this.callback = callback;
		this.mode = mode;
		// Only mode 2 gets a dialog; otherwise progressDialog stays null, which the callbacks use
		// as a second check for mode 2.
		if(mode == 2){
			progressDialog = new WaitDialog(context);
			progressDialog.setMessage(R.string.jm_check_update_dialog_str);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void checkUpdate(){

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Room");
		params.put("a", "GetApkInfo");
		params.put("version_code", String.valueOf(versionCode));
		params.put("version_name", versionName);
		HttpClient.post()
				.url("http://api.store.example:8081/indexapp.php")
				.params(params)
				.tag(TAG)
				.build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object result) {
						handleResponse((String) result);
					}

					@Override
					public void onAfter() {
						if(progressDialog != null) StoreUtils.dismissWaitDialog(progressDialog);
					}
					@Override
					public void onError(Call call, Exception e) {
						if(mode == 2 && progressDialog != null){
							if(!(context==null)){
								StoreUtils.showToastResId(context, R.string.jm_net_is_not_connect_str);
							}
						}
					}

					public void handleResponse(String result) {

						try {
							if(!(context == null)){
								JSONObject data = new JSONObject(result);
								// Only code 200 is treated as a valid answer; any other code shows
								// the server's msg in mode 2 and leaves the preferences untouched.
								if (data.getInt("code") == 200) {
									String serverCodeStr = data.optString("version_code");
									Integer serverVersionCode = Integer.valueOf(serverCodeStr);
									// For example, local 5 and server "7" with an unregistered
									// apk_url offer the update. Server "5", or a URL already in
									// ApkDownloadRegistry, falls to the else branch and writes
									// updatestate 2.
									if(serverVersionCode > versionCode && !ApkDownloadRegistry.getInstance().contains(data.getString("apk_url"))){
										PreferenceUtils.getInstance().putInt(context,"updatestate", 1);//有新版本

										String url = data.getString("apk_url");
										String msg = data.optString("apk_msg");
										String serverVersionName = data.optString("version_name");
										long size = data.optLong("apk_size");
										// Saved alongside updatestate 1 so later readers of the
										// preferences see the same apk details the callback got.
										PreferenceUtils.getInstance().putString(context,"apkPath", url);
										PreferenceUtils.getInstance().putLong(context,"apkSize", size);

										callback.showUpdate(url, msg, size, serverVersionName);
									}else{
										PreferenceUtils.getInstance().putInt(context,"updatestate", 2);//无新版本或已在下载
										if (mode == 2){
											StoreUtils.showToast(context, "已是最新");
										}
									}
								}else if(mode == 2){
									StoreUtils.showToast(context, data.getString("msg"));
								}
							}

						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(progressDialog != null) StoreUtils.dismissWaitDialog(progressDialog);
		HttpClient.getInstance().cancelTag(TAG);
	}

	public interface UpdateCallback{
		void showUpdate(String url, String msg, long fileSize, String updateVersion);
	}

}
