/*
 * Uploads one file as a multipart POST and hands the image string from the reply to the
 * FilterCallback. The file's hash is worked out in the constructor and used both as the upload
 * part's name and as the "filename" parameter. Network failures, parse failures and replies that
 * report failure all close the wait dialog and show a toast. Every request carries a tag unique to
 * this instance, so onCancel aborts only this upload. Both callbacks do nothing once the Activity
 * is finishing.
 */
package com.norrorix.education.store.utils.thread.school;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.file.FileHashUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgThread implements DialogInterface.OnCancelListener {

	/**
	 * Class name plus creation time in milliseconds, so cancelTag reaches only this instance's
	 * request; two instances built in the same millisecond would share it.
	 */
	private final String mTAG = UploadImgThread.class.getSimpleName() + System.currentTimeMillis();
	private FilterCallback mFilter;
	/**
	 * 60 * 1000 = 60000 ms, used alike for the connect, read and write timeouts.
	 */
	private final int mMaxConnectTime = 60 * 1000;
	private Context mContext;
	private File file;
	private WaitDialog mWaitDialog;
	private String mMd5 = "";
	private String id = "";

	public UploadImgThread(Context context, FilterCallback mFilter,
			WaitDialog waitDialog,File file) {
		super();
		mContext = context;
		this.mFilter = mFilter;
		this.file =file;
		if (null != waitDialog) {
			mWaitDialog = waitDialog;
		}
		// Hashed once here, so the file must already be readable when the object is built; start
		// reuses this value instead of hashing again.
		mMd5 = FileHashUtils.getFileHash(file);
	}

	public void start() {
		Log.d("aaa", " UploadHeadImgThread.start  1111111111");
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("filename",mMd5);
		OkHttpUtils
		.post()
		.url("http://api.example:8081/indexapp.php?c=Upload&a=UploadFile")
		.addFile("file", mMd5, file)
		.params(map)
		.tag(mTAG).build()
		.connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime)
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.d("aaa", " UploadHeadImgThread.start  "+e.toString());
				// The context must be an Activity, or this cast throws before the dialog is
				// closed.
				if (null != mContext && !((Activity) mContext).isFinishing()) {
					Util.closeDialog(mWaitDialog);
					Util.toastMessage(mContext, e.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if (null != mContext && !((Activity) mContext).isFinishing()) {
					try {
						JSONObject myJsonBean = new JSONObject(response);
						boolean success = myJsonBean.getBoolean("success");
						// Both conditions are needed: "success" true and "code" 200. On this path
						// the wait dialog is left open, so the filter callback has to close it.
						if (success && myJsonBean.getInt("code") == 200) {
							  String image = myJsonBean.getString("image");
							  mFilter.oneStringFilter(image);
						} else {
							Util.closeDialog(mWaitDialog);
							Util.toastMessage(mContext,
									myJsonBean.getString("msg"));
						}
					} catch (JSONException e) {
						Log.d("store.example", " UploadImgThread.start  "+e.toString());
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mContext, e.toString());
					}
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Hooked up as a dialog's cancel listener, this drops the in-flight upload carrying this
		// tag.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
