/*
 * Sends a teacher's room profile, taken field by field from a TeacherInfo, to the server's
 * teacher-update action and reports success through a TeacherListener. The constructor adopts an
 * optional caller-owned WaitDialog and makes it cancelable. Its cancel is routed to onCancel,
 * which dismisses it and cancels requests tagged TAG. updateRoomTeacherInfo builds the form and
 * posts it with 60-second timeouts. The response handler then either shows the server's message or
 * passes the same TeacherInfo back.
 */
package com.norrorix.education.store.thread.request2;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.TeacherListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoUpdater implements DialogInterface.OnCancelListener {
	private Context context;
	private TeacherListener callback;
	private TeacherInfo teacherInfo;
	private WaitDialog progressDialog;
	/**
	 * Milliseconds, applied to connect, read and write alike.
	 */
	private final int timeoutMs = 60000;
	public static final String TAG = TeacherInfoUpdater.class.getSimpleName()+System.currentTimeMillis();
	public TeacherInfoUpdater(Context context, TeacherListener callback, TeacherInfo teacherInfo,WaitDialog progressDialog){
		this.context = context;
		this.callback = callback;
		this.teacherInfo = teacherInfo;
		// A null dialog is allowed and simply not configured; the callbacks still pass
		// progressDialog to dismissWaitDialog.
		if(progressDialog!=null){
			this.progressDialog = progressDialog;
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(this);
			this.progressDialog.setMessage(R.string.jm_wait_for_updete_message_str);
		}
	}

	public void updateRoomTeacherInfo(){
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("rid", String.valueOf(teacherInfo.mRid));
		params.put("sex", teacherInfo.mSex);
		params.put("teachername", teacherInfo.mTeacherName);
		params.put("realname", teacherInfo.mTeacherRealName);
		// mBgimg, mTypeName, mArea and the other checked strings must be non-null, since isEmpty
		// is called on them; empty ones are left out of the request rather than sent blank.
		if (!teacherInfo.mBgimg.isEmpty())
			params.put("bgimg", teacherInfo.mBgimg);
		params.put("faceimg", String.valueOf(teacherInfo.mFaceimgName));
		// Free-text fields such as introduce, area, lessonlist, education, schools, certificate
		// and label go through UrlCodec.encode; short values like names, sex and wx are sent as
		// they are.
		params.put("introduce", UrlCodec.encode(teacherInfo.mIntroduce));
		// Negative type ids mean unset and are omitted: mMainType -1 sends nothing, 0 sends "0".
		if (teacherInfo.mMainType >= 0) {
			params.put("maintype", String.valueOf(teacherInfo.mMainType));
		}
		if (teacherInfo.mSubtype >= 0) {
			params.put("subtype", String.valueOf(teacherInfo.mSubtype));
		}
		if (!teacherInfo.mTypeName.isEmpty())
			params.put("typename", teacherInfo.mTypeName);
		if (!teacherInfo.mArea.isEmpty())
			params.put("area", UrlCodec.encode(teacherInfo.mArea));
		if (!teacherInfo.mTeacherAge.isEmpty())
			params.put("teacherage", teacherInfo.mTeacherAge);
		if (!teacherInfo.mLessonList.isEmpty())
			params.put("lessonlist", UrlCodec.encode(teacherInfo.mLessonList));
		if (!teacherInfo.mWeChat.isEmpty())
			params.put("wx", teacherInfo.mWeChat);
		if (!teacherInfo.mEducation.isEmpty()) {
			params.put("education", UrlCodec.encode(teacherInfo.mEducation));
		}
		if (!teacherInfo.mGraduateSchool.isEmpty()) {
			params.put("graduateschool",
					UrlCodec.encode(teacherInfo.mGraduateSchool));
		}
		if (!teacherInfo.mCertificate.isEmpty()) {
			params.put("certificate", UrlCodec.encode(teacherInfo.mCertificate));

		}
		if (!teacherInfo.mLabel.isEmpty()) {
			params.put("label", UrlCodec.encode(teacherInfo.mLabel));
		}

		// Always sent, even when empty, unlike the optional fields above.
		params.put("undergraduateschool",
				UrlCodec.encode(teacherInfo.mUndergraduateGraduateSchool));
		// The controller and action ride in the query string here instead of the c and a params
		// the other requests use.
		HttpClient.post().url("http://api.store.example:8081/indexapp.php?c=Teacher&a=UpdateRoomTeacherOwnerInfo")
				.params(params)
				.tag(TAG)
				.build()
				.connTimeOut(timeoutMs)
				.readTimeOut(timeoutMs)
				.writeTimeOut(timeoutMs)
				.execute(new HttpCallback() {
					@Override
					public void onResponse(Object result) {
						handleResponse((String) result);
					}

					@Override
					public void onAfter() {
						StoreUtils.dismissWaitDialog(progressDialog);
					}

					@Override
					public void onError(Call call, Exception e) {
						if(context != null && !((Activity)context).isFinishing()){
							if(progressDialog != null){
								StoreUtils.dismissWaitDialog(progressDialog);
								StoreUtils.showLoadingDialog(context, e.toString());
							}
						}

					}

					public void handleResponse(String result) {

						// Context must be an Activity for this cast; once it is finishing, the
						// response is dropped without calling the listener.
						if(context != null && !((Activity)context).isFinishing()){
							try{
								JSONObject data = new JSONObject(result);
								// Code 0 is the failure case; every other code is taken as saved.
								if(data.getInt("code") == 0){
									StoreUtils.showLoadingDialog(context, data.getString("msg"));
									StoreUtils.dismissWaitDialog(progressDialog);
								}else{
									if(callback != null) callback.onTeacherInfoSaved(teacherInfo);
								}
							}catch(JSONException e){
								StoreUtils.showLoadingDialog(context, e.toString());
							}
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StoreUtils.dismissWaitDialog(progressDialog);
		HttpClient.getInstance().cancelTag(TAG);
	}
}
