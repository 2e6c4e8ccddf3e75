/*
 * Sends a CopyClass request over OkHttp for the class held in a ClassInfo. On success it writes
 * the returned id back into that same object and passes it to ClassManagerActivity's list at the
 * stored position. Callers build the object and call start(); they can also register it as a
 * dialog's cancel listener, so that closing the dialog drops the pending request.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyClassThread implements DialogInterface.OnCancelListener{

	/**
	 * Static and fixed when the class loads, so every instance shares it, and cancelling by it
	 * drops all pending CopyClass requests, not only this one.
	 */
	public final static String mTAG = CopyClassThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private ClassInfo mClassInfo = new ClassInfo();
	private int mPosition;

	/**
	 * The context must be an Activity, because both callbacks cast it. classInfo is kept by
	 * reference, so the id set on success lands in the caller's object.
	 */
	public CopyClassThread(Context context,ClassInfo classInfo,int position){
		mContext=context;
		mClassInfo = classInfo;
		mPosition = position;
	}

	public void start(){
		//初始化http请求参数
		HashMap<String,String> params= Util.getMap(mContext);
		params.put("c", "Lesson");
		params.put("a", "CopyClass");
		params.put("rid", Util.getCurrentSchoolId(mContext));
		params.put("classid",String.valueOf(mClassInfo.mClassId));
		params.put("lessonid",String.valueOf(mClassInfo.mLessonId));
		params.put("startdate",mClassInfo.mStartDate);
		params.put("enddate",mClassInfo.mEndDate);
		params.put("starttime", mClassInfo.mStartTime);
		params.put("endtime", mClassInfo.mEndTime);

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
						// A reply that arrives after the screen is finishing is dropped before any
						// parsing or dialog.
						if (mContext == null || ((Activity) mContext).isFinishing()){
							return;
						}

						try{
							JSONObject mainjson = new JSONObject(response);
							boolean result = mainjson.getBoolean("success");
							if (result == true) {
								//解析创建班级是否成功的数据
								mClassInfo.mClassId = mainjson.getInt("id");
								if (ClassManagerActivity.getInstance() != null){
									// The first argument is 0 here, where DeleteClassThread passes
									// 2.
									ClassManagerActivity.getInstance().updateClassList(0,mPosition,mClassInfo);
								}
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
