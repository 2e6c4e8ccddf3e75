/*
 * Sends an AddClass request built from nearly every field of a ClassInfo. On success it stores the
 * server's new id in that object and hands it to the OneClassInfoFilter. Server refusals, JSON
 * parse failures and network errors are shown through Util.toastDialogMessage instead. The object
 * is also a dialog cancel listener, so dismissing the dialog cancels the request by its tag.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneClassInfoFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClassThread implements DialogInterface.OnCancelListener{

	private Context mContext;
	private OneClassInfoFilter mFilter;
	/**
	 * Static and set once when the class loads, so every instance shares it and onCancel drops
	 * every pending AddClass request.
	 */
	public final static String mTAG = CreateClassThread.class.getSimpleName()+System.currentTimeMillis();
	private ClassInfo mClassInfo = new ClassInfo();

	/**
	 * classInfo is kept by reference, so the id written on success is seen by the caller and by
	 * the filter through the same object.
	 */
	public CreateClassThread(Context context,OneClassInfoFilter filter,ClassInfo classInfo){
		mContext=context;
		mFilter = filter;
		mClassInfo = classInfo;
	}

	public void start(){
		//初始化http请求参数
		HashMap<String,String> params= Util.getMap(mContext);
		params.put("c", "Lesson");
		params.put("a", "AddClass");
		params.put("rid", Util.getCurrentSchoolId(mContext));
		params.put("lessonid", String.valueOf(mClassInfo.mLessonId));
		// The free-text fields (name, introduction, mode name and period name) go through
		// UrlCodec, while ids, prices, dates and times are sent as they stand.
		params.put("classname", UrlCodec.encode(mClassInfo.mClassName));
		params.put("introduce", UrlCodec.encode(mClassInfo.mIntroduce));
		params.put("democlass", String.valueOf(mClassInfo.mDemoClass));
		params.put("classmode", String.valueOf(mClassInfo.mClassMode));
		params.put("classmodename", UrlCodec.encode(mClassInfo.mClassModeName));
		params.put("unitprice", mClassInfo.mUnitPrice);
		params.put("classperiod", String.valueOf(mClassInfo.mClassPeriodId));
		params.put("classperiodname", UrlCodec.encode(mClassInfo.mClassPeriodName));
		params.put("startdate", mClassInfo.mStartDate);
		params.put("enddate", mClassInfo.mEndDate);
		params.put("starttime", mClassInfo.mStartTime);
		params.put("endtime", mClassInfo.mEndTime);
		params.put("totalnumber", String.valueOf(mClassInfo.mTotalNumber));
		params.put("totalprice", mClassInfo.mTotalPrice);
		params.put("actualprice", mClassInfo.mActualPrice);
		// An empty discount is sent as "0". mDiscount must not be null, since isEmpty would throw.
		params.put("discount", (mClassInfo.mDiscount.isEmpty()) ? "0":mClassInfo.mDiscount);

		//发起网络请求
		OkHttpUtils
				.get()
				.url("http://edu.example:8081/indexapp.php")
				.params(params)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						// Both callbacks cast the context to Activity, so it must be one. A
						// finishing screen gets neither a result nor a dialog.
						if (mContext == null || ((Activity) mContext).isFinishing()){
							return;
						}

						try{
							JSONObject mainjson = new JSONObject(response);
							boolean result = mainjson.getBoolean("success");
							if (result == true) {
								//解析创建班级是否成功的数据
								mClassInfo.mClassId = mainjson.getInt("id");
								// This runs only after the id has been read, so a reply without
								// "id" ends in the catch and the filter is never called.
								mFilter.oneClassInfo(mClassInfo);
							}else{
								String errorMsg = mainjson.getString("msg");
								Util.toastDialogMessage(mContext,errorMsg);
							}
						}catch (JSONException exception){
							Util.toastDialogMessage(mContext,exception.toString());
						}
					}

					@Override
					public void onError(Call call, Exception exception) {
						Log.d("store.example",exception.toString());
						if (mContext == null || ((Activity) mContext).isFinishing()){
							return;
						}
						Util.toastDialogMessage(mContext,exception.toString());
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
