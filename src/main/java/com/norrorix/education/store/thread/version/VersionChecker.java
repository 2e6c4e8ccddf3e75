/*
 * Compares the installed app's version name with the one the server reports and lets the caller go
 * on only when the installed version is not older. The constructor splits the local versionName at
 * dots; fetchHomeTypes then POSTs, splits the server's androidnum_net the same way, and on code
 * 200 with isUpToDate true calls callback.twoIntFilter with the constructor's filterCode and
 * filterArg. In every other case a dialog shows the server's androidnum_message passed through
 * UrlCodec.decode, or the error text. onCancel cancels all of the application's pending requests
 * when the checker is used as a dialog's cancel listener.
 */
package com.norrorix.education.store.thread.version;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker implements DialogInterface.OnCancelListener {

	private FilterListener callback;
	private String[] localVersionParts = new String[3];
	private Context context;

    private int filterCode;
	private int filterArg;

	/**
	 * The timestamp gives each instance its own tag, which is attached to the request it sends.
	 */
	private String tag = VersionChecker.class.getSimpleName() + System.currentTimeMillis();
	private String[] remoteVersionParts = new String[3];

	public VersionChecker(Context context, FilterListener callback, int filterCode, int filterArg) {
		this.context = context;
		this.callback = callback;
        this.filterCode = filterCode;
		this.filterArg = filterArg;

		PackageInfo pInfo = null;
		try {
			pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}

		// Both version names must have at least three dot-separated parts, because isUpToDate
		// reads indexes 0 to 2.
		localVersionParts = pInfo.versionName.split("\\.");
	}

	public void fetchHomeTypes() {
		HashMap<String, String> params = StoreUtils.buildBaseParams(context);
		params.put("c", "room");
		params.put("a", "gethometypes");

		HttpClient.post().url("http://edu.school.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
			@Override
			public void onResponse(Object res) {
                onResponse((String) res);
			}

            public void onResponse(String result) {
                // The context must be an Activity because it is cast to one; once it is finishing,
                // the response is ignored.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When the server omits androidnum_net, "1.9.1" is used as the remote version.
                    String androidnumNet = jsonObject.optString("androidnum_net", "1.9.1");
                    remoteVersionParts = androidnumNet.split("\\.");

                    if (jsonObject.getInt("code") == 200 && isUpToDate()) {
                        callback.twoIntFilter(filterCode, filterArg);
                    } else {
                        StoreUtils.showLoadingDialog(context, UrlCodec.decode(jsonObject.optString("androidnum_message")));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

			@Override
			public void onError(Call arg0, Exception arg1) {
				if (context == null || ((Activity) context).isFinishing()) {
					return;
				}
				StoreUtils.showLoadingDialog(context, arg1.toString());
			}
		});
	}

	/**
	 * Compares major, then minor, then patch as integers and returns true when the local version
	 * is equal or newer. Example: local 1.9.1 against remote 1.10.0 has equal majors and 9 < 10,
	 * so false; local 2.0.0 against 1.10.0 has 2 > 1, so true. Parts that are not integers throw
	 * NumberFormatException, which the JSONException catch in onResponse does not handle.
	 */
	private boolean isUpToDate() {
		if (Integer.valueOf(localVersionParts[0]) <= Integer.valueOf(remoteVersionParts[0])) {
			if (Integer.valueOf(localVersionParts[0]) == Integer.valueOf(remoteVersionParts[0])) {
				if (Integer.valueOf(localVersionParts[1]) <= Integer.valueOf(remoteVersionParts[1])) {
					if (Integer.valueOf(localVersionParts[1]) == Integer.valueOf(remoteVersionParts[1])) {
						return Integer.valueOf(localVersionParts[2]) >= Integer.valueOf(remoteVersionParts[2]);
					}
					return false;
				}
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels every request held by the application's requestManager, not only the one this
		// checker started.
		MyApplication.getInstance().requestManager.cancelAll();
	}
}
