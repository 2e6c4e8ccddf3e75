/*
 * Sends the QueryCollections request for one lesson, identified by its school and lesson ids, and
 * only signals completion to the FilterListener. Nothing from the reply is stored.
 * twoIntFilter(mType, mType) fires whether the server reports success or not, as long as the body
 * parses and contains success and code. Network errors and JSON errors show a toast instead, and
 * onCancel aborts the request by its tag.
 */
package com.norrorix.education.store.utils.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCollectionsThread implements DialogInterface.OnCancelListener {

    private final String mTAG = QueryCollectionsThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private FilterListener mFilter;
    private int mType;
    /**
     * The default instance is replaced by the constructor argument. start() reads mSchoolId and
     * mLessonId from it, so that argument must not be null.
     */
    private LessonInfo mLessonInfo = new LessonInfo();

    public QueryCollectionsThread(Context mContext, FilterListener mFilter, LessonInfo mLessonInfo, int mType) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        this.mLessonInfo = mLessonInfo;
        this.mType = mType;
    }

    public void start() {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Collection");
        map.put("a", "QueryCollections");
        // rid comes from mSchoolId; both ids are sent in their String.valueOf form.
        map.put("rid", String.valueOf(mLessonInfo.mSchoolId));
        map.put("lessonid", String.valueOf(mLessonInfo.mLessonId));

        OkHttpUtils
                .get()
                .url("http://api.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // When the Context is null or the Activity is finishing, nothing happens
                        // and the listener is not called.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        } else {
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        } else {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only success true together with code 200 checks the two fields
                                // below; any other combination goes straight to the listener.
                                if (object.getBoolean("success") && object.getInt("code") == 200) {
                                    // Values are not used, but a missing field still ends in the error toast
                                    object.getString("imgprefix");
                                    object.getJSONArray("list");
                                    // Both arguments carry mType, so the listener sees the same
                                    // value twice.
                                    mFilter.twoIntFilter(mType,mType);
                                } else {
                                    mFilter.twoIntFilter(mType,mType);
                                }
                            } catch (JSONException e) {
                                // A body that is not a JSON object, or one missing success or
                                // code, ends here without notifying the listener.
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts the pending request that carries this instance's tag.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
