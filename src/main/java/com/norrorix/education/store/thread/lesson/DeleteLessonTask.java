/*
 * Deletes one lesson on the server by lesson id and school, then asks a CodeListener to remove the
 * row at the position given at construction. The caller builds the task with that list position,
 * calls deleteLesson, and may attach the task as a dialog cancel listener. Errors and a false
 * success flag are shown through StoreUtils.showLoadingDialog, and removeItem is called only on
 * success.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteLessonTask implements DialogInterface.OnCancelListener {
	
	/**
	 * Computed once when the class is initialised and shared by all instances.
	 */
	public static final String tag = DeleteLessonTask.class.getSimpleName() + System.currentTimeMillis();
	private LessonInfo lessonInfo = new LessonInfo();
	private CodeListener callback;
	private Context context;
	/**
	 * Index of the lesson in the caller's list; it is handed back unchanged to removeItem and not
	 * range-checked here.
	 */
	private int position;

	public DeleteLessonTask(Context context, CodeListener callback, LessonInfo lessonInfo, int position) {
		this.context = context;
		this.position = position;
		this.callback = callback;
		this.lessonInfo = lessonInfo;
	}
	
	public void deleteLesson() {
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		// Controller and action go in the form body here rather than in the URL query string.
		params.put("c" ,"Lesson");
		params.put("a", "DeleteLesson");
		params.put("rid", StoreUtils.getSchoolId(context));
		params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
		
		HttpClient.post()
		        .url("http://school.example:8081/indexapp.php")
		        .params(params)
		        .tag(tag)
		        .build()
		        .execute(new HttpCallback() {
			
					@Override
					public void onError(Call call, Exception e) {
						if (context == null || ((Activity) context).isFinishing()) {
							return;
						}
						StoreUtils.showLoadingDialog(context, e.toString());
					}
					
					@Override
					public void onResponse(Object response) {
					    handleResponse((String) response);
					}

			        public void handleResponse(String response) {
			        	if (context == null || ((Activity) context).isFinishing()) {
	    		    		return;
	    		    	}
			        	JSONObject object;
						try {
							object = new JSONObject(response);
							if (object.getBoolean("success")) {
				    			// Rebuilds mFaceImgPath from the stored prefix and file name
				    			// before the row is removed.
				    			lessonInfo.mFaceImgPath = lessonInfo.mFaceImgPre + lessonInfo.mFaceImg;
				    			callback.removeItem(position);
				    		} else {
				    			// Uses getString, so a failure reply without msg throws and shows
				    			// the exception text instead.
				    			StoreUtils.showLoadingDialog(context, object.getString("msg"));
				    		}
						} catch (JSONException e) {
							StoreUtils.showLoadingDialog(context, e.toString());
						}
			        }
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels all requests in the application's request manager, not only this task's.
		MyApplication.getInstance().requestManager.cancelAll();
	}
	
}
