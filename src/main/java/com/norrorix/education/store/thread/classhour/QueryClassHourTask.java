/*
 * Loads the first class hour of a class, one record per page, and parses it into a ClassHourInfo
 * the caller supplies. It then signals the caller through FilterListener.twoIntFilter. The class
 * id and optional catalog index are fixed at construction, so loadClassHours can be called again
 * with other target beans. The callback always receives position and 0 whether or not parsing ran,
 * so the caller has to inspect the bean to see what was filled.
 */
package com.norrorix.education.store.thread.classhour;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.ClassHourInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询班级课时（每页一条）
 * 
 */
public class QueryClassHourTask implements DialogInterface.OnCancelListener{
	public static final String TAG = QueryClassHourTask.class.getSimpleName()+ System.currentTimeMillis();
	private Context context;
	private FilterListener callback;
	private int position;
	private String classId = "";
	private String catalogIndex = "";

	public QueryClassHourTask(Context mContext,FilterListener callback ,int classId,String catalogIndex,int position){
		this.context = mContext;
		this.callback = callback;
		// The int id is kept as a string because it is only ever put into the parameter map.
		this.classId = String.valueOf(classId);
		this.catalogIndex = catalogIndex;
		this.position = position;
	}

	public void loadClassHours(final ClassHourInfo classHourInfo){
		HashMap<String,String> hashMap = StoreUtils.buildBaseParams(context);
		hashMap.put("c", "ClassHour");
		hashMap.put("a", "QueryClassHour");
		hashMap.put("classid", classId);
		hashMap.put("pagesize", "1");
		hashMap.put("pageno", "1");
		// catalogIndex must not be null; an empty one leaves out the catalog filter entirely.
		if (!catalogIndex.isEmpty()) {
			hashMap.put("catalog_index", ""+catalogIndex);
		}
		HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(hashMap).tag(TAG).build().execute(new HttpCallback() {
			     @Override
			     public void onResponse(Object response) {
			    	 handleResponse((String)response);
			     }
			     
		         public void handleResponse(final String response) {
		             if (context == null || ((Activity) context).isFinishing()) { return;}
		             try {
		            	JSONObject json = new JSONObject(response);
		                // Parsing is skipped only when "success" is false and "code" is not 200.
		                // For example, success false with code 200 still parses, and optInt yields
		                // 0 when "code" is missing.
		                if (!json.getBoolean("success") && json.optInt("code") != 200) {
		                	callback.twoIntFilter(position,0);
						} else {
							// getJSONArray throws when "list" is absent, and the catch turns that
							// into the same callback without parsing.
							JSONArray lesson_class_list = json.getJSONArray("list");
							JsonParser.getInstance().parseClassHour(context, lesson_class_list, classHourInfo);
							callback.twoIntFilter(position,0);
						}
	                 } catch (JSONException e) {
	                	 callback.twoIntFilter(position,0);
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
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
