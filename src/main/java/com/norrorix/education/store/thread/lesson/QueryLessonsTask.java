/*
 * Fetches other orderable lessons from the same school as a given lesson, excluding that lesson,
 * and adds them to a list supplied by the caller. The same reply also fills a SchoolInfo with the
 * school's name, head image path and id. Both objects belong to the caller and are written in
 * place before FilterListener.twoIntFilter(index, index) signals completion. That signal follows
 * both successful and unsuccessful replies, but not network or parse errors.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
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
* @Description: 获取其他课程
*/
public class QueryLessonsTask implements DialogInterface.OnCancelListener {

	private Context context;
	private FilterListener callback;
	private final String tag = QueryLessonsTask.class.getSimpleName() + System.currentTimeMillis();
	private LessonInfo lessonInfo = new LessonInfo();
	private int index;

	public QueryLessonsTask(Context context, FilterListener callback, LessonInfo lessonInfo, int index) {
		this.context = context;
		this.callback = callback;
		this.lessonInfo = lessonInfo;
		this.index = index;
	}

	public void queryLessons(final ArrayList<LessonInfo> lessons, final SchoolInfo schoolInfo) {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "QueryLessonCanOrder");
		// removelessonid carries the current lesson's id so it is left out of the results; only
		// the first 10 lessons are requested.
		params.put("removelessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("rid", String.valueOf(lessonInfo.mSchoolId));
		params.put("pageno", "1");
		params.put("pagesize", "10");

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
					        // The school fields are filled before success is checked, so they are
					        // written even when the server refuses, as long as imgprefix is
					        // present.
					        String imgprefix = object.getString("imgprefix");
					        // roomname is URL-decoded; the head path is imgprefix joined to
					        // roomfaceimg, e.g. "p/" and "r.png" give "p/r.png".
					        schoolInfo.mSchoolName = UrlCodec.decode(object.optString("roomname"));
					        schoolInfo.mSchoolHeadPath = imgprefix + object.optString("roomfaceimg");
					        schoolInfo.mSchoolId = object.optString("rid");
					        if (object.getBoolean("success") && (object.getInt("code") == 200)) {
						        JSONArray array = object.getJSONArray("list");
						        // Lessons are appended to the caller's list; the trailing 0 is
						        // passed to parseLessons unchanged.
						        JsonParser.getInstance().parseLessons(context, array, lessons, imgprefix, 0);
						        callback.twoIntFilter(index, index);
					        } else {
						        // Completion is signalled even without a list, and the lessons
						        // list is then left as it was.
						        callback.twoIntFilter(index, index);
					        }
				        } catch (JSONException e) {
					        // A missing imgprefix ends here with a toast, leaving schoolInfo
					        // untouched and the callback uncalled.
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
