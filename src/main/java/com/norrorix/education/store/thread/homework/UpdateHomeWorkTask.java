/*
 * Edits the title and/or question of an existing homework item. On success it writes the new
 * values into the same WorkInfo and passes it to a HomeWorkUpdateCallback along with two
 * positions. Only non-empty new values are sent and applied, so an empty string means "leave that
 * field unchanged". Refusals, malformed replies and network errors show a dialog and make no
 * callback.
 */
package com.norrorix.education.store.thread.homework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.HomeWorkUpdateCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomeWorkTask implements DialogInterface.OnCancelListener{
	public static final String tag = UpdateHomeWorkTask.class.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private HomeWorkUpdateCallback callback;
	private WorkInfo workInfo = new WorkInfo();
	private String newTitle;
	private String newQuestion = "";
	private int position;
	/**
	 * position and subPosition play no part in the request. They are handed back unchanged to the
	 * callback so the caller can locate the edited item.
	 */
	private int subPosition;

	public UpdateHomeWorkTask(Context context,
							  HomeWorkUpdateCallback callback, WorkInfo workInfo,
							  String newTitle, String newQuestion, int position, int subPosition){
		this.context = context;
		this.workInfo = workInfo;
		this.callback = callback;
		this.newTitle = newTitle;
		this.newQuestion = newQuestion;
		this.position = position;
		this.subPosition = subPosition;
	}
	
	public void updateHomeWork(){

		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "HomeWork");
		paramMap.put("a", "UpdateHomeWork");
		paramMap.put("classid", String.valueOf(workInfo.mClassId));
		paramMap.put("homeworkid", String.valueOf(workInfo.mId));
		// Both new strings must be non-null, since isEmpty is called on them here and again in the
		// response handler.
		if(!newTitle.isEmpty()){
			paramMap.put("title", UrlCodec.encode(newTitle));
		}
		// Example: newTitle "Unit 3" with newQuestion "" sends only "title", and on success only
		// mWorkTitle changes.
		if(!newQuestion.isEmpty()){
			paramMap.put("question", UrlCodec.encode(newQuestion));
		}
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
					int code = jsonObject.optInt("code");
					if(success && code == 200){
						// The WorkInfo is changed in place only after the server confirms, so
						// after a failure the caller's object keeps its old values.
						if(!newTitle.isEmpty()){
							workInfo.mWorkTitle = newTitle;
						}
						if(!newQuestion.isEmpty()){
							workInfo.mWork_Question = newQuestion;
						}
						callback.onHomeWorkUpdated(position, subPosition, workInfo);
					}else{
						StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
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
		// Cancels all requests in requestManager rather than only this task's tag.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
