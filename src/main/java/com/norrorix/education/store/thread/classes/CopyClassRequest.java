/*
 * Asks the server to copy an existing class onto new dates and times, then adds the copy to the
 * class manager screen. copyClass sends the source class and lesson ids, the school id, and the
 * date and time fields taken from classInfo. On success handleResponse writes the new id into that
 * same ClassInfo and calls ClassManagerActivity.updateClassList with mode 0 and the stored
 * position. The screen is reached through its static getInstance, so nothing is updated when it
 * returns null. Failures only show a loading dialog.
 */
package com.norrorix.education.store.thread.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyClassRequest implements DialogInterface.OnCancelListener {

	public static final String TAG = CopyClassRequest.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	/**
	 * Passed through to updateClassList; this request never reads it otherwise.
	 */
	private int position;

	private ClassInfo classInfo = new ClassInfo();

	public CopyClassRequest(Context context, ClassInfo classInfo, int position) {
		super();
		this.context = context;
		this.classInfo = classInfo;
		this.position = position;
	}

	public void copyClass() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "CopyClass");
		params.put("rid", StoreUtils.getSchoolId(context));
		// This is the source class id; after success the same field holds the copy's id, so the
		// object then describes the copy.
		params.put("classid", String.valueOf(classInfo.mClassId));
		params.put("lessonid", String.valueOf(classInfo.mLessonId));
		params.put("startdate", classInfo.mStartDate);
		params.put("enddate", classInfo.mEndDate);
		params.put("starttime", classInfo.mStartTime);
		params.put("endtime", classInfo.mEndTime);

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						// A false success shows the server's msg, and a missing "id" throws into
						// the catch, so the list is left unchanged in both cases.
						if (object.getBoolean("success")) {
							classInfo.mClassId = object.getInt("id");
							if (ClassManagerActivity.getInstance() != null) {
								// This request passes mode 0, while DeleteClassRequest passes 2 to
								// the same method.
								ClassManagerActivity.getInstance().updateClassList(0, position, classInfo);
							}
						} else {
							StoreUtils.showLoadingDialog(context, object.getString("msg"));
						}
					} catch (JSONException e) {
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
		// Clears every tracked request through the application's request manager.
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
