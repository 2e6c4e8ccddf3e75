/*
 * Posts a request asking the server to send an SMS code to the given mobile number and reports the
 * outcome to a CodeListener. Server code 0 means failure, and its msg is shown through
 * showLoadingDialog; any other code calls onSuccess with callbackArg, handed back unchanged.
 * Nothing here registers onCancel with a dialog, so a caller must attach it for cancellation to
 * work.
 */
package com.norrorix.education.store.thread.request2;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeSender implements DialogInterface.OnCancelListener{
	private Context context;
	private CodeListener callback;
	private int callbackArg;
	private String mobile = "";//用户手机号
	/**
	 * Static and fixed at class load, so cancelling it stops every pending SMS request from this
	 * class.
	 */
	public static final String TAG = SmsCodeSender.class.getSimpleName() + System.currentTimeMillis();
	public SmsCodeSender(Context context, CodeListener callback, String mobile, int callbackArg){
		this.context = context;
		this.callback = callback;
		this.mobile = mobile;
		this.callbackArg = callbackArg;
	}

	public void sendSmsCode(){

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "sendMessage");
		params.put("a", "sendSms");
		params.put("mobile", mobile);
		params.put("id","");
		params.put("type", "0");
		params.put("skip", "1");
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
					}
					@Override
					public void onError(Call call, Exception e) {
						// The cast means context must be an Activity; a finishing one gets no
						// dialog.
						if(context != null && !((Activity)context).isFinishing())
						StoreUtils.showLoadingDialog(context, e.toString());
					}

					public void handleResponse(String result) {
						if(context != null && !((Activity)context).isFinishing()){
							try{
								JSONObject data = new JSONObject(result);
								// Only code 0 counts as failure; a missing or non-integer code
								// throws JSONException and its text is shown instead.
								if(data.getInt("code")==0){
									StoreUtils.showLoadingDialog(context, data.getString("msg"));
								}else{
									callback.onSuccess(callbackArg);
								}
							}catch(JSONException e){
								StoreUtils.showLoadingDialog(context, e.toString());
							}
						}

					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		HttpClient.getInstance().cancelTag(TAG);
	}
}
