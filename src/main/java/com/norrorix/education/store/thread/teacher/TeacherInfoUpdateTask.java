/*
 * Saves a teacher's edited profile to the server while an optional wait dialog is shown. The
 * constructor makes the dialog cancelable and registers this task as its cancel listener, so
 * cancelling dismisses the dialog and aborts the request by tag. submit() fills in a missing user
 * id from preferences. It sends required fields always and optional ones only when non-empty, then
 * POSTs them through OkHttpUtils to Teacher/UpdateRoomTeacherInfo with its own timeouts. A reply
 * code of 0 shows the server message and dismisses the dialog; any other code reports the position
 * back through the callback.
 */
package com.norrorix.education.store.thread.teacher;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改教师信息
 */
public class TeacherInfoUpdateTask implements DialogInterface.OnCancelListener {
    /**
     * Static, so all instances share one tag fixed when the class loads. onCancel on any instance
     * cancels requests from all of them.
     */
    public static final String TAG = TeacherInfoUpdateTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private TeacherInfo teacher;
    private WaitDialog waitDialog;
    private CatalogCallback callback;
    private int position;
    /**
     * 60 * 1000 = 60000 milliseconds, applied separately to connect, read and write for this
     * request.
     */
    private final int timeout = 60 * 1000;

    public TeacherInfoUpdateTask(Context context, CatalogCallback callback, TeacherInfo teacher, WaitDialog waitDialog, int position) {
        this.context = context;
        this.position = position;
        this.callback = callback;
        this.teacher = teacher;
        // With a null waitDialog the task still runs, but no cancel hook is installed and onError
        // shows nothing.
        if (waitDialog != null) {
            this.waitDialog = waitDialog;
            this.waitDialog.setCancelable(true);
            this.waitDialog.setOnCancelListener(this);
            this.waitDialog.setMessage(R.string.jm_wait_for_updete_message_str);
        }
    }

    public void submit() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        // A null or empty user id is replaced by the "userid" stored in preferences, and the
        // replacement is written back into the teacher object.
        if (teacher.mUserId == null || teacher.mUserId.equals("")) {
            teacher.mUserId = PreferenceUtils.getInstance().getString2(context, "userid", "");
        }
        params.put("teacheruserid", teacher.mUserId);
        params.put("rid", String.valueOf(teacher.mRid));
        params.put("teachername", UrlCodec.encode(teacher.mTeacherName));
        params.put("sex", teacher.mSex);
        // Optional text fields are sent only when non-empty, so an emptied field is left out
        // rather than cleared. Each checked field must be non-null, since isEmpty is called on it.
        if (!teacher.mFaceimgName.isEmpty()) {
            params.put("faceimg", teacher.mFaceimgName);
        }
        params.put("introduce", UrlCodec.encode(teacher.mIntroduce));
        params.put("maintype", String.valueOf(teacher.mMainType));
        params.put("subtype", String.valueOf(teacher.mSubtype));
        params.put("typename", String.valueOf(teacher.mTypeName));
        if (!teacher.mArea.isEmpty()) {
            params.put("area", UrlCodec.encode(teacher.mArea));
        }
        if (!teacher.mTeacherRealName.isEmpty()) {
            params.put("realname", UrlCodec.encode(teacher.mTeacherRealName));
        }
        if (!teacher.mTeacherAge.isEmpty()) {
            params.put("teacherage", teacher.mTeacherAge);
        }
        if (!teacher.mLessonList.isEmpty()) {
            params.put("lessonlist", UrlCodec.encode(teacher.mLessonList));
        }
        if (!teacher.mWeChat.isEmpty()) {
            params.put("wxaccount", teacher.mWeChat);
        }
        if (!teacher.mEducation.isEmpty()) {
            params.put("education", UrlCodec.encode(teacher.mEducation));
        }
        if (!teacher.mGraduateSchool.isEmpty()) {
            params.put("graduateschool", UrlCodec.encode(teacher.mGraduateSchool));
        }
        if (!teacher.mCertificate.isEmpty()) {
            params.put("certificate", UrlCodec.encode(teacher.mCertificate));
        }
        if (!teacher.mLabel.isEmpty()) {
            params.put("label", UrlCodec.encode(teacher.mLabel));
        }
        // Sent on every call, encoded like the other free-text fields, even when empty.
        params.put("undergraduateschool", UrlCodec.encode(teacher.mUndergraduateGraduateSchool));
        OkHttpUtils.post()
                .url("http://app-server.example:8081/indexapp.php?c=Teacher&a=UpdateRoomTeacherInfo")
                .params(params)
                .tag(TAG)
                .build()
                .connTimeOut(timeout)
                .readTimeOut(timeout)
                .writeTimeOut(timeout)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        // Both the dismiss and the error dialog depend on waitDialog, so without
                        // one a network error passes silently.
                        if (waitDialog != null) {
                            StoreUtils.dismissWaitDialog(waitDialog);
                            StoreUtils.showLoadingDialog(context, e.toString());
                        }
                    }

                    public void handleResponse(String result, int id) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Only code 0 is treated as failure. Any other value, including 200,
                            // counts as success and calls back with the position and an empty
                            // string. A missing code throws and ends in the catch.
                            if (code == 0) {
                                StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                                StoreUtils.dismissWaitDialog(waitDialog);
                            } else {
                                callback.oneIntOneString(position, "");
                            }
                        } catch (JSONException e) {
                            StoreUtils.showLoadingDialog(context, e.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is dismissed first, then requests with this class's shared tag are cancelled.
        StoreUtils.dismissWaitDialog(waitDialog);
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
