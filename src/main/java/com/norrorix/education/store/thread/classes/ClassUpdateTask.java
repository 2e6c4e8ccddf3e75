/*
 * Sends a full edit of one class to the same Lesson UpdateClass action the publish task uses,
 * built from every editable ClassInfo field. Optional fields are added or defaulted according to
 * the demo-class and period rules. After the server accepts the edit, the creation screen is
 * closed if open and the class manager list is refreshed at position with the same bean.
 * ClassManagerActivity's busy flag is reset on JSON errors, transport errors and dialog cancel.
 */
package com.norrorix.education.store.thread.classes;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.classess.CreateNewClassActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassUpdateTask implements DialogInterface.OnCancelListener {
	public static final String TAG = ClassUpdateTask.class.getSimpleName()+ System.currentTimeMillis();
	private Context context;
	private ClassInfo classInfo = new ClassInfo();
	private int position;
    
	public ClassUpdateTask(Context mContext, int position, ClassInfo classInfo){
		this.context = mContext;
		this.classInfo = classInfo;
		this.position = position;
	}
    
	public void updateClass(){
		HashMap<String,String> hashMap = StoreUtils.buildBaseParams(context);
		hashMap.put("rid", StoreUtils.getSchoolId(context));
		hashMap.put("lessonid", String.valueOf(classInfo.mLessonId));
		hashMap.put("classid", String.valueOf(classInfo.mClassId));
		// Free-text fields go through UrlCodec.encode, while cycle, price, date and time strings
		// are sent exactly as held in the bean.
		hashMap.put("classname", UrlCodec.encode(classInfo.mClassName));
		hashMap.put("introduce", UrlCodec.encode(classInfo.mIntroduce));
		hashMap.put("democlass", String.valueOf(classInfo.mDemoClass));
		hashMap.put("classmode", String.valueOf(classInfo.mClassMode));
		hashMap.put("classmodename", UrlCodec.encode(classInfo.mClassModeName));
		hashMap.put("classcycle", classInfo.mClassCycle);
		hashMap.put("unitprice", classInfo.mUnitPrice);
		// The two period fields are sent only together: an id of 0 or an empty name omits both.
		// For example, id 3 with name "" sends neither.
		if (classInfo.mClassPeriodId != 0 && !TextUtils.isEmpty(classInfo.mClassPeriodName)) {
			 hashMap.put("classperiod", String.valueOf(classInfo.mClassPeriodId));
			 hashMap.put("classperiodname",UrlCodec.encode(classInfo.mClassPeriodName));
		}
		// A mDemoClass of 0 sends the start date and forces actualprice to "0" whatever
		// mActualPrice holds. Any other value omits startdate and sends mActualPrice, or "0" when
		// it is null or empty. For example, mDemoClass 1 with mActualPrice "" sends "0".
		if (classInfo.mDemoClass == 0) {
			hashMap.put("startdate", classInfo.mStartDate);
			hashMap.put("actualprice", "0");
		}else{
			hashMap.put("actualprice", TextUtils.isEmpty(classInfo.mActualPrice) ? "0" : classInfo.mActualPrice);
		}
		hashMap.put("starttime", classInfo.mStartTime);
		hashMap.put("ispublish",String.valueOf(classInfo.mIsPublish));
		hashMap.put("endtime", classInfo.mEndTime);
		hashMap.put("totalnumber", String.valueOf(classInfo.mTotalNumber));
		hashMap.put("totalprice", classInfo.mTotalPrice);
		// An empty discount string is sent as "0".
		hashMap.put("discount",classInfo.mDiscount.isEmpty() ? "0" : classInfo.mDiscount);
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php?c=Lesson&a=UpdateClass").params(hashMap).tag(TAG).build().execute(new HttpCallback() {
			     @Override
			     public void onResponse(Object response) {
			    	 handleResponse((String)response);
			     }
			     
		         public void handleResponse(final String response) {
		             // The context must be an Activity; once it is finishing the response is
		             // ignored, including the success-side screen updates.
		             if (context == null || ((Activity) context).isFinishing()) { return;}
		             try {
		            	JSONObject json = new JSONObject(response);
		                if (!json.getBoolean("success")) {
		                	StoreUtils.showLoadingDialog(context,json.getString("msg"));
						} else {
							if (CreateNewClassActivity.getInstance() != null) {CreateNewClassActivity.getInstance().finish();}
							// 1 is passed unchanged, with the edited bean, so the list row at
							// position takes the submitted values.
							if (ClassManagerActivity.getInstance() != null) {ClassManagerActivity.getInstance().updateClassList(1,position,classInfo);}
						}
	                 } catch (JSONException e) {
	                	 // Unparsable or incomplete JSON clears the busy flag before the exception
	                	 // text is shown.
	                	 if (ClassManagerActivity.getInstance() != null) {ClassManagerActivity.getInstance().resetBusyFlag();}
	             		 StoreUtils.showLoadingDialog(context,e.toString());
	                 }
	              }

			     @Override
			     public void onError(Call call, Exception e) {
			    	 // The flag is cleared before the finishing check, so it is reset even when no
			    	 // dialog appears.
			    	 if (ClassManagerActivity.getInstance() != null) {ClassManagerActivity.getInstance().resetBusyFlag();}
		             Log.d("www.store.example", e.toString());
		             if (context == null || ((Activity) context).isFinishing()) { return;}
		             StoreUtils.showLoadingDialog(context,e.toString());
			     }
			   });
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dialog cancel clears the busy flag as well, then asks the application's request manager
		// to cancel all requests.
		if (ClassManagerActivity.getInstance() != null) { ClassManagerActivity.getInstance().resetBusyFlag(); }
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
