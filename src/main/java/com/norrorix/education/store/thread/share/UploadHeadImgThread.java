/*
 * Uploads one image file as a multipart POST and passes the image URL reported by the server to
 * FilterCallback. The constructor hashes the file to get a name, which is used both as the
 * 'filename' parameter and as the multipart file name. request() sends the file with 60-second
 * connect, read and write timeouts. On failure the given WaitDialog is dismissed and a toast shows
 * the reason. On success the dialog is left for the caller and only the callback runs.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.FileHashUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeadImgThread implements DialogInterface.OnCancelListener {
	/**
	 * An instance field, so each upload gets its own tag (class name plus the time of construction
	 * in milliseconds), and onCancel stops only requests carrying this tag.
	 */
	private final String TAG = UploadHeadImgThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context context;
	private FilterCallback callback;
	/**
	 * Stays null when none is passed, and the error paths still hand it to dismissWaitDialog.
	 */
	private WaitDialog progressDialog;

	private File file;
	private String fileName = "";
	private String fileKey = "";
	/**
	 * 60 * 1000 = 60000 ms, applied to the connect, read and write timeouts alike.
	 */
	private final int timeoutMs = 60 * 1000;

	public UploadHeadImgThread(Context context, FilterCallback callback,
			WaitDialog progressDialog, File file) {
		this.context = context;
		this.callback = callback;
		this.file = file;
		if (progressDialog!=null) {
			this.progressDialog = progressDialog;
		}
		// The hash is computed once here and reused in request(), so changing the file's contents
		// after construction does not change the name that is sent.
		this.fileName = FileHashUtils.getFileHash(this.file);
	}

	/**
	 * 发送上传图片请求
	 */
	public void request() {
		HashMap<String, String> mParams = StoreUtils.buildBaseParams(context);
		mParams.put("filename", fileName);
		com.norrorix.education.store.utils.http.HttpClient.post()
				.url("http://edu.school.example:8081/indexapp.php?c=Upload&a=UploadFile").addFile("file", fileName, file)
				.params(mParams).tag(TAG).build().connTimeOut(timeoutMs).readTimeOut(timeoutMs).writeTimeOut(timeoutMs)
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					@Override
					public void onError(Call call, Exception e) {
						// Logged before the finishing check, so network errors are recorded even
						// after the page has closed.
						Log.d("www.school.example", " UploadHeadImgThread.start  " + e.toString());
						// 页面关闭后不再处理
						if (context == null
								|| ((Activity) context).isFinishing() == true) {
							return;
						}
						StoreUtils.dismissWaitDialog(progressDialog);
						StoreUtils.showToast(context,e.toString());
					}
				});
	}

	protected void handleResponse(String response) {
		// 页面关闭后不再处理
		if (context == null || ((Activity) context).isFinishing() == true) {
			return;
		}
		try {
			JSONObject data = new JSONObject(response);
			// Success needs both 'success' true and 'code' equal to 200. A missing 'code' throws,
			// and the catch then dismisses the dialog and shows the exception text.
			if (data.getBoolean("success") == false
					|| data.getInt("code") != 200) {
				StoreUtils.dismissWaitDialog(progressDialog);
				StoreUtils.showToast(context,data.getString("msg"));
			} else {
				// optString yields an empty string when 'image' is absent, so the callback can
				// receive an empty URL.
				String strUrl = data.optString("image");
				callback.oneStringFilter(strUrl);
			}
		} catch (JSONException e) {
			Log.d("www.school.example", " UploadImgThread.onResponse  " + e.toString());
			StoreUtils.dismissWaitDialog(progressDialog);
			StoreUtils.showToast(context,e.toString());
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Cancels by this instance's TAG through HttpClient, so other requests in flight keep
		// running.
		com.norrorix.education.store.utils.http.HttpClient.getInstance().cancelTag(TAG);
	}

}
