/*
 * Posts the given parameters to a fixed server endpoint with HttpClient and reports each stage of
 * the request to the caller's Handler as a Message. Each Message's Bundle carries the request type
 * given to the constructor, a stage code and text, so one Handler can serve several kinds of
 * request. Messages are dropped once the Context's Activity is finishing. Cancelling a dialog that
 * has this as its cancel listener cancels all pending requests through the application's request
 * manager.
 */
package com.norrorix.education.store.utils;

import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.thread.classes.ClassModeListRequest;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

/**
 * 网络请求管理器
 */
public class HttpRequestHelper implements DialogInterface.OnCancelListener {
	
	private Context context;
	private Handler handler;
	private HashMap<String,String> params;
	private int requestType;
	/**
	 * Static, so every instance and request shares one tag, fixed when the class loads.
	 */
	public static final String requestTag = ClassModeListRequest.class.getSimpleName()+System.currentTimeMillis();
	
	public HttpRequestHelper(Context mContext,HashMap<String,String> mParams,Handler mHandler,int mType){
		
		this.context = mContext;
		this.params = mParams;
		this.requestType = mType;
		this.handler = mHandler;
	}
	
	//发起请求，各阶段结果通过handler返回
	public void execute(){
		HttpClient.post()
				.url("http://edu.school.example:8081/indexapp.php")
				.params(params)
				.tag(requestTag)
				.build()
				.execute(new HttpCallback(){
					
					@Override
					public void onBefore(Request request) {
						// Stage codes are -996 before sending, -998 on error with the exception
						// text, -999 with the response body and -997 when finished.
						sendResult(-996,"");
					}

					@Override
					public void onError(Call call, Exception e) {
						sendResult(-998,e.toString());
					}

					@Override
					public void onResponse(Object response) {
						onRespond((String) response);
					}

					public void onRespond(String strResult) {
						sendResult(-999,strResult);
					}

					@Override
					public void onAfter() {
						sendResult(-997,"");
					}			
		});
	}

	/**
	 * 
	 * @param responseCode 响应码
	 * @param result 响应结果
	 */
	private void sendResult(int responseCode,String result){
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("HttpRequestUtil_mType", requestType);
		// The Context is cast to an Activity, so it must be one; while that Activity is finishing,
		// nothing is sent.
		if(context!=null && !((Activity)context).isFinishing()){
			bundle.putInt("HttpRequestUtil_mResult", responseCode);
			bundle.putString("HttpRequestUtil_mContent", result);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	
	//对话框取消时取消网络请求
	@Override
	public void onCancel(DialogInterface dialog) {
		MyApplication.getInstance().requestManager.cancelAll();		
	}
}
