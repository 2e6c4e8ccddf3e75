/*
 * Fetches lesson type data, parses one named array of it into a caller-supplied list, and signals
 * the outcome through FilterListener.twoIntFilter. The caller picks the array with arrayKey,
 * usually one of the static key names, and a filterType that is echoed back on success; failures
 * report -1001 instead. Every parseable reply also sets the global AppConfig.showPrice flag.
 * Unlike the other tasks, cancelling removes only this instance's request, by its tag.
 */
package com.norrorix.education.store.thread.types;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonTypeTask implements DialogInterface.OnCancelListener{

	/**
	 * These are public, non-final JSON key names a caller can pass as arrayKey. For example,
	 * mainListKey makes the parser read the "mainlist" array.
	 */
	public static String listKey = "list";
	public static String mainListKey = "mainlist";
	public static String teacherTypeListKey = "teachertypelist";
	public static String lessonListKey = "lessonlist";
	/**
	 * This tag is taken per instance when the task is built, and onCancel uses it to cancel only
	 * this task's request.
	 */
	private final String tag = LessonTypeTask.class.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private FilterListener callback;
	private int filterType;
	private String arrayKey = "";

	public LessonTypeTask(Context context, FilterListener callback,
                          int filterType, String arrayKey){
		this.context = context;
		this.callback = callback;
		this.filterType = filterType;
		this.arrayKey = arrayKey;
	}

	/**
	 * The list is handed to JsonParser.parseLessonTypeList. The callback carries no data, so the
	 * caller reads the results from the list it passed in.
	 */
	public void loadLessonTypes(final ArrayList<LessonTypeInfo> list){
		HashMap<String,String> paramMap = StoreUtils.buildBaseParams(context);
		paramMap.put("c", "room");
		paramMap.put("a", "gethometypes");
		HttpClient.post().url("http://edu.lessonstore.example:8081/indexapp.php")
		.params(paramMap).tag(tag).build()
		.execute(new HttpCallback(){
			
			@Override
			public void onResponse(Object response){
				parseResponse((String) response);
			}
			
			public void parseResponse(String response){
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server decides whether prices are shown
					AppConfig.showPrice = jsonObject.optInt("showprice", 0) == 1;
					// showPrice was already updated above even when this check fails. A missing
					// showprice key gives 0, which means false.
					boolean success = jsonObject.getBoolean("success");
					if(success && jsonObject.getInt("code") == 200){
						String imgPrefix = jsonObject.getString("imgprefix");
						// getJSONArray throws if arrayKey names no array in the reply, and the
						// catch then shows the exception text as a toast.
						JSONArray jsonArray = jsonObject.getJSONArray(arrayKey);
						JsonParser.getInstance().parseLessonTypeList(context,
								jsonArray, list, imgPrefix);
						callback.twoIntFilter(filterType, 0);
					}else{
						// -1001 marks failure for the listener, and the second argument is 0 in
						// every call.
						callback.twoIntFilter(-1001,
								0);
						StoreUtils.showToast(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					StoreUtils.showToast(context, e.toString());
				}
			}

			@Override
			public void onError(Call httpCall, Exception e) {
				if(context == null || ((Activity) context).isFinishing()){
					return;
				}
				callback.twoIntFilter(-1001, 0);
				StoreUtils.showToast(context, e.toString());
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Unlike the homework tasks, this cancels only requests carrying this instance's tag.
		HttpClient.getInstance().cancelTag(tag);
	}
}
