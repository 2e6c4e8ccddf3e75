/*
 * Records on the server the text and mp3 file names for one class in the timetable, identified by
 * room id, catalog id and catalog index. upload() sends these as a tagged GET. On success the
 * callback gets requestCode with an empty string. On a server failure, a parse error or a network
 * error, this task dismisses the WaitDialog and shows the error text. Cancelling the dialog
 * dismisses the WaitDialog and calls cancelAll on the application's requestManager.
 */
package com.norrorix.education.store.thread.record;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRecordUploadTask implements DialogInterface.OnCancelListener
{
    public static final String TAG = ClassRecordUploadTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private CatalogCallback callback;
    private WaitDialog dialog;
    /**
     * This default is always replaced by the constructor argument.
     */
    private TimeTableInfo timeTableInfo = new TimeTableInfo();
    private String mp3FileName = "", txtFileName = "";
    private int requestCode;

    public ClassRecordUploadTask(Context context, WaitDialog dialog, CatalogCallback callback, TimeTableInfo timeTableInfo, String mp3FileName,
                                 String txtFileName, int requestCode)
    {
        this.context = context;
        this.callback = callback;
        this.dialog = dialog;
        this.timeTableInfo = timeTableInfo;
        this.mp3FileName = mp3FileName;
        this.txtFileName = txtFileName;
        this.requestCode = requestCode;
    }

    public void upload()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "ClassHistory");
        params.put("a", "UpdateClassRecordFile");
        params.put("rid", String.valueOf(timeTableInfo.mRid));
        params.put("catalogid", String.valueOf(timeTableInfo.mClasscatalogId));
        params.put("catalogindex", String.valueOf(timeTableInfo.mCatalog_Index));
        // Both file names are sent exactly as passed in, with no URL encoding.
        params.put("txtfilename", txtFileName);
        params.put("mp3filename", mp3FileName);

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
                        // Only "success" decides the outcome here; no code field is checked. "msg"
                        // is read only when success is false.
                        if (!success)
                        {
                            String msg = object.getString("msg");
                            StoreUtils.showLoadingDialog(context, msg);
                            // The wait dialog is dismissed only on the failure and error paths;
                            // the success branch leaves it open.
                            StoreUtils.dismissWaitDialog(dialog);
                        } else {
                            // Success carries no data, only requestCode.
                            callback.oneIntOneString(requestCode, "");
                        }
                    } catch (JSONException e)
                    {
                        StoreUtils.dismissWaitDialog(dialog);
                        StoreUtils.showLoadingDialog(context, e.toString());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e)
            {
                // Here the dialog is dismissed before the finishing check, so it closes even when
                // the Activity is already finishing.
                StoreUtils.dismissWaitDialog(dialog);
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
        // this.dialog is the task's WaitDialog, which is a different object from the dialog
        // parameter whose cancel triggered this method.
        StoreUtils.dismissWaitDialog(this.dialog);
        // Calls cancelAll on the application's requestManager instead of cancelling by this task's
        // TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
