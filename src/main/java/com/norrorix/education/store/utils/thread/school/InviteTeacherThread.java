/*
 * Asks the server for an invitation link for a lesson at the current school and passes it to the
 * caller. start() sends the lesson id and school id as a GET tagged with mTAG. On a success reply
 * JsonDataUtil extracts a URL from the list, and that URL goes to mFilter as a single string.
 * Server refusals, JSON errors and network errors are shown as dialog messages. The volatile
 * mCancelled flag, set in onCancel, keeps both callbacks silent once the dialog has been
 * cancelled.
 */
package com.norrorix.education.store.utils.thread.school;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//邀请老师
public class InviteTeacherThread implements DialogInterface.OnCancelListener {
    /**
     * Static and set once at class load, so every instance shares the tag and one cancel drops all
     * pending invite requests.
     */
    public static final String mTAG = InviteTeacherThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;

    private int mLessonId;
    private FilterCallback mFilter;
    /**
     * volatile so that the flag set on cancel is visible to the thread running the callbacks.
     */
    private volatile boolean mCancelled;

    public InviteTeacherThread(Context context ,FilterCallback filter ,int LessonId){
        this.mContext = context;
        this.mFilter = filter;
        this.mLessonId = LessonId;
    }

    public void start(){
        HashMap<String,String> params = Util.getMap(mContext);
        params.put("c","Lesson");
        params.put("a","InviteTeacher");
        params.put("lessonid",String.valueOf(mLessonId));
        // The school id comes from Util rather than from the caller.
        params.put("rid",String.valueOf(Util.getCurrentSchoolId(mContext)));
        OkHttpUtils.get()
                .url("http://api.learnhub.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Also returns early after a cancel, in case the reply was already on its
                        // way when cancelTag ran.
                        if(mCancelled || mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // Only success is checked; on false the server's msg is shown and
                            // mFilter is not called.
                            if (!success){
                                Util.toastDialogMessage(mContext , jsonObject.getString("msg"));
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            String url = JsonDataUtil.getIntance().jsonInviteData(mContext ,jsonArray);
                            // The URL is passed on exactly as jsonInviteData returns it, with no
                            // check for empty here.
                            mFilter.oneStringFilter(url);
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
        // Set first, so that a callback arriving after this point already sees the cancel.
        mCancelled = true;
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
