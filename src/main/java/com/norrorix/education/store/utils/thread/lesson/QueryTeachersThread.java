/*
 * Fetches the teacher for one lesson from the server, stores the first result on the caller's
 * LessonInfo and then signals the caller through FilterListener. start() builds the request from
 * Util.getMap plus the controller and action names, the lesson's school id and its teacher user
 * id, and sends a GET with this instance's tag. The callback parses the reply into mDatas with
 * JsonDataUtil. As a dialog cancel listener, onCancel drops the in-flight request by that tag.
 */
package com.norrorix.education.store.utils.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TeacherInfo;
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

/**
 * 查询老师信息
 */
public class QueryTeachersThread  implements DialogInterface.OnCancelListener {
    private final String mTAG;
    private Context mContext;
    private FilterListener mFilter;
    private LessonInfo mData = new LessonInfo();
    /**
     * Passed back as both arguments of twoIntFilter, so the listener can tell which request
     * finished.
     */
    private int mType;
    /**
     * JsonDataUtil fills this during onResponse; only element 0 is ever read.
     */
    private ArrayList<TeacherInfo> mDatas = new ArrayList<>();

    public QueryTeachersThread(Context context, FilterListener filter, LessonInfo data, int type) {
        // Class name plus creation time in milliseconds gives each instance its own request tag,
        // so cancelTag in onCancel targets this request rather than other requests of the same
        // kind.
        mTAG = QueryTeachersThread.class.getSimpleName() + System.currentTimeMillis();
        mContext = context;
        mFilter = filter;
        mData = data;
        mType = type;
    }

    public void start() {

        HashMap<String, String> map = Util.getMap(mContext);
        map.put("c", "Teacher");
        map.put("a", "QueryTeachers");
        map.put("rid", String.valueOf(mData.mSchoolId));
        map.put("teacheruserid",mData.mTeacherUserId);

        OkHttpUtils.get()
                .url("http://edu.store.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The reply can arrive after the screen has closed. The cast assumes
                        // mContext is an Activity; any other Context would throw
                        // ClassCastException here.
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

                            JSONObject jsonObject = new JSONObject(response);

                            // Both success true and code 200 are required. Otherwise the method
                            // returns silently, with no message and no listener call. Missing keys
                            // throw JSONException, which the catch below shows as a toast.
                            if (!jsonObject.getBoolean("success") || jsonObject.getInt("code") != 200) {
                                return;
                            }

                            String mImgPre = jsonObject.getString("imgprefix");

                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            JsonDataUtil.getIntance().jsonTeacherData(mContext, jsonArray, mDatas, mImgPre, 1);

                            // An empty list leaves the lesson untouched and the listener is not
                            // notified.
                            if (mDatas.isEmpty()) {
                                return;
                            }

                            // mData is the caller's own LessonInfo object, so the listener sees
                            // the teacher on it once notified.
                            mData.mTeacherInfo =  mDatas.get(0);

                            mFilter.twoIntFilter(mType, mType);


                        } catch (JSONException e) {
                            Util.toastMessage(mContext, e.toString());
                        }

                    }
                });


    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels by tag, so only requests built with this instance's mTAG are affected.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
