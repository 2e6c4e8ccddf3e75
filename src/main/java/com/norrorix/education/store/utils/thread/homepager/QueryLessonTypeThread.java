/*
 * Loads the top-level lesson categories, those with parentid 0, into the TypeInfo list handed to
 * start, with JsonDataUtil using the reply's imgprefix. start builds the request and returns at
 * once; the callback later fills the list and calls twoIntFilter(mType, 1). A failed reply or bad
 * JSON shows a toast and leaves the listener uncalled. The instance also serves as a dialog cancel
 * listener, so dismissing a progress dialog cancels the request by its tag.
 */
package com.norrorix.education.store.utils.thread.homepager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.TypeInfo;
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

//获取顶级课程类别
public class QueryLessonTypeThread implements DialogInterface.OnCancelListener {
    private final String mTAG;
    private Context mContext;
    private FilterListener mFilter;
    private int mType;

    public QueryLessonTypeThread(Context m_context, FilterListener mFilter, int mType) {
        mTAG = QueryLessonTypeThread.class.getSimpleName() + System.currentTimeMillis();
        this.mContext = m_context;
        this.mFilter = mFilter;
        this.mType = mType;
    }

    public void start(final ArrayList<TypeInfo> mTypeInfos) {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Lesson");
        map.put("a", "QueryLessonType");
        // parentid 0 asks for root categories only.
        map.put("parentid", "0");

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
                // Skipped after the Activity starts finishing, so mTypeInfos is not changed for a
                // screen that is going away.
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                try {
                    JSONObject mJobj = new JSONObject(response);
                    if (mJobj.getBoolean("success") && mJobj.getInt("code") == 200) {
                        String imgPrefix = mJobj.getString("imgprefix");
                        JSONArray mArray = mJobj.getJSONArray("list");
                        JsonDataUtil.getIntance().jsonTypeData(mContext, mArray, mTypeInfos, imgPrefix);
                        mFilter.twoIntFilter(mType, 1);
                    } else {
                        // The server's msg is shown as it is; a reply without msg throws, and the
                        // catch shows the exception text instead.
                        Util.toastMessage(mContext, mJobj.getString("msg"));
                    }
                } catch (JSONException e) {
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
