/*
 * Loads one class by explicit ids and hands the first parsed ClassInfo to ClassInfoCallback2.
 * queryClass sends the constructor's userId as rid, rather than the stored school id, together
 * with the lesson and class ids. It requests page 1 with one item per page. handleResponse passes
 * the reply's "list" and image prefix to JsonParser.parseClasses, which fills a private list. If
 * that list stays empty, there is neither a callback nor a message. Errors and non-success replies
 * show a loading dialog.
 */
package com.norrorix.education.store.thread.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryClassRequest implements DialogInterface.OnCancelListener {

	public static final String TAG = QueryClassRequest.class.getSimpleName() + System.currentTimeMillis();

	private com.norrorix.education.store.utils.filter.ClassInfoCallback2 callback;

	private Context context;

	/**
	 * Private to this request; only element 0 is ever passed on.
	 */
	private ArrayList<ClassInfo> classInfos = new ArrayList<ClassInfo>();

	/**
	 * The constructor overwrites these defaults; each value is sent exactly as given.
	 */
	private String userId = "";
	private String lessonId = "";
	private String classId = "";

	public QueryClassRequest(Context context, com.norrorix.education.store.utils.filter.ClassInfoCallback2 callback, String userId, String lessonId, String classId) {
		super();
		this.context = context;
		this.callback = callback;
		this.userId = userId;
		this.lessonId = lessonId;
		this.classId = classId;
	}

	public void queryClass() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "QueryClass");
		params.put("rid", userId);
		params.put("lessonid", lessonId);
		params.put("classid", classId);
		// One item on page 1 limits the reply to the first match, which is all the callback needs.
		params.put("pagesize", "1");
		params.put("pageno", "1");

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						if (object.getBoolean("success")) {

							// optString returns an empty string when imgprefix is absent, so
							// parsing still goes ahead without a prefix.
							String photoPrefix = object.optString("imgprefix");
							JSONArray array = object.getJSONArray("list");
							JsonParser.getInstance().parseClasses(context, array, classInfos, null, photoPrefix, 0);
							// An empty result is silent: the callback is skipped and no dialog is
							// shown.
							if (classInfos.size() > 0) {
								callback.onClassLoaded(classInfos.get(0));
							}

						} else {
							StoreUtils.showLoadingDialog(context, object.getString("msg"));
						}
					} catch (JSONException e) {
						// A missing "list" or a bad "success" lands here as well as a malformed
						// body.
						StoreUtils.showLoadingDialog(context, e.toString());
					}
				}

			}

			@Override
			public void onError(Call call, Exception e) {
				Log.d("www.school.example", e.toString());

				if (context != null && !((Activity) context).isFinishing()) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}

			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
