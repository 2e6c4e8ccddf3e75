/*
 * Asks the server for an invite URL for one lesson and hands it to a FilterCallback. request()
 * takes the base parameters, adds the lesson id and the school id from StoreUtils, and posts them.
 * The HTTP callback passes the string body to handleResponse. That method either shows the
 * server's message in a dialog or parses the list into a URL string and calls oneStringFilter.
 * Neither result path does anything once the Activity is finishing, and the class also serves as a
 * dialog cancel listener.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取邀请老师URL线程
 */
public class InviteTeacherThread implements DialogInterface.OnCancelListener {

	/**
	 * Class name plus the load time in milliseconds; being static, every instance of this class
	 * tags its requests with the same value.
	 */
	public final static String TAG = InviteTeacherThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context context;

	private FilterCallback callback;
	private int lessonId = 0;

	public InviteTeacherThread(Context context, FilterCallback callback,
			int lessonId) {
		this.context = context;
		this.callback = callback;
		this.lessonId = lessonId;
	}

	/**
	 * 发送邀请老师请求
	 */
	public void request() {
		HashMap<String, String> mParams = StoreUtils.buildBaseParams(context);
		mParams.put("c", "Lesson");
		mParams.put("a", "InviteTeacher");
		mParams.put("lessonid", String.valueOf(lessonId));
		mParams.put("rid", String.valueOf(StoreUtils.getSchoolId(context)));
		com.norrorix.education.store.utils.http.HttpClient.post()
				.url("http://edu.school.example:8081/indexapp.php").params(mParams).tag(TAG).build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						// The body is cast to String, so the HTTP layer must deliver text for this
						// request.
						handleResponse((String) response);
					}

					@Override
					public void onError(Call call, Exception e) {
						// 页面关闭后不再处理
						if (context == null
								|| ((Activity) context).isFinishing() == true) {
							return;
						}
						StoreUtils.showLoadingDialog(context, e.toString());
					}
				});
	}

	/**
	 * The context is cast to Activity, so it must be one. getBoolean and getJSONArray throw when
	 * 'success' or 'list' is missing, and the catch then shows the exception text in the same
	 * dialog used for server messages.
	 */
	protected void handleResponse(String response) {
		// 页面关闭后不再处理
		if (context == null || ((Activity) context).isFinishing() == true) {
			return;
		}
		try {
			JSONObject data = new JSONObject(response);
			if (data.getBoolean("success") == false) {
				StoreUtils.showLoadingDialog(context,
						data.getString("msg"));
			} else {
				JSONArray listArr = data.getJSONArray("list");
				String str = JsonParser.getInstance().parseInviteUrl(context,
						listArr);
				callback.oneStringFilter(str);
			}
		} catch (JSONException e) {
			StoreUtils.showLoadingDialog(context,e.toString());
		}
	}

	/**
	 * Calls cancelAll on the application's requestManager; TAG is not passed, so the call is not
	 * limited to this request.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 取消平台请求
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
