/*
 * Fetches one teacher's contact details for a lesson, keyed by rid and lesson id. JsonDataUtil
 * writes the parsed fields into the TeacherInfo passed to start. Then twoIntFilter(mType,
 * mPosition) tells the caller which item changed. The reply's "success" and "code" are not checked
 * here; the whole object goes to JsonDataUtil. Errors show a toast, and nothing runs once the
 * Activity is finishing.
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

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 * 查询老师联系方式的接口实现类
 ******************************************************/

public class QueryTeacherContactInfoThread implements
		DialogInterface.OnCancelListener {

	private final String mTAG = QueryTeacherContactInfoThread.class
			.getSimpleName() + System.currentTimeMillis();

	private Context mContext;

	private FilterListener mFilter;
	
	/**
	 * Sent as "lessonid"; mRid is sent as "rid".
	 */
	private int mLessonId;

    /**
     * mType and mPosition are never sent; they only come back in the callback so the caller can
     * find the row to refresh.
     */
    private int mType;
	
	private int mPosition;

	private int mRid;

	public QueryTeacherContactInfoThread(Context mContext,FilterListener mFilter,int mLessonId,int rid,int mType,int mPosition) {
		super();
		this.mContext = mContext;
		this.mFilter = mFilter;
		this.mLessonId = mLessonId;
		this.mRid = rid;
		this.mType = mType;
		this.mPosition = mPosition;
	}

	/*******************************************************
	 * 请求接口并将json数据解析到老师信息中
	 *******************************************************/
	public void start(final TeacherInfo teacherInfo) {
		HashMap<String, String> map = Util.getMap(mContext);
	    map.put("c", "User");
	    map.put("a", "QueryTeacherContactInfo");
	    map.put("rid", String.valueOf(mRid));
	    map.put("lessonid", String.valueOf(mLessonId));
	    OkHttpUtils.get().url("http://api.example:8081/indexapp.php").params(map)
				.tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Gets the whole reply object, so any success or error fields are
								// left to JsonDataUtil; the TeacherInfo is filled in place.
								JsonDataUtil.getIntance().jsonTeachersData(mContext, jsonObject, teacherInfo);
								// Reached only if parsing threw nothing; a JSONException skips it
								// and shows a toast instead.
								mFilter.twoIntFilter(mType, mPosition);
							} catch (JSONException e) {
								Util.toastMessage(mContext, e.toString());
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// The network error text is shown as is and the listener is not called, so
						// the caller gets no signal to refresh.
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							Util.toastMessage(mContext, e.toString());
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Aborts only requests tagged by this instance.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
