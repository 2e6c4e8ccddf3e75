/*
 * Fetches the first page of comments for a lesson and adds them to a list supplied by the caller
 * through JsonParser.parseLessonComments. It then calls FilterListener.twoIntFilter(index, index).
 * The callback fires after both a successful and an unsuccessful reply. Only a network error or a
 * malformed body leaves it uncalled, with a toast shown instead.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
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
* @Description: 获取课程留言列表
*/
public class QueryCommentsTask implements DialogInterface.OnCancelListener {

	private Context context;
	private FilterListener callback;
	private final String tag = QueryCommentsTask.class.getSimpleName() + System.currentTimeMillis();
	private LessonInfo lessonInfo = new LessonInfo();
	private int index;

	public QueryCommentsTask(Context context, FilterListener callback, LessonInfo lessonInfo, int index) {
		this.context = context;
		this.callback = callback;
		this.lessonInfo = lessonInfo;
		this.index = index;
	}

	public void queryComments(final ArrayList<LessonCommentInfo> comments) {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Comment");
		params.put("a", "QueryLessonComments");
		params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("rid", String.valueOf(lessonInfo.mSchoolId));
		// parentid and replypagesize are fixed at 0, and only page 1 with 10 comments is
		// requested; no later pages are fetched.
		params.put("parentid", "0");
		params.put("replypagesize", "0");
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
					        if (object.getBoolean("success") && (object.getInt("code") == 200)) {
						        // imgprefix is read before list and passed to the parser for image
						        // paths; if it is missing, JSONException skips parsing and the
						        // callback.
						        String imgprefix = object.getString("imgprefix");
						        JSONArray array = object.getJSONArray("list");
						        JsonParser.getInstance().parseLessonComments(context, array, comments, imgprefix);
						        // Both arguments are the index, unlike the class and collection
						        // queries, which put 0 or a flag in the second position.
						        callback.twoIntFilter(index, index);
					        } else {
						        // Reported even when the server refuses, so the caller stops
						        // waiting; the comment list is left as it was.
						        callback.twoIntFilter(index, index);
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
