/*
 * Creates a new class on the server from a ClassInfo and, on success, returns that same ClassInfo
 * through ClassInfoCallback2 with the server-issued id filled in. addClass starts from the base
 * params and adds the school id and the class fields. It sends the form asynchronously with
 * OkHttpUtils and routes the reply to handleResponse. A network error, a non-success reply or
 * unparsable JSON shows its text in a loading dialog instead of calling back. The caller's
 * ClassInfo is changed in place.
 */
package com.norrorix.education.store.thread.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClassRequest implements DialogInterface.OnCancelListener {

	/**
	 * Built once when the class is initialized, so the millisecond suffix makes the tag differ
	 * between runs of the process.
	 */
	public static final String TAG = "trh" + AddClassRequest.class.getSimpleName() + System.currentTimeMillis();

	private com.norrorix.education.store.utils.filter.ClassInfoCallback2 callback;

	private Context context;

	/**
	 * The constructor replaces this default, so the request holds and later mutates the caller's
	 * object.
	 */
	private ClassInfo classInfo = new ClassInfo();

	public AddClassRequest(Context context, com.norrorix.education.store.utils.filter.ClassInfoCallback2 callback, ClassInfo classInfo) {
		super();
		this.context = context;
		this.callback = callback;
		this.classInfo = classInfo;
	}

	public void addClass() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);

		params.put("rid", StoreUtils.getSchoolId(context));
		params.put("lessonid", String.valueOf(classInfo.mLessonId));
		// Free-text fields are URL-encoded with UrlCodec, numeric fields go through
		// String.valueOf, and the remaining fields are sent as stored strings.
		params.put("classname", UrlCodec.encode(classInfo.mClassName));
		params.put("introduce", UrlCodec.encode(classInfo.mIntroduce));
		params.put("democlass", String.valueOf(classInfo.mDemoClass));
		params.put("classmode", String.valueOf(classInfo.mClassMode));
		params.put("classmodename", UrlCodec.encode(classInfo.mClassModeName));
		params.put("unitprice", classInfo.mUnitPrice);
		params.put("classcycle", classInfo.mClassCycle);
		if (classInfo.mDemoClass == 0) {
			//仅非试听课存在开课日期块
			params.put("startdate", classInfo.mStartDate);
		}
		params.put("starttime", classInfo.mStartTime);
		params.put("endtime", classInfo.mEndTime);
		params.put("totalnumber", String.valueOf(classInfo.mTotalNumber));
		params.put("totalprice", classInfo.mTotalPrice);
		// Demo classes (mDemoClass == 1) always send "0". Otherwise an empty price also becomes
		// "0": mDemoClass 0 with "" sends "0", and with "120" sends "120". mActualPrice and
		// mDiscount must be non-null because isEmpty is called on them.
		params.put("actualprice", classInfo.mDemoClass == 1 ? "0" : classInfo.mActualPrice.isEmpty() ? "0" : classInfo.mActualPrice);
		params.put("discount", classInfo.mDiscount.isEmpty() ? "0" : classInfo.mDiscount);

		Log.i(TAG, "start: " + params.toString());

		OkHttpUtils.post().url("http://edu.school.example:8081/indexapp.php?c=Lesson&a=AddClass").params(params).build().execute(new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.d("www.school.example", e.toString());

				// Context must be an Activity because it is cast; no dialog is shown once that
				// screen is finishing.
				if (context != null && !((Activity) context).isFinishing()) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}

			}

			public void handleResponse(String response, int id) {
				Log.i(TAG, "onResponse: " + response);
				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						// getBoolean and getInt throw JSONException on a missing or mistyped key,
						// which lands in the catch below and shows the exception text.
						if (object.getBoolean("success")) {
							classInfo.mClassId = object.getInt("id");
							// Both fields are set before the callback, so the receiver sees the
							// new id and the published flag together.
							classInfo.mIsPublish = 1;
							callback.onClassLoaded(classInfo);
						} else {
							StoreUtils.showLoadingDialog(context, object.getString("msg"));
						}
					} catch (JSONException e) {
						StoreUtils.showLoadingDialog(context, e.toString());
					}
				}

			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels every request tracked by the application's request manager, not only this one.
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
