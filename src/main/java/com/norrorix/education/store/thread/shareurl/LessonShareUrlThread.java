/*
 * Requests share data for one lesson in a room and opens it through
 * ActionResultListener.showSharePopup. request() posts the room and lesson ids. The callback's own
 * handleResponse cuts off any text before the first '{' and parses the rest. A 'success' of false
 * shows the server message in a dialog. Otherwise the popup gets the decoded title and share text
 * plus the raw share URL and image. JSON and network errors are shown the same way, and nothing
 * happens once the Activity is finishing.
 */
package com.norrorix.education.store.thread.shareurl;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonShareUrlThread implements DialogInterface.OnCancelListener {

	/**
	 * Static tag shared by all instances of this class: the class name followed by the load time
	 * in milliseconds.
	 */
	public final static String TAG = LessonShareUrlThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private ActionResultListener callback;

	private Context context;

	/**
	 * Both ids are strings passed straight into the parameter map without validation.
	 */
	private String lessonId = "";
	private String roomId = "";

	public LessonShareUrlThread(Context context, ActionResultListener callback,
			String roomId, String lessonId) {
		this.context = context;
		this.callback = callback;
		this.roomId = roomId;
		this.lessonId = lessonId;
	}

	/**
	 * 发送请求
	 */
	public void request() {
		HashMap<String, String> mParams = StoreUtils.buildBaseParams(context
				);
		mParams.put("c", "Lesson");
		mParams.put("a", "GetLessonShareUrl");
		mParams.put("rid", roomId);
		mParams.put("lessonid", lessonId);
		HttpClient.post().url("http://edu.school.example:8081/indexapp.php")
				.params(mParams).tag(TAG).build().execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					// Belongs to the anonymous HttpCallback, not to the outer class, so overriding
					// behaviour means editing it here.
					protected void handleResponse(String response) {
						// 去掉JSON之前的多余内容
						int index = response.indexOf("{");
						// With no '{' the index is -1, Math.max(0, -1) is 0, and the whole trimmed
						// body goes to the parser, where it fails into the catch. A body like
						// 'ab{...}' is cut at index 2.
						String data = response.substring(Math.max(0, index)).trim();
						// 页面关闭后不再处理
						if (context == null
								|| ((Activity) context).isFinishing() == true) {
							return;
						}
						try {
							JSONObject o = new JSONObject(data);
							// A missing 'success' field throws and ends up in the catch. Missing
							// share fields do not throw, because optString returns an empty
							// string.
							if (o.getBoolean("success") == false) {
								StoreUtils.showLoadingDialog(context,o.optString("msg"));
							} else {
								// Only msg and sharecontent are URL-decoded; shareurl and
								// shareimage are used as delivered.
								callback.showSharePopup(UrlCodec.decode(o.optString("msg")), UrlCodec.decode(o.optString("sharecontent")), o.optString("shareurl"), o.optString("shareimage"));
							}
						} catch (JSONException e) {
							StoreUtils.showLoadingDialog(context,e.toString());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// 页面关闭后不再处理
						if (context == null
								|| ((Activity) context).isFinishing() == true) {
							return;
						}
						StoreUtils.showLoadingDialog(context,e.toString());
					}
				});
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
