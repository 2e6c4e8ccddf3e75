/*
 * Adds a teacher as a manager of the user's current school on the server and tells the caller when
 * it succeeds. start() sends the school id from Util and the teacher's user id as a GET tagged
 * with mTAG. A success reply calls mFilter with no value, while a server refusal, a JSON error or
 * a network error is shown as a dialog message. Cancelling the dialog this object listens on drops
 * pending requests with that tag.
 */
package com.norrorix.education.store.utils.thread.school;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManagerThread implements DialogInterface.OnCancelListener{
    /**
     * Static and set once at class load, so all instances share it and one cancel stops every
     * pending request of this class.
     */
    public static final String mTAG = AddManagerThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;

    /**
     * The default object is replaced in the constructor by whatever the caller passes.
     */
    private TeacherInfo mTeacherInfo = new TeacherInfo();
    private NoValueFilter mFilter;

    public AddManagerThread(Context context ,NoValueFilter filter ,TeacherInfo teacherInfo){
        this.mContext = context;
        this.mFilter = filter;
        this.mTeacherInfo = teacherInfo;
    }

    public void start(){
        HashMap<String,String> params = Util.getMap(mContext);
        params.put("c","Room");
        params.put("a","AddRoomManager");
        // The room id is always the current school from Util, not a value passed in.
        params.put("rid", Util.getCurrentSchoolId(mContext));
        params.put("teacheruserid",mTeacherInfo.mUserId);
        OkHttpUtils.get()
                .url("http://api.learnhub.example:8081/indexapp.php")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // mContext must be an Activity, because it is cast to one here; nothing is
                        // shown once that page is finishing.
                        if(mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // Only success is checked here; a code field, if present, is ignored.
                            if (!success){
                                Util.toastDialogMessage(mContext , jsonObject.getString("msg"));
                                return;
                            }
                            // Reached only when the reply parsed and success is true; no data from
                            // the reply is passed on.
                            mFilter.noValueFilter();
                        } catch (JSONException e) {
                            Util.toastDialogMessage(mContext ,e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if(mContext==null ||((Activity)mContext).isFinishing()){
                            //页面已经destroy掉，不能开启弹窗
                            return;
                        }
                        Util.toastDialogMessage(mContext ,e.toString());
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
