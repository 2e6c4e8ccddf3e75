/*
 * Creates a school on the server from the name, images and type in a SchoolInfo and returns the
 * school record to the caller. start() sends these fields as a GET tagged with mTAG. On success
 * the reply's list is parsed into mSchools along with the image prefix, and the first entry
 * replaces mSchoolInfo before mFilter receives it. The volatile mCancelled flag, set in onCancel,
 * makes both callbacks ignore any reply that arrives after the dialog was cancelled.
 */
package com.norrorix.education.store.utils.thread.school;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneSchoolInfoFilter;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSchoolThread implements DialogInterface.OnCancelListener{

    /**
     * Static and fixed at class load, so every instance shares one tag.
     */
    public static final String mTAG = CreateSchoolThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;

    /**
     * Overwritten by the constructor; after a successful parse it points at the first parsed
     * school instead of the caller's object.
     */
    private SchoolInfo mSchoolInfo = new SchoolInfo();
    /**
     * Filled by jsonSchoolData in the response callback; only its first entry is used.
     */
    private ArrayList<SchoolInfo> mSchools = new ArrayList<>();
    private OneSchoolInfoFilter mFilter;
    /**
     * volatile so that the write made in onCancel is seen by whichever thread runs the callbacks.
     */
    private volatile boolean mCancelled;

    public CreateSchoolThread(Context context ,OneSchoolInfoFilter filter ,SchoolInfo schoolInfo){
        this.mContext = context;
        this.mFilter = filter;
        this.mSchoolInfo = schoolInfo;
    }

    public void start(){
        HashMap<String,String> params = Util.getMap(mContext);
        params.put("c","Room");
        params.put("a","AddRoomInfo");
        params.put("roomname",mSchoolInfo.mSchoolName);
        params.put("faceimg",mSchoolInfo.mSchoolHead);
        params.put("bgimg",mSchoolInfo.mSchoolCover);
        // mSchoolType is an int and is sent as its decimal text.
        params.put("roomtype",String.valueOf(mSchoolInfo.mSchoolType));
        OkHttpUtils.get()
                .url("http://api.learnhub.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Also returns when cancelled, because a reply already being delivered can
                        // still arrive after cancelTag.
                        if(mCancelled || mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (!success){
                                Util.toastDialogMessage(mContext , jsonObject.getString("msg"));
                                return;
                            }

                            String imgpre = jsonObject.getString("imgprefix");
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            //解析学校的json数据
                            if(JsonDataUtil.getIntance().jsonSchoolData(mContext, jsonArray ,mSchools ,imgpre)>0){
                                mSchoolInfo = mSchools.get(0);
                                // The chosen entry also stores the prefix, so the object returned
                                // carries the same prefix the reply gave.
                                mSchoolInfo.mImagePre = imgpre;
                            }
                            mFilter.oneSchoolInfo(mSchoolInfo);
                        } catch (JSONException e) {
                            Util.toastDialogMessage(mContext ,e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if(mCancelled || mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        Util.toastDialogMessage(mContext ,e.toString());
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Set before cancelTag, so the flag is already true if a callback runs during or after the
        // cancel.
        mCancelled = true;
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
