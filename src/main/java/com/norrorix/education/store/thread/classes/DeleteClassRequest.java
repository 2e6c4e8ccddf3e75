/*
 * Deletes one class on the server and removes it from the class manager screen at the given
 * position. deleteClass posts the school, lesson and class ids. On success handleResponse calls
 * ClassManagerActivity.updateClassList with mode 2. The screen's busy flag is reset through
 * resetBusyFlag on a network error, a JSON error and a dialog cancel. A non-success reply only
 * shows the server's msg. Every access to the screen goes through the static getInstance and is
 * skipped when it is null.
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

public class DeleteClassRequest implements DialogInterface.OnCancelListener {

	public static final String TAG = DeleteClassRequest.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	/**
	 * The index in the screen's list; it is handed to updateClassList and not checked here.
	 */
	private int position;

	private ClassInfo classInfo = new ClassInfo();

	public DeleteClassRequest(Context context, int position, ClassInfo classInfo) {
		super();
		this.context = context;
		this.classInfo = classInfo;
		this.position = position;
	}

	public void deleteClass() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "DeleteClass");
		params.put("rid", StoreUtils.getSchoolId(context));
		params.put("lessonid", String.valueOf(classInfo.mLessonId));
		params.put("classid", String.valueOf(classInfo.mClassId));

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
							if (ClassManagerActivity.getInstance() != null) {
								// Mode 2 is the value this request uses for removal, with the same
								// position and ClassInfo that were passed in.
								ClassManagerActivity.getInstance().updateClassList(2, position, classInfo);
							}
						} else {
							StoreUtils.showLoadingDialog(context, object.getString("msg"));
						}
					} catch (JSONException e) {
						// The flag is cleared before the dialog so the screen accepts a new action
						// even after a malformed reply.
						if (ClassManagerActivity.getInstance() != null) {
							ClassManagerActivity.getInstance().resetBusyFlag();
						}
						StoreUtils.showLoadingDialog(context, e.toString());
					}
				}

			}

			@Override
			public void onError(Call call, Exception e) {
				Log.d("www.school.example", e.toString());

				// This reset runs before the Activity check, so it happens even if the screen that
				// started the request is finishing.
				if (ClassManagerActivity.getInstance() != null) {
					ClassManagerActivity.getInstance().resetBusyFlag();
				}

				if (context != null && !((Activity) context).isFinishing()) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}

			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The flag is cleared here in the cancel path itself, before all tracked requests are
		// cancelled.
		if (ClassManagerActivity.getInstance() != null) {
			ClassManagerActivity.getInstance().resetBusyFlag();
		}

		MyApplication.getInstance().requestManager.cancelAll();
	}

}
