/*
 * Loads a single lesson by lesson id and school id and hands it to
 * LessonUpdateCallback.onLessonLoaded. The reply's list is parsed into a private list, and its
 * first entry replaces the default LessonInfo. When the reply is unsuccessful or the list is
 * empty, the callback receives the blank LessonInfo created with the task. Callers therefore get a
 * non-null object and must check its fields to see whether a lesson was found.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.LessonUpdateCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Description: 获取一个课程
*/
public class QueryOneLessonTask implements DialogInterface.OnCancelListener {

	private Context context;
	private LessonUpdateCallback callback;
	private final String tag = QueryOneLessonTask.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Private list that parseLessons fills; only its first element is used.
	 */
	private ArrayList<LessonInfo> lessons = new ArrayList<LessonInfo>();
	/**
	 * Default result reported when nothing is found, so onLessonLoaded is never passed null from
	 * here.
	 */
	private LessonInfo lessonInfo = new LessonInfo();
	/**
	 * Ids are kept as strings and sent unchanged as lessonid and rid, with no numeric formatting
	 * or range check.
	 */
	private String lessonId = "";
	private String schoolId = "";

	public QueryOneLessonTask(Context context, LessonUpdateCallback callback, String lessonId, String schoolId) {
		this.context = context;
		this.callback = callback;
		this.lessonId = lessonId;
		this.schoolId = schoolId;
	}

	public void queryOneLesson() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "QueryOneLesson");
		params.put("lessonid", lessonId);
		params.put("rid", schoolId);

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
					        // imgprefix is required even on failure replies; if it is absent,
					        // JSONException skips the callback and only a toast is shown.
					        String imgprefix = object.getString("imgprefix");
					        if (object.getBoolean("success") && (object.getInt("code") == 200)) {
						        JSONArray array = object.getJSONArray("list");
						        JsonParser.getInstance().parseLessons(context, array, lessons, imgprefix, 0);
						        // With an empty list, the default lessonInfo is reported instead
						        // of throwing on get(0).
						        if (!lessons.isEmpty()) {
							        lessonInfo = lessons.get(0);
						        }
						        callback.onLessonLoaded(lessonInfo);
					        } else {
						        // The server refused, so the blank default object is passed to
						        // signal that nothing was loaded.
						        callback.onLessonLoaded(lessonInfo);
					        }
				        } catch (JSONException e) {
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
