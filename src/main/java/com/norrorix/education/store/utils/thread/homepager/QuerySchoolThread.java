/*
 * Requests the first ten home page room entries (c=room, a=QueryHomeRoomInfo) and parses them into
 * the SchoolInfo list given to start. When the reply arrives and the Activity is still alive, the
 * list is filled on success. The listener gets twoIntFilter(mType, 3) after both a successful and
 * an unsuccessful reply, so the caller sees completion unless the JSON cannot be parsed. Network
 * failures and parse errors show the error text as a toast. The object is also a dialog cancel
 * listener that cancels the request by its tag.
 */
package com.norrorix.education.store.utils.thread.homepager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.SchoolInfo;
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

public class QuerySchoolThread implements DialogInterface.OnCancelListener {
    private final String mTAG;
    private Context mContext;
    private FilterListener mFilter;
    private int mDemoClass,mRid;
    /**
     * Passed back unchanged as twoIntFilter's first argument, so the listener can tell which
     * loader finished.
     */
    private int mType;

    public QuerySchoolThread(Context m_context, FilterListener mFilter,int mDemoClass,int RId, int mType) {
        mTAG = QuerySchoolThread.class.getSimpleName() + System.currentTimeMillis();
        this.mContext = m_context;
        this.mFilter = mFilter;
        this.mDemoClass=mDemoClass;
        this.mRid=RId;
        this.mType = mType;
    }

    public void start(final ArrayList<SchoolInfo> mSchoolInfos) {

        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "room");
        map.put("a", "QueryHomeRoomInfo");
        map.put("pageno", "1");
        // String.valueOf(10) sends the same "10" as a literal would; only page 1 is requested.
        map.put("pagesize", String.valueOf(10));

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
                if (mContext == null || ((Activity) mContext).isFinishing()) {
                    return;
                }
                try {
                    JSONObject mJobj = new JSONObject(response);
                    if (mJobj.getBoolean("success") && mJobj.getInt("code") == 200) {
                        String imgPrefix = mJobj.getString("imgprefix");
                        JSONArray mArray = mJobj.getJSONArray("list");
                        JsonDataUtil.getIntance().jsonSchoolData(mContext, mArray, mSchoolInfos, imgPrefix);
                        // 3 marks the school list as done, apart from 1 for the type loaders and 2
                        // or 4 for the lesson loader.
                        mFilter.twoIntFilter(mType, 3);
                    } else {
                        mFilter.twoIntFilter(mType, 3);
                    }
                } catch (JSONException e) {
                    // The listener is not called here, so a caller waiting for 3 gets no
                    // completion signal.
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
