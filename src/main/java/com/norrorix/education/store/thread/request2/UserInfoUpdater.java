/*
 * Saves edits to a user's profile on the server and, on success, updates the same UserInfo and
 * passes it to an OnEditResultListener. updateUser and updateUserWithRole build the same form
 * under the User/updateuser action, the second adding a role. Both share identical response
 * handling, so a change to one usually belongs in the other. The optional WaitDialog is adopted as
 * in the other updaters: it is made cancelable, and onCancel dismisses it and cancels every
 * request tagged TAG.
 */
package com.norrorix.education.store.thread.request2;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.filter.OnEditResultListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdater implements DialogInterface.OnCancelListener{
	private Context context;
	private OnEditResultListener callback;
	private UserInfo userInfo;
	/**
	 * Plain text as given; an empty string means the password is unchanged and is not sent. Must
	 * not be null, since isEmpty is called on it.
	 */
	private String password = "";//用户密码
	private String userId = "";
	private WaitDialog progressDialog;
	private final int timeoutMs = 60000;
	public static final String TAG = UserInfoUpdater.class.getSimpleName()+System.currentTimeMillis();
	public UserInfoUpdater(Context context, OnEditResultListener callback, UserInfo userInfo,String
			password,String userId,WaitDialog	progressDialog){
		this.context = context;
		this.callback = callback;
		this.userInfo = userInfo;
		this.password = password;
		this.userId = userId;
		if(progressDialog!=null){
			this.progressDialog = progressDialog;
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(this);
			this.progressDialog.setMessage(R.string.jm_wait_for_updete_message_str);
		}
	}

	public void updateUser(){
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "User");
		params.put("a", "updateuser");
		// userId is sent as given, and the UserInfo fields are sent unencoded, unlike the teacher
		// free-text fields.
		params.put("id", userId);
		params.put("uname", userInfo.mName);
		params.put("sex", userInfo.mSex);
		params.put("wx", userInfo.mWeChat);
		if(!password.isEmpty()){
			// Only the lowercase MD5 hex of the password is put in the form, not the plain text.
			params.put("password",Md5Util.md5HexOfString(password).toLowerCase());
		}
		params.put("headimg", userInfo.mAvatarImage);
		params.put("identity", String.valueOf(userInfo.mIdentity));

		HttpClient.post().url("http://api.store.example:8081/indexapp.php").params(params)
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
						// Context must be an Activity for this cast; a failure shows its exception
						// text only when a dialog was supplied.
						if(context != null && !((Activity)context).isFinishing()){
							if(progressDialog != null){
								StoreUtils.dismissWaitDialog(progressDialog);
								StoreUtils.showLoadingDialog(context, e.toString());
							}
						}

					}

					public void handleResponse(String result) {
						Log.d("www.store.example", "UpdateUserThread  " + result);
						if(context != null && !((Activity)context).isFinishing()){
							try{
								JSONObject data = new JSONObject(result);
								// Code 0 is the failure case: the server's msg is shown and the
								// user object is left as it was.
								if(data.getInt("code") == 0){
									StoreUtils.showLoadingDialog(context, data.getString("msg"));
									StoreUtils.dismissWaitDialog(progressDialog);
								}else{
									// On success the local copy is brought in line: the plain
									// password is kept in mReallyPassword and mPassword is set to
									// 1.
									if(!password.isEmpty()){ userInfo.mReallyPassword = password; userInfo.mPassword = 1; }
									// Rebuilt from prefix and file name. For example, prefix
									// "img/" with "a.png" gives "img/a.png", so the listener sees
									// the full path of the new avatar.
									userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + userInfo.mAvatarImage;
									if(callback != null) callback.onUserInfoUpdated(userInfo);
								}
							}catch(JSONException e){
								StoreUtils.showLoadingDialog(context, e.toString());
							}
						}
					}

				});

	}

	/**
	 * Same request as updateUser plus a role param taken from the argument; role is not stored on
	 * the UserInfo afterwards.
	 */
	public void updateUserWithRole(String role){
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "User");
		params.put("a", "updateuser");
		params.put("id", userId);
		params.put("uname", userInfo.mName);
		params.put("sex", userInfo.mSex);
		params.put("wx", userInfo.mWeChat);
		params.put("role",role);
		if(!password.isEmpty()){
			params.put("password",Md5Util.md5HexOfString(password).toLowerCase());
		}
		params.put("headimg", userInfo.mAvatarImage);
		params.put("identity", String.valueOf(userInfo.mIdentity));

		HttpClient.post().url("http://api.store.example:8081/indexapp.php").params(params)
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
						Log.d("www.store.example", "UpdateUserThread  " + result);
						if(context != null && !((Activity)context).isFinishing()){
							try{
								JSONObject data = new JSONObject(result);
								if(data.getInt("code") == 0){
									StoreUtils.showLoadingDialog(context, data.getString("msg"));
									StoreUtils.dismissWaitDialog(progressDialog);
								}else{
									// Same success updates as updateUser, so the returned UserInfo
									// carries no trace of the role.
									if(!password.isEmpty()){ userInfo.mReallyPassword = password; userInfo.mPassword = 1; }
									userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + userInfo.mAvatarImage;
									if(callback != null) callback.onUserInfoUpdated(userInfo);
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
		// Dismisses the adopted dialog and cancels all pending requests of this class, including
		// those from either update method.
		StoreUtils.dismissWaitDialog(progressDialog);
		HttpClient.getInstance().cancelTag(TAG);
	}
}
