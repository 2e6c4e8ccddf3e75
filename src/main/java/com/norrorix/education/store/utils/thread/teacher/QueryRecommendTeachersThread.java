/*
 * Fetches one page of recommended teachers into a list owned by the caller. The list is cleared
 * first, then JsonDataUtil fills it from the reply's "list" array using the "imgprefix" value.
 * After filling, the FilterListener is told with mType and 3. If the reply reports failure, the
 * list stays empty and nothing is called back. Network and parse errors show a toast.
 */
package com.norrorix.education.store.utils.thread.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 * 查询推荐老师的接口实现类
 ******************************************************/

public class QueryRecommendTeachersThread implements
		DialogInterface.OnCancelListener {

	/**
	 * Class name plus creation time, so onCancel aborts only this instance's request.
	 */
	private final String mTAG = QueryRecommendTeachersThread.class
			.getSimpleName() + System.currentTimeMillis();

	private Context mContext;

	private FilterListener mFilter;

	/**
	 * Never sent to the server; it is only handed back as the first argument of twoIntFilter.
	 */
	private int mType;

	public QueryRecommendTeachersThread(Context mContext, FilterListener mFilter,
			int mType) {
		super();
		this.mContext = mContext;
		this.mFilter = mFilter;
		this.mType = mType;
	}

	/*******************************************************
	 * 请求接口并将json数据解析到列表中
	 *******************************************************/

	public void start(final ArrayList<TeacherInfo> mDatas) {
		// Cleared at once rather than in the callback, so the caller's list is empty while the
		// request runs and stays empty on any failure.
		mDatas.clear();
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("c", "teacher");
		map.put("a", "QueryRecommendTeachers");
		// Always the first page, at most 6 teachers.
		map.put("pageno", "0");
		map.put("pagesize", "6");
		OkHttpUtils.get().url("http://api.example:8081/indexapp.php")
				.params(map).tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								boolean success = jsonObject
										.getBoolean("success");
								// Returns quietly: no toast and no callback, unlike JSON or
								// network errors.
								if (!success || jsonObject.getInt("code") != 200) {
									return;
								}
								String imgPrefix = jsonObject
										.getString("imgprefix");
								JSONArray mJsonArray = jsonObject
										.getJSONArray("list");
								JsonDataUtil.getIntance()
										.jsonTeacherData(mContext, mJsonArray,
												mDatas, imgPrefix, 0);
								// Called only after the list is filled; the second argument is
								// always 3.
								mFilter.twoIntFilter(mType, 3);
							} catch (JSONException e) {
								Util.toastMessage(mContext, e.toString());
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}
				});
	}

	/**
	 * Cancels this instance's request, for example when the attached dialog is dismissed by
	 * cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
