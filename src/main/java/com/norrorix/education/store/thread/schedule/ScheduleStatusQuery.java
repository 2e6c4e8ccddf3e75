/*
 * Queries class-schedule status for one calendar week and stores the parsed periods in a
 * caller-owned map under the week's position. The request depends on role: role 1 sends isstudent
 * 0 plus the school id, and any other role sends isstudent 1 without rid. The start and end dates
 * come from days 0 and 6 of the WeekInfo. On success handleResponse fills scheduleList and stores
 * it in scheduleMap. It then calls twoIntFilter(targetIndex, 0), so the listener runs after the
 * map already holds the week.
 */
package com.norrorix.education.store.thread.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.fragment.calendar.ClassCalendarFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleStatusQuery implements DialogInterface.OnCancelListener {

	public static final String TAG = ScheduleStatusQuery.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	private ClassCalendarFragment.WeekInfo weekData = new ClassCalendarFragment.WeekInfo();
	/**
	 * This instance itself is put into the map, so the map keeps a reference to this list.
	 */
	private ArrayList<String> scheduleList = new ArrayList<String>();

	private int position;
	private int role;
	/**
	 * position is the map key for the week, and targetIndex is what the listener receives; the two
	 * can differ.
	 */
	private int targetIndex;

	private FilterListener callback;

	public ScheduleStatusQuery(Context context, FilterListener callback, ClassCalendarFragment.WeekInfo weekData, int position, int role, int targetIndex) {
		super();
		this.context = context;
        this.callback = callback;
		this.weekData = weekData;
		this.position = position;
		this.role = role;
		this.targetIndex = targetIndex;
	}

	/**
	 * Final so the anonymous callback can write into it when the reply arrives.
	 */
	public void querySchedule(final Map<String, ArrayList<String>> scheduleMap) {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "ClassSchedule");
		params.put("a", "QueryClassScheduleStatus");

		if (role == 1) {
			params.put("isstudent", String.valueOf(0));
			params.put("rid", String.valueOf(StoreUtils.getSchoolId(context)));
		} else {
			params.put("isstudent", String.valueOf(1));
		}
		params.put("startdate", weekData.getDays().get(0).getDate());
		// Index 6 requires at least seven days in the week; with fewer, get throws before any
		// request is sent.
		params.put("enddate", weekData.getDays().get(6).getDate());
		params.toString();

		Log.i("QueryClassScheduleStatu", "start: " + params.toString());

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				Log.i("QueryClassScheduleStatu", "onResponse: " + response);
				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						if (object.getBoolean("success")) {
							// Without a "list" array nothing is parsed, but the map still receives
							// scheduleList, which is empty for a new request, and the listener
							// still fires.
							if (object.optJSONArray("list") != null) {
								JsonParser.getInstance().parseClassPeriods(context, object.optJSONArray("list"),scheduleList);
							}
							// The key is position as text: position 3 becomes "3", and any earlier
							// entry under that key is replaced.
							scheduleMap.put(String.valueOf(position), scheduleList);
							callback.twoIntFilter(targetIndex, 0);

						} else {
							// A false success skips both the map update and the callback.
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
		// Cancels every request tracked by the application's request manager.
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
