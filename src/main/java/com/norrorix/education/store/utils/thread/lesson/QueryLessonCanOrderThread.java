/*
 * Loads up to ten orderable lessons for a school, sending the current lesson's id as
 * removelessonid. From the same reply it also fills the caller's SchoolInfo with a name, face
 * image and id. start() sends a GET built from the shared parameter map. The callback updates the
 * SchoolInfo before it checks success, passes the list to JsonDataUtil on success, and calls
 * twoIntFilter(mType, mType) on server success and failure alike. Network errors and parse errors
 * only show a toast, and onCancel aborts the request by its tag.
 */
package com.norrorix.education.store.utils.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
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

public class QueryLessonCanOrderThread implements DialogInterface.OnCancelListener {

    private final String mTAG = QueryLessonCanOrderThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private FilterListener mFilter;
    private int mType;
    /**
     * Supplies both the lesson id and the school id. The default instance is always overwritten by
     * the constructor.
     */
    private LessonInfo mLessonInfo = new LessonInfo();

    public QueryLessonCanOrderThread(Context mContext, FilterListener mFilter, LessonInfo mLessonInfo, int mType) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        this.mLessonInfo = mLessonInfo;
        this.mType = mType;
    }

    /**
     * Both arguments are final because the asynchronous callback writes to them after start()
     * returns, so mSchoolInfo must be non-null when a reply arrives.
     */
    public void start(final ArrayList<LessonInfo> mDatas, final SchoolInfo mSchoolInfo) {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Lesson");
        map.put("a", "QueryLessonCanOrder");
        // The current lesson's id is sent as removelessonid, and its school id as rid.
        map.put("removelessonid", String.valueOf(mLessonInfo.mLessonId));
        map.put("rid", String.valueOf(mLessonInfo.mSchoolId));
        map.put("pageno", "1");
        // The request is fixed to the first page of 10 lessons.
        map.put("pagesize", "10");

        OkHttpUtils
                .get()
                .url("http://api.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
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
                                // This is read before the success check. A reply without imgprefix
                                // therefore throws and ends in the toast, even when success is
                                // false.
                                String imgPrefix = object.getString("imgprefix");

                                // The school fields are written whatever success says, and missing
                                // keys give empty strings. For example, no roomfaceimg leaves
                                // mSchoolHeadPath equal to the prefix alone.
                                mSchoolInfo.mSchoolName = UrlCodec.decode(object.optString("roomname"));
                                mSchoolInfo.mSchoolHeadPath = imgPrefix + object.optString("roomfaceimg");
                                // rid is stored as the raw string and is not parsed as a number.
                                mSchoolInfo.mSchoolId = object.optString("rid");

                                if (object.getBoolean("success") && object.getInt("code") == 200) {
                                    JSONArray array = object.getJSONArray("list");
                                    JsonDataUtil.getIntance().jsonLessonData(mContext, array, mDatas, imgPrefix, 0);
                                    // The list goes into mDatas through JsonDataUtil first, so the
                                    // listener sees the filled list.
                                    mFilter.twoIntFilter(mType, mType);
                                } else {
                                    // A server-reported failure still notifies the listener, with
                                    // the same arguments as on success.
                                    mFilter.twoIntFilter(mType, mType);
                                }

                            } catch (JSONException e) {
                                // The listener is not called on a parse error. School fields that
                                // were set before the failing key keep their new values.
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
