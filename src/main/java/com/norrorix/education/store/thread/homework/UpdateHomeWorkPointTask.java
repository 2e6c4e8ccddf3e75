/*
 * Posts a point list for one homework item, identified by the class and homework ids in a
 * WorkInfo, and reports true or false through a BoolResultCallback. A reply succeeds only with
 * "success" true and code 200. A refusal shows the "msg" text and then reports false, while
 * malformed replies and network errors only show the error text.
 */
package com.norrorix.education.store.thread.homework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.BoolResultCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomeWorkPointTask implements DialogInterface.OnCancelListener{
	public static final String tag = UpdateHomeWorkPointTask.class.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private BoolResultCallback callback;
	private WorkInfo workInfo = new WorkInfo();
	/**
	 * Sent exactly as given, without UrlCodec encoding.
	 */
	private String pointList = "";

	public UpdateHomeWorkPointTask(Context context,
			BoolResultCallback callback, WorkInfo workInfo, String pointList){
		this.context = context;
		this.callback = callback;
		this.workInfo = workInfo;
		this.pointList = pointList;
	}
	
	public void updatePoint(){
		
		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "HomeWork");
		paramMap.put("a", "UpdateHomeWorkPoint");
		paramMap.put("classid", String.valueOf(workInfo.mClassId));
		paramMap.put("homeworkid", String.valueOf(workInfo.mId));
		paramMap.put("pointlist", pointList);
		HttpClient.post().url("http://edu.lessonstore.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback(){
			
			@Override
			public void onResponse(Object response){
				parseResponse((String) response);
			}
			
			public void parseResponse(String response){
				// The context must be an Activity. A closed or closing screen gets neither a
				// dialog nor a callback.
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean success = jsonObject.getBoolean("success");
					// A missing code gives 0 from optInt and so counts as failure.
					int code = jsonObject.optInt("code");
					if(success && code == 200){
						callback.onResult(true);
					}else{
						// A reply without "msg" throws here, so the catch shows the exception and
						// onResult(false) is not reached.
						StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
						callback.onResult(false);
					}
				} catch (JSONException e) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				Log.d("www.lessonstore.example", e.toString());
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				StoreUtils.showLoadingDialog(context, e.toString());
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels everything in requestManager, not just this task's tagged request.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
