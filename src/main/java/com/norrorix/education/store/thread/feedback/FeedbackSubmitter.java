/*
 * Sends one feedback text as a POST with the base parameters and reports the result to a
 * LoginCallback: onSuccess gets the raw body when success is true and code is 200, and onFailure
 * gets the server's msg or the error text otherwise.
 */
package com.norrorix.education.store.thread.feedback;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.content.Context;
import android.util.Log;

import com.norrorix.education.store.LoginCallback;
import com.norrorix.education.store.utils.StoreUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitter {

    private String tag = "trh" + getClass().getSimpleName();

	private String content;
	private Context context;
	private LoginCallback listener;

	/**
	 * Creating an instance sends the request at once; there is no separate start call.
	 */
	public FeedbackSubmitter(Context context, String content, LoginCallback listener) {
		this.content = content;
		this.context = context;
		this.listener = listener;
		submitFeedback();
	}

	private void submitFeedback() {
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("content", content);
		OkHttpUtils.post().url("https://www.school.example/indexapp.php?c=User&a=DeleteUserFeedback").params(params).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				Log.i("trh", "onResponse: " + response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					Log.i(tag, "onResponse: " + response);
					if (jsonObject != null) {
						if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
							listener.onSuccess(response);
						} else {
							listener.onFailure(jsonObject.optString("msg"));
						}
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					listener.onFailure(jsonObject != null ? jsonObject.optString("msg") : e.toString());
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// Network and HTTP failures reach the callback as the exception's text.
				listener.onFailure(e.toString());
			}
		});
	}
}
