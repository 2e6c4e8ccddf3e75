/*
 * Requests the home page type lists from the server and fills a caller-supplied list of
 * LessonTypeInfo from one array in the reply. The caller builds the object with a listener, an int
 * that comes back as the listener's first argument, and the reply key to read, then calls start.
 * The request carries a per-instance tag, so onCancel, registered as a dialog cancel listener, can
 * drop it. On success the listener receives twoIntFilter(mType, 1); a server failure or a parse
 * failure only shows a toast.
 */
package com.norrorix.education.store.utils.thread.homepager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonTypeInfo;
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

//首页的主分类和课程分类和老师分类
public class GetHomeTypesThread implements DialogInterface.OnCancelListener {
    public static String mList_Type = "list";
    public static String mMainList_Type = "mainlist";
    public static String mTeacherTypeList_Type = "teachertypelist";
    private final String mTAG;
    private Context mContext;
    private FilterListener mFilter;
    private int mType;
    /**
     * The name of the JSON array read from the reply; it must be a key present there, or
     * getJSONArray throws.
     */
    private String mGetLessonType = "";


    public GetHomeTypesThread(Context m_context, FilterListener mFilter, int type, String GetLessonType) {
        // The class name plus the current millisecond time makes the tag distinct per instance, so
        // cancelling one loader leaves other loaders' requests alone; two instances built in the
        // same millisecond would share a tag.
        mTAG = GetHomeTypesThread.class.getSimpleName() + System.currentTimeMillis();
        this.mContext = m_context;
        this.mFilter = mFilter;
        this.mType = type;
        this.mGetLessonType = GetLessonType;
    }

    /**
     * Fills mListTypeInfos asynchronously: the list is changed inside the callback, after start
     * has already returned.
     */
    public void start(final ArrayList<LessonTypeInfo> mListTypeInfos) {
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "room");
        map.put("a", "gethometypes");

        String url = "http://api.example:8081/indexapp.php";

        StringCallback Callback = new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Drops the error when there is no context or the Activity is closing, so no toast
                // is shown on a screen that is going away; the cast requires the context to be an
                // Activity.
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
                    // Both success true and code 200 are required; a missing key throws
                    // JSONException and ends in the catch toast.
                    if (mJobj.getBoolean("success") && mJobj.getInt("code") == 200) {
                        String imgPrefix = mJobj.getString("imgprefix");
                        // The key comes from the constructor, so a value of "mainlist" reads the
                        // mainlist array; if that key is absent, getJSONArray throws and the
                        // listener is never called.
                        JSONArray mArray = mJobj.getJSONArray(mGetLessonType);
                        JsonDataUtil.getIntance().jsonLessonTypesData(mContext, mArray, mListTypeInfos, imgPrefix);
                        mFilter.twoIntFilter(mType, 1);
                    } else {
                        Util.toastMessage(mContext, mJobj.getString("msg"));
                    }
                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.toString());
                }
            }
        };

        OkHttpUtils.get().url(url).tag(mTAG).params(map).build().execute(Callback);
    }

    // 取消加载类
    @Override
    public void onCancel(DialogInterface arg0) {
        // Cancels every request carrying this instance's tag, which is only the one that start
        // sent.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
