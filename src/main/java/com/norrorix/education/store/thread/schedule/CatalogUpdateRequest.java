/*
 * Saves a changed plan for one catalog entry of a class timetable and tells a FilterListener which
 * row succeeded. updateCatalog maps the TimeTableInfo fields onto form keys: class id, catalog
 * index, demo flag, planned start date, start time, end time and catalog id. It adds classcycle
 * only when that field is non-empty. handleResponse treats the update as done only when success is
 * true and code is 200. Any other reply shows msg, and JSON errors show the exception text.
 */
package com.norrorix.education.store.thread.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogUpdateRequest implements DialogInterface.OnCancelListener {

	public static final String TAG = CatalogUpdateRequest.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	private FilterListener callback;

	/**
	 * Echoed back as the first argument of twoIntFilter; not sent to the server.
	 */
	private int position;

	private TimeTableInfo timeTable = new TimeTableInfo();

	public CatalogUpdateRequest(Context context, FilterListener callback, TimeTableInfo timeTable, int position) {
		super();
		this.context = context;
		this.callback = callback;
		this.timeTable = timeTable;
		this.position = position;
	}

	public void updateCatalog() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "ClassCatalog");
		params.put("a", "UpdateModifyClassCatalog");

		params.put("classid", String.valueOf(timeTable.mClassId));
		params.put("catalog_index", String.valueOf(timeTable.mCatalog_Index));
		params.put("democlass", String.valueOf(timeTable.mDemoClass));
		params.put("startdate", timeTable.mPlanStartDate);
		params.put("starttime", timeTable.mPlanStartTime);
		params.put("endtime", timeTable.mPlanEndTime);
		params.put("catalogid", String.valueOf(timeTable.mId));
		// An empty cycle leaves the key out of the form entirely; mClassCycle must be non-null
		// because isEmpty is called on it.
		if (!timeTable.mClassCycle.isEmpty()) {
			params.put("classcycle", String.valueOf(timeTable.mClassCycle));
		}

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						// With short-circuit evaluation, code is read only when success is true. A
						// reply of success true and code 201 goes to the else branch, and a
						// missing "code" throws into the catch.
						if (object.getBoolean("success") && object.getInt("code") == 200) {
							// The second argument is always 0 for this request.
							callback.twoIntFilter(position, 0);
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
		// Cancels every tracked request, not only this one.
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
