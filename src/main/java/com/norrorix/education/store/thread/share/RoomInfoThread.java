/*
 * Fetches details for one school by id and returns a SchoolInfo through RoomInfoCallback.
 * request() posts the id taken from the SchoolInfo given to the constructor. handleResponse parses
 * the returned list into schoolList. If at least one entry comes back, it swaps the held
 * schoolInfo for the first entry and stamps it with the reply's image prefix. Server refusals,
 * JSON errors and network errors are shown as text in a dialog instead of reaching the callback,
 * and none of this runs once the Activity is finishing.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取校区信息线程
 */
public class RoomInfoThread implements DialogInterface.OnCancelListener {

	public final static String TAG = RoomInfoThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context context;

	private RoomInfoCallback callback;
	/**
	 * Replaced by the constructor argument, then possibly by the first parsed entry; this is the
	 * object onRoomInfo receives.
	 */
	private SchoolInfo schoolInfo = new SchoolInfo();

	/**
	 * Filled by parseSchools; only its first element is read afterwards.
	 */
	private ArrayList<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();

	public RoomInfoThread(Context context, RoomInfoCallback callback, SchoolInfo schoolInfo) {
		this.context = context;
		this.callback = callback;
		this.schoolInfo = schoolInfo;
	}

	/**
	 * 发送获取校区信息请求
	 */
	public void request() {
		HashMap<String, String> mParams = StoreUtils.buildBaseParams(context);
		mParams.put("c", "Room");
		mParams.put("a", "RoomInfoByRid");
		mParams.put("rid", String.valueOf(schoolInfo.mSchoolId));
		com.norrorix.education.store.utils.http.HttpClient.post()
				.url("http://edu.school.example:8081/indexapp.php").params(mParams).tag(TAG).build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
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
				String imgPre = data.getString("imgprefix");
				JSONArray listArr = data.getJSONArray("list");
				int schoolCount = 0;
				schoolCount = JsonParser.getInstance().parseSchools(context,
						listArr, schoolList, imgPre);
				// With a count of 0 the object passed to the constructor goes to onRoomInfo
				// unchanged, so the caller gets its own input back rather than null. With a count
				// of 1 or more it gets schoolList.get(0) carrying the reply's imgprefix.
				if (schoolCount > 0) {
					schoolInfo = schoolList.get(0);
					schoolInfo.mImagePre = imgPre;
				}
				callback.onRoomInfo(schoolInfo);
			}
		} catch (JSONException e) {
			StoreUtils.showLoadingDialog(context,e.toString());
		}
	}

	/**
	 * Calls cancelAll on the application's requestManager; the tag set in request() is not used
	 * here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 取消平台请求
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
