/*
 * Sends one student's reply to a homework item to the server and reports the result through an
 * UpdateCallback. The caller gives the task a WorkInfo and the index of the reply to send, then
 * calls updateContent, which posts the request under the shared tag. The HTTP callback parses the
 * JSON answer and calls onUpdated with that same position, a success flag and the server message
 * or error text.
 */
package com.norrorix.education.store.thread.homework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.UpdateCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomeWorkContentTask implements DialogInterface.OnCancelListener{

	/**
	 * This is computed once, when the class loads, so every instance tags its requests with the
	 * same value.
	 */
	public static final String tag = UpdateHomeWorkContentTask.class.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private UpdateCallback callback;
	private WorkInfo workInfo = new WorkInfo();
	private int position;

	public UpdateHomeWorkContentTask(Context context,
			UpdateCallback callback, WorkInfo workInfo, int position){
		this.context = context;
		this.callback = callback;
		this.workInfo = workInfo;
		this.position = position;
	}
	
	public void updateContent(){
		
		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "HomeWork");
		paramMap.put("a", "UpdateHomeWorkContent");
		paramMap.put("classid", String.valueOf(workInfo.mClassId));
		paramMap.put("homeworkid", String.valueOf(workInfo.mId));
		// position must index an entry of mList_Content, because both the student id and the reply
		// text are read from it before the request is sent.
		paramMap.put("studentid", workInfo.mList_Content.get(position).mUserId);
		paramMap.put("reply", UrlCodec.encode(workInfo.mList_Content.get(position).mString_Now));
		HttpClient.post().url("http://edu.lessonstore.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback(){
			
			@Override
			public void onResponse(Object response){
				parseResponse((String) response);
			}
			
			public void parseResponse(String response){
				// context must be an Activity for this cast to work, and a finishing Activity gets
				// no callback at all.
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing success key throws and is reported as a failure. A missing code
					// reads as 0, so success true with no code also counts as a failure.
					boolean success = jsonObject.getBoolean("success");
					int code = jsonObject.optInt("code");
					if(success && code == 200){
						// Short pause before reporting the successful reply, posted so that the
						// main thread is not held meanwhile
						final String msg = jsonObject.getString("msg");
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								callback.onUpdated(true,position,msg);
							}
						}, 1500);
					}else{
						callback.onUpdated(false,position,jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					callback.onUpdated(false,position,e.toString());
				}
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				Log.d("www.lessonstore.example", e.toString());
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				callback.onUpdated(false,position,e.toString());
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This runs when the dialog it is attached to is cancelled, and it asks the application's
		// request manager to cancel all its requests.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
