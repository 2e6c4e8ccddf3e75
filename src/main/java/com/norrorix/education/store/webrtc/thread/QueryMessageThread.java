/*
 * Builds and posts one ClassSchedule request to the app server and hands the parsed room data to a
 * QueryMessageFilter. The constructor only stores the context, listener and query values, and
 * nothing is sent until start is called. start chooses the server action from mType and adds the
 * matching parameters to the base params from StoreUtils. In the response callback it fills
 * mUserSetting and mTimeTableInfos, then calls queryMessageFilter with the first entry. Errors and
 * non-200 replies are shown through StoreUtils.showLoadingDialog and never reach the listener;
 * onCancel stops pending requests when a dialog is cancelled.
 */
package com.norrorix.education.store.webrtc.thread;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.webrtc.draw.UserSetting;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessageThread implements DialogInterface.OnCancelListener{

    /**
     * Built once when the class loads, so every request from this class carries the same tag.
     */
    public static final String mTAG = QueryMessageThread.class.getSimpleName() + System.currentTimeMillis();
    public TimeTableInfo mTimeTableInfo = new TimeTableInfo();
    /**
     * Filled by JsonParser.parseTimeTables from a successful reply; only its first element is
     * passed on.
     */
    public ArrayList<TimeTableInfo> mTimeTableInfos = new ArrayList<>();
    /**
     * Filled field by field from the reply before the listener is called, and that same object is
     * handed over.
     */
    public UserSetting mUserSetting = new UserSetting();
    private Context mContext;
    private QueryMessageFilter mFilter;
    private int mType;
    private int mNums;
    private String mCode = "";

    /**
     * Implemented by the screens that start a lookup; it is called only on a successful 200 reply.
     */
    public interface QueryMessageFilter{
        void queryMessageFilter(int type, TimeTableInfo timeTableInfo, UserSetting userSetting, String room);
    }

    /**
     * The context must be an Activity, because both callbacks cast it to check isFinishing.
     */
    public QueryMessageThread(Context mContext, QueryMessageFilter mFilter, int type, int nums, String code,TimeTableInfo timeTableInfo) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        this.mType = type;
        this.mNums = nums;
        this.mCode = code;
        this.mTimeTableInfo = timeTableInfo;
    }

    public void start(){

        // The base params come from StoreUtils; c is fixed, and a picks the server action.
        HashMap<String, String> map = StoreUtils.buildBaseParams(mContext);
        map.put("c", "ClassSchedule");
        // Type 0 looks up a test room by code, otherwise the room of the given lesson
        if(mType == 0){
            map.put("a", "QueryLiveTestRoomInfo");
            // nums goes out as the room type, for example 2 from both join buttons.
            map.put("type", String.valueOf(mNums));
            map.put("code", mCode);
        }else{
            map.put("a", "QueryLiveRoomInfo");
            // Identifies a scheduled lesson by the ids in mTimeTableInfo, each converted with
            // String.valueOf.
            map.put("rid", String.valueOf(mTimeTableInfo.mRid));
            map.put("lessonid", String.valueOf(mTimeTableInfo.mLessonId));
            map.put("classid", String.valueOf(mTimeTableInfo.mClassId));
            map.put("catalogid", String.valueOf(mTimeTableInfo.mClasscatalogId));
            map.put("catalog_index", String.valueOf(mTimeTableInfo.mCatalog_Index));
        }
        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new HttpCallback() {

                    @Override
                    public void onResponse(Object obj) {
                        String result = (String) obj;
                        // The reply is dropped when the context is null or the activity is
                        // finishing, so no dialog or callback reaches a closed screen.
                        if(mContext != null && !((Activity)mContext).isFinishing()){
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getBoolean throws when success is missing or is not a boolean,
                                // which lands in the catch below and shows the exception text.
                                if(jsonObject.getBoolean("success")){
                                    // optInt gives 0 when code is absent, so such a reply takes
                                    // the msg branch.
                                    int code = jsonObject.optInt("code");

                                    if(code == 200){
                                        String mFaceImgPrefix = jsonObject.optString("imgprefix");
                                        // optInt gives 0 for a missing identity, which is stored
                                        // as the string "0".
                                        mUserSetting.mIdentity = jsonObject.optInt("identity") + "";
                                        mUserSetting.mUserName = jsonObject.optString("username");
                                        // The prefix is joined by plain concatenation, for example
                                        // "img/" and "a.jpg" give "img/a.jpg"; the same prefix is
                                        // passed to the parser for the list entries.
                                        mUserSetting.mFaceImg = mFaceImgPrefix + jsonObject.optString("faceimg");
                                        mUserSetting.mUserId = jsonObject.optString("userid");
                                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                                        JsonParser.getInstance().parseTimeTables(mContext, jsonArray, mTimeTableInfos,mFaceImgPrefix,"");
                                        // room is read with optString, so the listener gets an
                                        // empty string when the reply has none.
                                        mFilter.queryMessageFilter(mType,mTimeTableInfos.get(0),mUserSetting,jsonObject.optString("room"));
                                    }else{
                                        // A non-200 code shows the server's msg; getString throws
                                        // if msg is missing, and that also ends in the catch.
                                        StoreUtils.showLoadingDialog(mContext, jsonObject.getString("msg"));

                                    }
                                }else{
                                    StoreUtils.showLoadingDialog(mContext, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                StoreUtils.showLoadingDialog(mContext, e.toString());
                            }
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        // The error is always logged, but the dialog is shown only while the
                        // activity is still live.
                        Log.d("www.example", e.toString());
                        if(mContext != null && !((Activity)mContext).isFinishing()){
                            StoreUtils.showLoadingDialog(mContext, e.toString());
                        }

                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels every request held by the application's requestManager, not only those tagged
        // with mTAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }

}
