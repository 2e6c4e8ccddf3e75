/*
 * Loads the classes that can still be ordered for a lesson and fills a list supplied by the
 * caller. Completion is signalled through FilterListener.twoIntFilter with the index given at
 * construction. The teacher details returned next to the list are packed into one TeacherInfo and
 * passed to JsonParser along with the classes. The same twoIntFilter(index, 0) call follows both a
 * successful and an unsuccessful reply, so the caller has to inspect the list to see whether
 * anything was added. Cancelling an attached dialog cancels only requests that carry this
 * instance's tag.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Description: 查询课程的可选班级
*/
public class QueryClassesTask implements DialogInterface.OnCancelListener {

	private Context context;
	private FilterListener callback;
	/**
	 * An instance field, so the timestamp is taken when each task is built; tasks created in the
	 * same millisecond share it.
	 */
	private final String tag = QueryClassesTask.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Echoed as the first argument of twoIntFilter so the caller can tell which query finished.
	 */
	private int index;
	private int schoolId;
	private int lessonId;

	public QueryClassesTask(Context context, FilterListener callback, int lessonId, int schoolId, int index) {
		this.context = context;
		this.callback = callback;
		this.lessonId = lessonId;
		this.schoolId = schoolId;
		this.index = index;
	}

	/**
	 * classes is filled in place by JsonParser after the reply arrives, so the caller must read
	 * the same list object once twoIntFilter fires.
	 */
	public void queryClasses(final ArrayList<ClassInfo> classes) {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "QueryClassCanOrder");
		// A school id of 0 or less omits rid from the request.
		if (schoolId > 0) {
			params.put("rid", String.valueOf(schoolId));
		}
		// Only the first page of up to 50 classes is requested; later pages are never fetched.
		params.put("pageno", "1");
		params.put("pagesize", "50");
		params.put("lessonid", String.valueOf(lessonId));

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
					        // Requires both success true and code 200; any other reply still
					        // reports completion with the list left unchanged.
					        if (object.getBoolean("success") && (object.getInt("code") == 200)) {
						        String imgprefix = object.getString("imgprefix");
						        JSONArray array = object.getJSONArray("list");
						        TeacherInfo teacherInfo = new TeacherInfo();
						        teacherInfo.mUserId = object.optString("teacheruserid");
						        teacherInfo.mTeacherName = UrlCodec.decode(object.optString("teachername"));
						        // The teacher image path is imgprefix plus teacherfaceimg, and
						        // teachername is decoded with UrlCodec before use.
						        teacherInfo.mFaceimg = imgprefix + object.optString("teacherfaceimg");
						        JsonParser.getInstance().parseClasses(context, array, classes, teacherInfo, imgprefix, 0);
						        callback.twoIntFilter(index, 0);
					        } else {
						        callback.twoIntFilter(index, 0);
					        }
				        } catch (JSONException e) {
					        // A malformed body only shows a toast and skips twoIntFilter, so no
					        // completion signal is sent.
					        StoreUtils.showToast(context, e.toString());
				        }
			        }
		        });
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels by this instance's tag through the HttpClient singleton, unlike the add and
		// delete tasks, which clear the whole request manager.
		HttpClient.getInstance().cancelTag(tag);
	}

}
