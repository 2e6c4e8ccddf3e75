/*
 * Adds a teacher as a manager of the current room. addManager() sends the room id returned by
 * StoreUtils.getSchoolId and the teacher's user id as a tagged GET. On success it calls the
 * AccountSaveListener's onNextTeacher. Otherwise it shows the server message or the error text
 * through showLoadingDialog. Cancel calls cancelAll on the application's requestManager.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRoomManagerTask implements DialogInterface.OnCancelListener
{
    public static final String TAG = AddRoomManagerTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private AccountSaveListener callback;
    /**
     * Replaced by the constructor argument; only mUserId is read from it.
     */
    private TeacherInfo teacherInfo = new TeacherInfo();

    public AddRoomManagerTask(Context context, AccountSaveListener callback, TeacherInfo teacherInfo)
    {
        this.context = context;
        this.callback = callback;
        this.teacherInfo = teacherInfo;
    }

    public void addManager()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "Room");
        params.put("a", "AddRoomManager");
        // The room id comes from the value stored for context, not from teacherInfo, so the
        // teacher is added to whichever room getSchoolId returns at the time of the call.
        params.put("rid", StoreUtils.getSchoolId(context));
        // The user id is sent as is, without URL encoding.
        params.put("teacheruserid", teacherInfo.mUserId);

        HttpClient.get().url("http://api.learning.example:8081/indexapp.php").params(params).tag(TAG).build().execute(new HttpCallback()
        {
            @Override
            public void onResponse(Object o)
            {
                handleResponse((String) o);
            }

            public void handleResponse(String data)
            {
                if (context != null && !((Activity) context).isFinishing())
                {
                    try
                    {
                        JSONObject object = new JSONObject(data);
                        boolean success = object.getBoolean("success");
                        // Only "success" is checked; "msg" is read only on failure.
                        if (!success)
                        {
                            String msg = object.getString("msg");
                            StoreUtils.showLoadingDialog(context, msg);
                        } else {
                            // onNextTeacher takes no arguments, so the listener must already know
                            // which teacher was added.
                            callback.onNextTeacher();
                        }
                    } catch (JSONException e)
                    {
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e)
            {
                // Network errors are shown the same way as server messages.
                if (context != null && !((Activity) context).isFinishing())
                {
                    StoreUtils.showLoadingDialog(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling goes through the application's requestManager, not this task's TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
