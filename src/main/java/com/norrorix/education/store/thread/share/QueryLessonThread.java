/*
 * Checks whether a school has lessons and reports yes or no through BoolResultCallback. request()
 * posts the school id with a fixed page size of 10 and page number 1, so only the first page is
 * requested. handleResponse parses the reply's list into schoolList, using the image prefix, and
 * calls onResult(true) when the parser reports a count above zero, otherwise onResult(false). If
 * 'success' is false, the JSON is malformed or the network fails, the callback is never called and
 * nothing is shown, so callers must not wait on it.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.BoolResultCallback;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryLessonThread implements DialogInterface.OnCancelListener {

	/**
	 * Static, so all instances of this class share one tag made of the class name and the load
	 * time in milliseconds.
	 */
	public final static String TAG = QueryLessonThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context context;

	private BoolResultCallback callback;
	private SchoolInfo schoolInfo = new SchoolInfo();
	private ArrayList<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();

	public QueryLessonThread(Context context, BoolResultCallback callback, SchoolInfo schoolInfo) {
		this.context = context;
		this.callback = callback;
		this.schoolInfo = schoolInfo;
	}

	/**
	 * 发送查询课程请求
	 */
	public void request() {
		HashMap<String, String> mParams = StoreUtils.buildBaseParams(context);
		mParams.put("c", "Lesson");
		mParams.put("a", "QueryLesson");
		// The school id is read from the SchoolInfo given to the constructor; a null one would
		// throw here, before anything is sent.
		mParams.put("queryrid", String.valueOf(schoolInfo.mSchoolId));
		mParams.put("pagesize", String.valueOf(10));
		mParams.put("pageno", String.valueOf(1));
		com.norrorix.education.store.utils.http.HttpClient.post()
				.url("http://edu.school.example:8081/indexapp.php").params(mParams).tag(TAG).build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					// Only the finishing check runs, so network failures produce no callback and
					// no message.
					@Override
					public void onError(Call call, Exception e) {
						// 页面关闭后不再处理
						if (context == null
								|| ((Activity) context).isFinishing() == true) {
							return;
						}
					}
				});
	}

	protected void handleResponse(String response) {
		// 页面关闭后不再处理
		if (context == null || ((Activity) context).isFinishing() == true) {
			return;
		}
		try {
			JSONObject data = new JSONObject(response);
			if (data.getBoolean("success") == false) {

			} else {
				String imgPre = data.getString("imgprefix");
				JSONArray listArr = data.getJSONArray("list");
				int totalCount = 0;
				totalCount = JsonParser.getInstance().parseSchools(context,
						listArr, schoolList, imgPre);
				// The decision uses the count returned by parseSchools, not listArr.length(); a
				// returned count of 0 gives onResult(false) even though the request itself
				// succeeded.
				if (totalCount > 0) {
					callback.onResult(true);
				} else {
					callback.onResult(false);
				}
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Calls cancelAll on the application's requestManager instead of cancelling by TAG.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 取消平台请求
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
