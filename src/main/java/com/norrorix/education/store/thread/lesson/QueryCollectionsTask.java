/*
 * Asks whether one lesson is in the user's collection and reports the answer as 1 or 0 through
 * FilterListener.twoIntFilter, alongside the caller's index. Lesson and school ids are read from
 * the LessonInfo given at construction, and that object is not modified. Any reply that is not
 * success with code 200 counts as not collected.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Description: 查询课程是否收藏
*/
public class QueryCollectionsTask implements DialogInterface.OnCancelListener {

	private Context context;
	private FilterListener callback;
	/**
	 * Set per instance when the task is built; onCancel cancels only requests with this tag.
	 */
	private final String tag = QueryCollectionsTask.class.getSimpleName() + System.currentTimeMillis();
	private LessonInfo lessonInfo = new LessonInfo();
	/**
	 * Returned as the first argument of twoIntFilter to identify this query to the caller.
	 */
	private int index;

	public QueryCollectionsTask(Context context, FilterListener callback, LessonInfo lessonInfo, int index) {
		this.context = context;
		this.callback = callback;
		this.lessonInfo = lessonInfo;
		this.index = index;
	}

	public void queryCollections() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Collection");
		params.put("a", "QueryCollections");
		// Both ids are read from the LessonInfo when the request is built, so changes to it
		// afterwards do not affect a request already sent.
		params.put("rid", String.valueOf(lessonInfo.mSchoolId));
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
				        StoreUtils.showToast(context, e.toString());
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
					        // The second argument is 1 for collected and 0 otherwise; a readable
					        // failure reply also gives 0.
					        if (object.getBoolean("success") && (object.getInt("code") == 200)) {
						        // 已收藏
						        callback.twoIntFilter(index, 1);
					        } else {
						        // 不存在收藏
						        callback.twoIntFilter(index, 0);
					        }
				        } catch (JSONException e) {
					        // Parse failures only show a toast, so the listener gets no answer at
					        // all, not even 0.
					        StoreUtils.showToast(context, e.toString());
				        }
			        }
		        });
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels only this instance's tagged request through the HttpClient singleton.
		HttpClient.getInstance().cancelTag(tag);
	}

}
