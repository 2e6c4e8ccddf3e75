/*
 * Sends one enrollment request with a phone number, name, grade and lesson, and shows the outcome
 * through a WaitDialog and an AccountSaveListener. The constructor sets up the dialog and
 * registers this object as its cancel listener. enroll then posts the request. The response either
 * reports success to the listener, or dismisses the dialog and shows the server message or the
 * error text. Cancelling the dialog dismisses it and cancels pending requests through the
 * application's requestManager.
 */
package com.norrorix.education.store.thread.enroll;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollTask implements DialogInterface.OnCancelListener{

	/**
	 * This is an instance field with the creation time appended, so each task tags its request
	 * with its own label.
	 */
	private String tag = EnrollTask.class.getSimpleName() + System.currentTimeMillis();
	private WaitDialog loadingView;
	private Context context;
	private AccountSaveListener listener;
	private String phone = "";
	private String name = "";
	private String gradeName = "";
	private String lessonName = "";
	
	public EnrollTask(Context context, AccountSaveListener listener, String phone, String name,
                      String gradeName, String lessonName, WaitDialog loadingView) {
		this.context = context;
		this.listener = listener;
		this.phone = phone;
		this.name = name;
		this.gradeName = gradeName;
		this.lessonName = lessonName;
		this.loadingView = loadingView;
		// loadingView must be non-null here. The cancelable flag plus the registered listener make
		// a back press on the dialog run onCancel below.
		loadingView.setMessage(R.string.jm_in_progress_signup_str);
		loadingView.setCancelable(true);
		loadingView.setOnCancelListener(this);
	}

	public void enroll(){
		
		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "EnrollUser");
		paramMap.put("a", "AddCommonEnrollUser");
		// The phone number is sent unencoded, while the three text fields pass through
		// UrlCodec.encode.
		paramMap.put("phone", phone);
		paramMap.put("name", UrlCodec.encode(name));
		paramMap.put("gradename", UrlCodec.encode(gradeName));
		paramMap.put("lessonname", UrlCodec.encode(lessonName));
		HttpClient.post().url("http://edu.lessonstore.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {
			
			@Override
			public void onResponse(Object response){
				parseResponse((String) response);
			}
			
			public void parseResponse(String response){
				// The context must be an Activity or this cast throws. When the screen is closed
				// or closing, no dialog is shown and no listener is called.
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Only "code" decides success. A body without it throws in getInt and lands in
					// the catch, which shows the exception text. The dialog is not dismissed on
					// the success path.
					if(code == 200){
						listener.onEnrollSuccess();
					}else{
						StoreUtils.dismissWaitDialog(loadingView);
						StoreUtils.showLoadingDialog(context, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					StoreUtils.dismissWaitDialog(loadingView);
					StoreUtils.showLoadingDialog(context, e.toString());
				}
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				Log.d("www.lessonstore.example", "AuthLoginThread.start " + e.toString());
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				if(loadingView != null){
					StoreUtils.dismissWaitDialog(loadingView);
					StoreUtils.showLoadingDialog(context, e.toString());
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StoreUtils.dismissWaitDialog(loadingView);
		// Cancels through requestManager.cancelAll rather than by this task's tag.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
