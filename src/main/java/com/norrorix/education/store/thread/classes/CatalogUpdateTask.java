/*
 * Sends one POST that renames a timetable catalog entry and reports the new name back to the
 * caller on success. The constructor captures everything the request needs, and updateCatalog
 * builds the parameters from the shared base set plus the entry's identifiers. The anonymous
 * callback then runs on the response. A false "success" flag or unparsable JSON shows the server
 * message or exception text through StoreUtils.showLoadingDialog. Success hands position and name
 * to CatalogCallback.oneIntOneString.
 */
package com.norrorix.education.store.thread.classes;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新课程目录名称
 *
 */
public class CatalogUpdateTask implements DialogInterface.OnCancelListener{
	public static final String TAG = CatalogUpdateTask.class.getSimpleName()+ System.currentTimeMillis();
	private Context context;
	private TimeTableInfo timeTableInfo = new TimeTableInfo();
	private CatalogCallback callback;
	private int position;
	private String catalogName = "";
	    
	public CatalogUpdateTask(Context mContext,CatalogCallback callback ,int position,TimeTableInfo timeTableInfo,String catalogName){
		this.context = mContext;
		this.callback = callback;
		this.catalogName = catalogName;
		this.timeTableInfo = timeTableInfo;
		this.position = position;
	}
	
	public void updateCatalog(){
		HashMap<String,String> hashMap = StoreUtils.buildBaseParams(context);
		hashMap.put("c", "ClassCatalog");
		hashMap.put("a", "UpdateClassCatalog");
		hashMap.put("rid",String.valueOf(timeTableInfo.mRid));
		hashMap.put("catalogid",String.valueOf(timeTableInfo.mClasscatalogId));
		hashMap.put("classid",String.valueOf(timeTableInfo.mClassId));
		hashMap.put("catalog_index",String.valueOf(timeTableInfo.mCatalog_Index));
		// Only the name goes through UrlCodec.encode; the numeric identifiers are sent as plain
		// decimal strings.
		hashMap.put("catalogname", UrlCodec.encode(catalogName));
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(hashMap).tag(TAG).build().execute(new HttpCallback() {
			     @Override
			     public void onResponse(Object response) {
			    	 handleResponse((String)response);
			     }
			     
		         public void handleResponse(final String response) {
		             // The context is cast to Activity, so it must be one; a closing screen drops
		             // the response, so neither a dialog nor the callback reaches it.
		             if (context == null || ((Activity) context).isFinishing()) { return;}
		             try {
		            	JSONObject json = new JSONObject(response);
		                if (!json.getBoolean("success")) {
		                	StoreUtils.showLoadingDialog(context,json.getString("msg"));
						} else {
							// The name given to the constructor is passed back, not one read from
							// the response, so the caller can update the row at position directly.
							callback.oneIntOneString(position,catalogName);
						}
	                 } catch (JSONException e) {
	             		 StoreUtils.showLoadingDialog(context,e.toString());
	                 }
	              }

			     @Override
			     public void onError(Call call, Exception e) {
		             Log.d("www.store.example", e.toString());
		             if (context == null || ((Activity) context).isFinishing()) { return;}
		             StoreUtils.showLoadingDialog(context,e.toString());
			     }
			   });
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog calls cancelAll on the application's request manager rather than
		// cancelling by TAG.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
