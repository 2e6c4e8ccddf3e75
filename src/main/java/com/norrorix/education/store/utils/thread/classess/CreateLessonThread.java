/*
 * Sends an AddLesson request from a LessonInfo. On success it fills in the server-side id and
 * image prefix, then gives the lesson to the OneLessonInfoFilter. Failures from the server,
 * parsing or the network are shown through Util.toastDialogMessage. Registered as a dialog cancel
 * listener, it cancels the pending request by its tag.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneLessonInfoFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLessonThread implements DialogInterface.OnCancelListener{

	/**
	 * Static, so all instances share it and a cancel drops every pending AddLesson request.
	 */
	public final static String mTAG = CreateLessonThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private OneLessonInfoFilter mFilter;
	private LessonInfo mLessonInfo = new LessonInfo();

	/**
	 * lessonInfo is kept by reference, so the fields filled in on success are visible to the
	 * caller as well as the filter.
	 */
	public CreateLessonThread(Context context,OneLessonInfoFilter filter,LessonInfo lessonInfo){
		mContext=context;
		mFilter = filter;
		mLessonInfo = lessonInfo;
	}

	public void start(){
		//初始化http请求参数
		HashMap<String,String> params= Util.getMap(mContext);
		params.put("c", "Lesson");
		params.put("a", "AddLesson");
		params.put("rid", Util.getCurrentSchoolId(mContext));
		// Only introduce is passed through UrlCodec; lessonname, typename and the other values are
		// sent as they stand.
		params.put("lessonname", mLessonInfo.mLessonName);
		params.put("introduce", UrlCodec.encode(mLessonInfo.mIntroduce));
		params.put("teacheruserid", mLessonInfo.mTeacherUserId);
		params.put("faceimg", mLessonInfo.mFaceImg);
		params.put("maintype", String.valueOf(mLessonInfo.mMainType));
		params.put("subtype", String.valueOf(mLessonInfo.mSubtype));
		params.put("thirdtype", String.valueOf(mLessonInfo.mThirdtype));
		params.put("typename", mLessonInfo.mTypeName);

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
						// The context must be an Activity for this cast, and once it is finishing
						// the reply is ignored.
						if (mContext == null || ((Activity) mContext).isFinishing()){
							return;
						}

						try{
							JSONObject mainjson = new JSONObject(response);
							boolean result = mainjson.getBoolean("success");
							if (result == true) {
								// Both keys are read before any field is written, so a reply
								// missing either one leaves mLessonInfo untouched and goes to the
								// catch.
								String newImgPre = mainjson.getString("imgprefix");
								mLessonInfo.mLessonId = mainjson.getInt("id");
								mLessonInfo.mFaceImgPre = newImgPre;
								// The full image path is the prefix followed by the stored file
								// name; for example, prefix "img/" and mFaceImg "a.jpg" give
								// "img/a.jpg".
								mLessonInfo.mFaceImgPath = newImgPre + mLessonInfo.mFaceImg;
								mFilter.oneLessonInfo(mLessonInfo);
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
						// Network failures are shown straight from the exception text, with no log
						// line.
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
