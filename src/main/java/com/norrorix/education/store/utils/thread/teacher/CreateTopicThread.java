/*
 * Creates a topic with a GET request carrying the topic's name and introduction. On success it
 * writes the returned topic id and code into the caller's TopicInfo and passes that same object to
 * the OneTopicInfoFilter. Once a response arrives while the Activity is alive, the given file is
 * deleted, whatever the outcome. Failures are shown with Util.toastDialogMessage and no dialog is
 * closed here. A canceled dialog aborts the request through the shared tag.
 */
package com.norrorix.education.store.utils.thread.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.TopicInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneTopicInfoFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 * 创建话题的接口实现类
 ******************************************************/

public class CreateTopicThread implements
		DialogInterface.OnCancelListener {

	/**
	 * Static, so it is fixed once when the class loads and shared by every instance; cancelling
	 * one dialog cancels every topic creation still in flight.
	 */
	public static final String mTAG = CreateTopicThread.class.getSimpleName()
			+ System.currentTimeMillis();

	private Context mContext;

	private OneTopicInfoFilter mFilter;

	private File mFile;
	
	/**
	 * The default instance is replaced by the constructor argument, so on success the caller's own
	 * object is changed in place.
	 */
	private TopicInfo mTopicInfo = new TopicInfo();

	public CreateTopicThread(Context context,OneTopicInfoFilter filter,File file,TopicInfo mTopicInfo) {
		super();
		mContext = context;
		mFilter = filter;
		mFile = file;
		this.mTopicInfo = mTopicInfo;
	}

	/*******************************************************
	 * 请求接口并回调json数据解析后的对象
	 *******************************************************/

	public void start() {
		HashMap<String, String> map = Util.getMap(mContext);
	    // These entries go out as query parameters of the GET, together with the common ones from
	    // Util.getMap.
	    map.put("c", "ExQuery");
	    map.put("a", "AddTopic");
	    map.put("id", "A210806054H8DD6UBDG");
	    map.put("topicname", mTopicInfo.mTopicName);
	    map.put("introduce", mTopicInfo.mIntroduce);
	    map.put("starttime", "2016-07-25 12:35");
		OkHttpUtils.get().url("http://api.example:8081/indexapp.php")
				.params(map).tag(mTAG).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						// Drops anything before the first '{', e.g. "ab{...}" becomes "{...}".
						// With no brace, indexOf returns -1 and Math.max turns it into 0, so the
						// whole text is parsed.
						String json = response
								.substring(Math.max(0, response.indexOf("{")))
								.trim();
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							try {
								// Runs before parsing, so the file is gone even if the JSON is bad
								// or reports failure; a missing or empty file is left alone.
								if (mFile != null && mFile.length() > 0) {
									mFile.delete();
								}
								JSONObject myJsonBean = new JSONObject(
										json);
								boolean success = myJsonBean
										.getBoolean("success");
								// Success here means "code" 0, not the 200 the other requests
								// check.
								if (success && myJsonBean.getInt("code") == 0) {
									mTopicInfo.mTopicId = myJsonBean.getInt("topicid");
									mTopicInfo.mCode = myJsonBean.getString("topiccode");
									mFilter.oneTopicInfo(mTopicInfo);
								} else {
									Util.toastDialogMessage(mContext,
											myJsonBean.getString("msg"));
								}
							} catch (JSONException e) {
								Util.toastDialogMessage(mContext, e.toString());
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (null != mContext
								&& !((Activity) mContext).isFinishing()) {
							Util.toastDialogMessage(mContext, e.toString());
						}
					}
				});
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	public interface UpdateUserCustomFilter {
		void updateUserSuccess(UserInfo userInfo);
	}

}
