/*
 * Loads the content entries of one homework item, identified by the class id and id in a WorkInfo,
 * and hands the parsed list to a WorkContentCallback. The reply's image prefix and the "content"
 * array of its first "list" entry go to JsonParser.parseWorkContents, which receives the task's
 * own contentList before the callback does. Failures show a dialog with the server message or the
 * exception text and make no callback.
 */
package com.norrorix.education.store.thread.homework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.WorkContentCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryHomeWorkContentTask implements DialogInterface.OnCancelListener{

	public static final String tag = QueryHomeWorkContentTask.class.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private WorkContentCallback callback;
	private WorkInfo workInfo = new WorkInfo();
	/**
	 * There is one list per task, so repeated queryContent calls on the same instance hand the
	 * same list to the parser and to the callback.
	 */
	private ArrayList<WorkContentInfo> contentList = new ArrayList<WorkContentInfo>();
	
	public QueryHomeWorkContentTask(Context context,
			WorkContentCallback callback, WorkInfo workInfo){
		this.context = context;
		this.callback = callback;
		this.workInfo = workInfo;
	}
	
	public void queryContent(){
		
		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "HomeWork");
		paramMap.put("a", "QueryHomeWorkContent");
		// Both ids come from the WorkInfo given to the constructor, and no other homework input is
		// sent.
		paramMap.put("classid", String.valueOf(workInfo.mClassId));
		paramMap.put("homeworkid", String.valueOf(workInfo.mId));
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
					if(success){
						// imgprefix is read before the list, so a reply that lacks it fails with a
						// JSONException even when the list is present.
						String imgPrefix = jsonObject.getString("imgprefix");
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						// With an empty "list" array the parser is skipped, and the callback still
						// receives contentList, which is empty unless an earlier call on this
						// instance filled it.
						if(jsonArray != null && jsonArray.length() > 0){
							// Only the first entry carries the content array
							jsonArray = jsonArray.optJSONObject(0).optJSONArray("content");
							JsonParser.getInstance().parseWorkContents(context, jsonArray, contentList,
									imgPrefix, workInfo.mId);
						}
						callback.onContentLoaded(contentList);
					}else{
						StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				StoreUtils.showLoadingDialog(context, e.toString());
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels every request in requestManager rather than only this task's tag.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
