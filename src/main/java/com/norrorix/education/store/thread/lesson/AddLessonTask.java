/*
 * Sends one request that creates a lesson together with its single audition class, built from the
 * fields of a LessonInfo. The new lesson is reported back through an OnUploadListener. The caller
 * constructs the task, calls addLesson, and may register the task as a dialog's cancel listener so
 * that dismissing the dialog cancels pending requests. On success the LessonInfo passed in is
 * updated in place with the server id and image paths, and then the listener is notified. On
 * failure a message is shown through StoreUtils.showLoadingDialog and the listener is not called.
 */
package com.norrorix.education.store.thread.lesson;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.OnUploadListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLessonTask implements DialogInterface.OnCancelListener {

    /**
     * Being static, this value is computed once when the class is initialised and is shared by
     * every instance, so requests from separate AddLessonTask objects carry the same tag.
     */
    public static final String tag = AddLessonTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private OnUploadListener callback;
    /**
     * The initializer is always replaced by the constructor argument, so the task writes into the
     * caller's own LessonInfo object.
     */
    private LessonInfo lessonInfo = new LessonInfo();

    public AddLessonTask(Context context, OnUploadListener callback, LessonInfo lessonInfo) {
        this.context = context;
        this.callback = callback;
        this.lessonInfo = lessonInfo;
    }

    /**
     * Builds the form on top of StoreUtils.buildBaseParams and posts it asynchronously; the result
     * arrives through the callback below, not as a return value. mAuditionClassInfo must be
     * non-null, since every class parameter dereferences it.
     */
    public void addLesson() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("rid", StoreUtils.getSchoolId(context));
        params.put("lessonname", lessonInfo.mLessonName);
        // Free-text fields (introduce, classname, classmodename) go through UrlCodec.encode, while
        // lessonname, typename and faceimg are sent as stored.
        params.put("introduce", UrlCodec.encode(lessonInfo.mIntroduce));
        params.put("teacheruserid", StoreUtils.getLoginUserId(context));
        params.put("faceimg", lessonInfo.mFaceImg);
        params.put("maintype", "" + lessonInfo.mMainType);
        params.put("subtype", "" + lessonInfo.mSubtype);
        //三级分类有值时才提交
        if(lessonInfo.mThirdtype  > 0){
            params.put("thirdtype", "" + lessonInfo.mThirdtype);
        }
        params.put("typename", lessonInfo.mTypeName);
        params.put("classname", UrlCodec.encode(lessonInfo.mAuditionClassInfo.mClassName));
        params.put("democlass", "" + lessonInfo.mAuditionClassInfo.mDemoClass);
        params.put("classmode", "" + lessonInfo.mAuditionClassInfo.mClassMode);
        params.put("classmodename", UrlCodec.encode(lessonInfo.mAuditionClassInfo.mClassModeName));
        params.put("unitprice", lessonInfo.mAuditionClassInfo.mUnitPrice);
        params.put("starttime", lessonInfo.mAuditionClassInfo.mStartTime);
        params.put("endtime", lessonInfo.mAuditionClassInfo.mEndTime);
        // The lesson is created with exactly one class: totalnumber is 1, so totalprice equals the
        // unit price, actualprice is fixed at 0, and ispublish 1 publishes it at once.
        params.put("totalnumber", "1");
        params.put("totalprice", lessonInfo.mAuditionClassInfo.mUnitPrice);
        params.put("actualprice", "0");
        params.put("ispublish", "1");

        HttpClient.post()
                .url("http://school.example:8081/indexapp.php?c=Lesson&a=AddLessonClass")
                .params(params)
                .tag(tag)
                .build()
                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // The context is cast to Activity, so it must be one; the isFinishing
                        // check keeps UI calls away from a screen that is closing.
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        // A network failure shows the exception text through showLoadingDialog,
                        // and the listener is not told.
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String s) {

                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        try {

                            JSONObject object = new JSONObject(s);
                            // getBoolean throws JSONException if success is missing, which lands
                            // in the catch below.
                            if (object.getBoolean("success")) {
                                String imgprefix = object.getString("imgprefix");
                                JSONArray array = object.optJSONArray("list");
                                // Only the first element of list is read, and its id becomes the
                                // lesson id.
                                JSONObject obj = array.getJSONObject(0);
                                lessonInfo.mLessonId = obj.optInt("id");
                                lessonInfo.mFaceImgPre = imgprefix;
                                // The path is imgprefix joined directly to mFaceImg, e.g. prefix
                                // "p/" and face "a.jpg" give "p/a.jpg"; mFaceImgPre is kept so the
                                // path can be rebuilt later.
                                lessonInfo.mFaceImgPath = imgprefix + lessonInfo.mFaceImg;
                                callback.onLessonAdded(lessonInfo, object.optString("msg"));
                            } else {
                                // When success is false, the server's msg (or an empty string if
                                // absent) is shown, and the listener is not called.
                                StoreUtils.showLoadingDialog(context, object.optString("msg"));
                            }

                        } catch (JSONException e) {
                            Log.i("trh", "onResponse: " + e.toString());
                            StoreUtils.showLoadingDialog(context, e.toString());
                        }

                    }


                });
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Cancels every request held by the application's request manager, not only the one tagged
        // by this task.
        MyApplication.getInstance().requestManager.cancelAll();
    }

}
