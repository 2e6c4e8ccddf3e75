/*
 * Fetches the first page of classes that can be ordered for one lesson, plus the teacher's
 * details, and hands them with the caller's list to JsonDataUtil. start() sends a GET built from
 * the shared parameter map, the lesson id and an optional rid. The callback calls
 * twoIntFilter(mType, 0) on both server success and server failure, so the caller can refresh
 * either way. Network errors and unparsable replies only show a toast and do not notify the
 * listener. onCancel aborts the request by its tag.
 */
package com.norrorix.education.store.utils.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryClassCanOrderThread implements DialogInterface.OnCancelListener {

    private final String mTAG = QueryClassCanOrderThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private FilterListener mFilter;
    /**
     * A value of zero or less means no rid parameter is sent at all.
     */
    private int mLessonId;
    private int mRid;
    /**
     * Passed back unchanged as the first argument of twoIntFilter, so one listener can tell which
     * query finished.
     */
    private int mType;

    public QueryClassCanOrderThread(Context mContext, FilterListener mFilter, int mLessonId, int mRid, int mType) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        this.mLessonId = mLessonId;
        this.mRid = mRid;
        this.mType = mType;
    }

    /**
     * mDatas is final because the asynchronous callback passes it to JsonDataUtil after start()
     * has returned.
     */
    public void start(final ArrayList<ClassInfo> mDatas) {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Lesson");
        map.put("a", "QueryClassCanOrder");
        // For example, mRid 5 adds rid=5, while mRid 0 leaves the key out.
        if (mRid > 0) map.put("rid", String.valueOf(mRid));
        map.put("pageno", "1");
        // Only page 1 with at most 50 entries is requested; later pages are never fetched by this
        // class.
        map.put("pagesize", "50");
        map.put("lessonid", String.valueOf(mLessonId));

        OkHttpUtils
                .get()
                .url("http://api.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the toast is the only effect; twoIntFilter is not
                        // called.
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
                                if (object.getBoolean("success") && object.getInt("code") == 200) {
                                    // imgprefix and list are required, since getString and
                                    // getJSONArray throw when they are missing. The teacher fields
                                    // below use optString and become empty strings instead.
                                    String imgPrefix = object.getString("imgprefix");
                                    JSONArray array = object.getJSONArray("list");
                                    TeacherInfo teacherInfo = new TeacherInfo();
                                    teacherInfo.mUserId = object.optString("teacheruserid");
                                    teacherInfo.mTeacherName = UrlCodec.decode(object.optString("teachername"));
                                    // The relative face image path is joined to the prefix. A
                                    // missing teacherfaceimg therefore leaves just the prefix.
                                    teacherInfo.mFaceimg = imgPrefix + object.optString("teacherfaceimg");
                                    JsonDataUtil.getIntance().jsonClassData(mContext, array, mDatas, teacherInfo, imgPrefix, 0);
                                    // The second argument is always 0 here, whereas the other
                                    // query classes repeat mType.
                                    mFilter.twoIntFilter(mType,0);
                                } else {
                                    // A server-reported failure still notifies the listener, with
                                    // mDatas not passed on.
                                    mFilter.twoIntFilter(mType,0);
                                }
                            } catch (JSONException e) {
                                // A parse error shows the exception text and skips the listener
                                // call.
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
