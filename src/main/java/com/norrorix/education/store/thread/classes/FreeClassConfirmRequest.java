/*
 * Sends a confirm value for one catalog entry of the class in an AuditionClassApplyInfo and
 * reports success through a FilterListener. confirmFreeClass posts the school id, class id,
 * catalog index and the int confirm. On a success reply handleResponse calls
 * twoIntFilter(position, confirm), so the listener learns which row changed and to what value.
 * Other replies and errors show a loading dialog, and onCancel cancels all tracked requests.
 */
package com.norrorix.education.store.thread.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.AuditionClassApplyInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeClassConfirmRequest implements DialogInterface.OnCancelListener {
	
	public static final String TAG = FreeClassConfirmRequest.class.getSimpleName() + System.currentTimeMillis();

	private Context context;

	/**
	 * Required: it is used without a null check on a success reply.
	 */
	public FilterListener callback;

	private AuditionClassApplyInfo applyInfo = new AuditionClassApplyInfo();
	/**
	 * Both values are only echoed back through twoIntFilter; confirm is also sent as isconfirm.
	 */
	private int position;
	private int confirm;

	public FreeClassConfirmRequest(Context context,FilterListener callback, AuditionClassApplyInfo applyInfo, int position, int confirm) {
		super();
		this.context = context;
		this.callback = callback;
		this.applyInfo = applyInfo;
		this.position = position;
		this.confirm = confirm;
	}

	public void confirmFreeClass() {

		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "Lesson");
		params.put("a", "UpdateFreeClassConfirm");
		params.put("rid", StoreUtils.getSchoolId(context));
		params.put("classid", String.valueOf(applyInfo.mClassId));
		// mCatalog_Index is sent as its stored string, while mClassId goes through String.valueOf.
		params.put("catalog_index", applyInfo.mCatalog_Index);
		// Sent as decimal text, so 1 becomes "1".
		params.put("isconfirm", String.valueOf(confirm));

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String response) {

				// Context must be an Activity for this cast; replies after it starts finishing are
				// ignored.
				if (context != null && !((Activity) context).isFinishing()) {
					try {
						JSONObject object = new JSONObject(response);
						if (object.getBoolean("success")) {

							// The arguments are in the order position, confirm, matching the
							// constructor fields.
							callback.twoIntFilter(position,confirm);
						} else {
							StoreUtils.showLoadingDialog(context, object.getString("msg"));
						}
					} catch (JSONException e) {
						StoreUtils.showLoadingDialog(context, e.toString());
					}
				}

			}

			@Override
			public void onError(Call call, Exception e) {
				Log.d("www.school.example", e.toString());

				if (context != null && !((Activity) context).isFinishing()) {
					StoreUtils.showLoadingDialog(context, e.toString());
				}

			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MyApplication.getInstance().requestManager.cancelAll();
	}

}
