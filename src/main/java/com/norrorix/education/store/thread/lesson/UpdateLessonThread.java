/*
 * Sends an edited lesson to the server and, on success, rebuilds the lesson's cover image path
 * before handing the lesson to a LessonUpdateCallback. updateLesson builds the form from the
 * caller's LessonInfo, with only the introduction URL-encoded, and posts it to the update action.
 * The response callback either completes the save or shows the server message or exception text
 * through showLoadingDialog. Cancelling the owning dialog calls cancelAll on the application's
 * request manager.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.LessonUpdateCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLessonThread implements DialogInterface.OnCancelListener {

    /**
     * This field is public and static and is fixed when the class loads, so every instance sends
     * the same tag.
     */
    public static final String TAG = UpdateLessonThread.class.getSimpleName() + System.currentTimeMillis();

    private LessonUpdateCallback callback;

    private Context context;

    /**
     * This is the caller's object: mFaceImgPath is rewritten on it before onLessonSaved receives
     * it.
     */
    private LessonInfo lessonInfo = new LessonInfo();

    public UpdateLessonThread(Context context, LessonUpdateCallback callback, LessonInfo lessonInfo) {
        this.context = context;
        this.callback = callback;
        this.lessonInfo = lessonInfo;
    }

    public void updateLesson() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        // The school id comes from StoreUtils.getSchoolId on the context, not from
        // lessonInfo.mSchoolId.
        params.put("rid", StoreUtils.getSchoolId(context));
        params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
        params.put("lessonname", lessonInfo.mLessonName);
        // Only the introduction passes through UrlCodec; the other text fields are sent as they
        // are.
        params.put("introduce", UrlCodec.encode(lessonInfo.mIntroduce));
        params.put("teacheruserid", lessonInfo.mTeacherUserId);
        params.put("faceimg", lessonInfo.mFaceImg);
        params.put("maintype", String.valueOf(lessonInfo.mMainType));
        params.put("subtype", String.valueOf(lessonInfo.mSubtype));
        // thirdtype is left out of the form when it is zero or negative, so a lesson with only a
        // main type and a sub type sends no third level.
        if (lessonInfo.mThirdtype > 0) {
            params.put("thirdtype", String.valueOf(lessonInfo.mThirdtype));
        }
        params.put("typename", lessonInfo.mTypeName);
        // returninfo is always "1", and the reply handling reads only "success" and "msg".
        params.put("returninfo", "1");

        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php?c=Lesson&a=UpdateLesson").params(params).tag(TAG).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                // Transport errors are shown with the exception text, unless the activity is gone.
                StoreUtils.showLoadingDialog(context, e.toString());
            }

            public void handleResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    // Only "success" is checked here; the code field is not read.
                    if (isSuccess) {
                        // The path is the stored prefix followed by the file name, for example
                        // "img/" and "a.png" give "img/a.png". Only the name was sent to the
                        // server.
                        lessonInfo.mFaceImgPath = lessonInfo.mFaceImgPre + lessonInfo.mFaceImg;
                        callback.onLessonSaved(lessonInfo);
                    } else {
                        // getString throws if "msg" is absent, and the catch block then shows the
                        // exception text instead.
                        StoreUtils.showLoadingDialog(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }


        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation goes through the application's request manager and its cancelAll, not
        // through TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
