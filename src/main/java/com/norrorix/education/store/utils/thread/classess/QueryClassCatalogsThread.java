/*
 * Fetches the catalog entries of one class and hands the returned JSON array, together with the
 * ClassInfo's mContentInfos, to JsonDataUtil. No callback signals completion. Whatever
 * JsonDataUtil writes into mContentInfos lands in the caller's ClassInfo, which is held by
 * reference. Server, parse and network errors go to Util.toastDialogMessage.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryClassCatalogsThread implements DialogInterface.OnCancelListener{

	private Context mContext;
	/**
	 * Static, so every instance shares it and a cancel drops all pending catalog queries.
	 */
	public final static String mTAG = QueryClassCatalogsThread.class.getSimpleName()+System.currentTimeMillis();
	private ClassInfo mClassInfo = new ClassInfo();

	public QueryClassCatalogsThread(Context context,ClassInfo classInfo){
		mContext=context;
		mClassInfo = classInfo;
	}

	public void start(){
		//初始化http请求参数
		HashMap<String,String> params= Util.getMap(mContext);
		params.put("c", "ClassCatalog");
		params.put("a", "QueryClassCatalogs");
		// Unlike the Lesson requests in this package, no school id is added here.
		params.put("classid",String.valueOf(mClassInfo.mClassId));
		params.put("lessonid",String.valueOf(mClassInfo.mLessonId));
		// Only page 1 is requested, with a page size of 400, and no further pages are fetched.
		params.put("pageno", "1");
		params.put("pagesize", "400");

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
						// The context must be an Activity for this cast, and a finishing screen
						// ignores the reply.
						if (mContext == null || ((Activity) mContext).isFinishing()){
							return;
						}

						try{
							JSONObject mainjson = new JSONObject(response);
							boolean result = mainjson.getBoolean("success");
							if (result == true) {
								//解析班级目录列表
								JSONArray itemArray = mainjson.getJSONArray("list");
								JsonDataUtil.getIntance().jsonClassContentsData(mContext,itemArray,mClassInfo.mContentInfos);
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
