/*
 * Fetches the list of class modes into a list the caller supplies, then notifies a FilterListener
 * with two ints fixed at construction. queryClassModes posts the base params, with the controller
 * and action as form fields. handleResponse hands the reply's "list" array to JsonParser, which
 * writes into classModes. Because the list is shared by reference, the caller reads the results
 * from its own list once twoIntFilter fires. Errors and non-success replies show a loading dialog,
 * and onCancel cancels all tracked requests.
 */
package com.norrorix.education.store.thread.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassModeListRequest implements DialogInterface.OnCancelListener {

	public static final String TAG = ClassModeListRequest.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	private FilterListener callback;

	/**
	 * The constructor replaces this default with the caller's list, and parsing writes into that
	 * object.
	 */
	private ArrayList<ClassModeInfo> classModes = new ArrayList<ClassModeInfo>();

	/**
	 * Neither value is used in the request; both are passed back unchanged through twoIntFilter.
	 */
	private int filterFirst;
	private int filterSecond;

	public ClassModeListRequest(Context context, ArrayList<ClassModeInfo> classModes, FilterListener callback, int filterFirst, int filterSecond) {
		super();
		this.context = context;
		this.callback = callback;
		this.classModes = classModes;
		this.filterFirst = filterFirst;
		this.filterSecond = filterSecond;
	}

	public void queryClassModes() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		// Controller and action travel in the form body here, while AddClassRequest puts them in
		// the URL query.
		params.put("c", "ClassCatalog");
		params.put("a", "QueryClassModeList");

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				// A reply that arrives after the Activity starts finishing is dropped, so neither
				// the list nor the listener is touched.
				if (context != null && !((Activity) context).isFinishing()) {

					try {
						JSONObject object = new JSONObject(response);
						if (object.getBoolean("success")) {
							JSONArray array = object.getJSONArray("list");
							// The list is parsed before the listener runs, so the listener sees
							// the filled list.
							JsonParser.getInstance().parseClassModes(context, array, classModes);
							// A null listener is allowed here; the list is then filled without any
							// notification.
							if (callback != null) {
								callback.twoIntFilter(filterFirst, filterSecond);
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
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
