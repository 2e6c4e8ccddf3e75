/*
 * Sends an edited class's fields to the server as a Lesson/UpdateClass GET request and applies the
 * result to the open screens. A caller builds it with the edited ClassInfo and the row's list
 * position, calls start(), and may register it as a dialog's cancel listener so that cancelling
 * the dialog aborts the request. On success the create screen, if alive, is closed and
 * ClassManagerActivity updates that row. On a parse or network failure the manager's busy flag is
 * reset and the error is shown in a toast dialog.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.classess.CreateNewClassActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级
 */

public class ResetClassThread implements DialogInterface.OnCancelListener {

    /**
     * Built once when the class loads, so every instance shares this tag. cancelTag in onCancel
     * therefore cancels every pending request started through this class, not only this
     * instance's.
     */
    public static final String mTAG = ResetClassThread.class.getSimpleName()
            + System.currentTimeMillis();

    private Context mContext;
    /**
     * The default ClassInfo is always replaced by the constructor argument. start() reads every
     * field from that object, and the same object is handed to updateClassList on success.
     */
    private ClassInfo mClassInfo = new ClassInfo();
    private int mPosition;

    public ResetClassThread(Context mContext, int mPosition,ClassInfo mNewClassInfo){
        this.mContext = mContext;
        this.mClassInfo = mNewClassInfo;
        this.mPosition = mPosition;
    }

    public void start() {

        // Free-text fields (class name, introduction, mode and period names) go through
        // UrlCodec.encode. Ids, counts and flags are sent via String.valueOf, and prices and dates
        // are sent as the stored strings.
        HashMap<String, String> map_params = Util.getMap(mContext);

        map_params.put("c", "Lesson");
        map_params.put("a", "UpdateClass");
        map_params.put("rid", Util.getCurrentSchoolId(mContext));
        map_params.put("lessonid", String.valueOf(mClassInfo.mLessonId));
        map_params.put("classid", String.valueOf(mClassInfo.mClassId));
        map_params.put("classname", UrlCodec.encode(mClassInfo.mClassName));
        map_params.put("introduce", UrlCodec.encode(mClassInfo.mIntroduce));
        map_params.put("democlass", String.valueOf(mClassInfo.mDemoClass));
        map_params.put("classmode", String.valueOf(mClassInfo.mClassMode));
        map_params.put("classmodename", UrlCodec.encode(mClassInfo.mClassModeName));
        map_params.put("unitprice", mClassInfo.mUnitPrice);
        map_params.put("classperiod", String.valueOf(mClassInfo.mClassPeriodId));
        map_params.put("classperiodname", UrlCodec.encode(mClassInfo.mClassPeriodName));
        map_params.put("startdate", mClassInfo.mStartDate);
        map_params.put("enddate", mClassInfo.mEndDate);
        map_params.put("starttime", mClassInfo.mStartTime);
        map_params.put("endtime", mClassInfo.mEndTime);
        map_params.put("totalnumber", String.valueOf(mClassInfo.mTotalNumber));
        map_params.put("totalprice", mClassInfo.mTotalPrice);
        map_params.put("actualprice", mClassInfo.mActualPrice);
        // An empty discount is sent as "0": for example "" becomes "0", while "8.5" is sent
        // unchanged.
        map_params.put("discount", mClassInfo.mDiscount.isEmpty()?"0":mClassInfo.mDiscount);

        // The tag ties this request to mTAG so that onCancel can abort it.
        OkHttpUtils.get()
                .url("http://edu.example:8081/indexapp.php")
                .params(map_params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response) {

                        // Callbacks cast mContext to Activity, so the constructor must receive an
                        // Activity. A result that arrives after the Activity starts finishing is
                        // dropped.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }

                        try {

                            JSONObject mResultObject = new JSONObject(response);

                            // A reply with success false shows the server's msg and stops without
                            // touching either screen. A reply missing success, or missing msg when
                            // success is false, throws JSONException and is handled below.
                            if (!mResultObject.getBoolean("success")) {
                                Util.toastDialogMessage(mContext, mResultObject.getString("msg"));
                                return;
                            }

                            // Each screen is looked up through its static getInstance and skipped
                            // when that returns null. The create screen is closed before the list
                            // is updated.
                            if (CreateNewClassActivity.getInstance() != null) {
                                CreateNewClassActivity.getInstance().finish();
                            }

                            if (ClassManagerActivity.getInstance() != null) {
                                // Passes the row position given to the constructor together with
                                // the edited ClassInfo, so the manager can refresh that row.
                                ClassManagerActivity.getInstance().updateClassList(1,mPosition,mClassInfo);
                            }

                        } catch (JSONException e) {

                            // A reply that is not valid JSON lands here as well. The manager's
                            // busy flag is reset before the parse error is shown.
                            if (ClassManagerActivity.getInstance() != null) {
                                ClassManagerActivity.getInstance().resetBusyFlag();
                            }

                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        // The busy flag is reset before the finishing check, so it is cleared even
                        // when the screen is gone. The toast is shown only while the Activity is
                        // alive.
                        if (ClassManagerActivity.getInstance() != null) {
                            ClassManagerActivity.getInstance().resetBusyFlag();
                        }

                        Log.d("app.example", e.toString());
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        Util.toastDialogMessage(mContext, e.toString());
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancelling the dialog resets the busy flag and then cancels by the class-wide tag.
        if (ClassManagerActivity.getInstance() != null) {
            ClassManagerActivity.getInstance().resetBusyFlag();
        }

        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
