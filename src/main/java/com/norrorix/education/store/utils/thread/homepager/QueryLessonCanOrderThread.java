/*
 * Fetches the first page of up to six bookable lessons for the home page and adds them, through
 * JsonDataUtil, to a list the caller passes to start. The democlass value is sent to the server
 * and also decides the status given to the listener: 2 when it is nonzero and 4 when it is 0. The
 * listener is told after both a successful and an unsuccessful server reply, so the screen can
 * finish loading either way. Only network errors and malformed JSON end in a toast without
 * notifying it. onCancel drops the request by its per-instance tag.
 */
package com.norrorix.education.store.utils.thread.homepager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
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

//获取首页可预约的课程
public class QueryLessonCanOrderThread implements DialogInterface.OnCancelListener {
    private final String mTAG;
    private Context mContext;
    private FilterListener mFilter;
    private int mDemoClass, mRid;
    private int mType;

    public QueryLessonCanOrderThread(Context m_context, FilterListener mFilter, int mDemoClass, int RId, int mType) {
        mTAG = QueryLessonCanOrderThread.class.getSimpleName() + System.currentTimeMillis();
        this.mContext = m_context;
        this.mFilter = mFilter;
        this.mDemoClass = mDemoClass;
        this.mRid = RId;
        this.mType = mType;
    }

    public void start(final ArrayList<LessonInfo> mLessonInfos) {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Lesson");
        map.put("a", "QueryLessonCanOrder");
        // rid is sent only when it is positive, so 0 or a negative value queries without it.
        if (mRid > 0) {
            map.put("rid", String.valueOf(mRid));
        }
        // The request is always for page 1 with 6 items; nothing here asks for later pages.
        map.put("pageno", "1");
        map.put("pagesize", "6");
        map.put("democlass", String.valueOf(mDemoClass));
        String url = "http://api.example:8081/indexapp.php";

        StringCallback mCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                Util.toastMessage(mContext, e.toString());
            }

            @Override
            public void onResponse(String response) {
                // Skipped once the Activity is finishing, so neither the list nor the listener is
                // touched for a closing screen.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                try {
                    JSONObject mJobj = new JSONObject(response);
                    if (mJobj.getBoolean("success") && mJobj.getInt("code") == 200) {
                        String imgPrefix = mJobj.getString("imgprefix");
                        JSONArray mArray = mJobj.getJSONArray("list");
                        JsonDataUtil.getIntance().jsonLessonData(mContext, mArray, mLessonInfos, imgPrefix, 0);
                        //加载完成之后，试听课程的状态为2，完整课程的状态为4
                        mFilter.twoIntFilter(mType, mDemoClass==0?4:2);
                    } else {
                        // The failure branch reports the same code as success; for example,
                        // mDemoClass 1 yields twoIntFilter(mType, 2) even though no lessons were
                        // added, so the list may be unchanged.
                        mFilter.twoIntFilter(mType, mDemoClass==0?4:2);
                    }
                } catch (JSONException e) {
                    // A parse error skips the listener call, unlike the failure branch above.
                    Util.toastMessage(mContext, e.toString());
                }
            }
        };

        OkHttpUtils.get().url(url).tag(mTAG).params(map).build().execute(mCallback);
    }


    // 取消加载类
    @Override
    public void onCancel(DialogInterface arg0) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
