/*
 * Saves edits to an existing room and returns the updated SchoolInfo. updateRoom() posts the id,
 * name, introduction, image names, identity and type, with the controller and action in the URL
 * query. On success it reads nothing from the reply beyond "success". Instead it rebuilds the full
 * image paths on the same schoolInfo object and passes that object to onSchoolInfoUpdated. Errors
 * are shown through showLoadingDialog, and cancelling calls cancelAll on the application's
 * requestManager.
 */
package com.norrorix.education.store.thread.share;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.RoomInfoCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRoomInfoTask implements DialogInterface.OnCancelListener
{
    public static final String TAG = UpdateRoomInfoTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private RoomInfoCallback callback;
    /**
     * Always replaced by the caller's object, which this task later changes in place.
     */
    private SchoolInfo schoolInfo = new SchoolInfo();

    public UpdateRoomInfoTask(Context context, RoomInfoCallback callback, SchoolInfo schoolInfo)
    {
        this.context = context;
        this.callback = callback;
        this.schoolInfo = schoolInfo;
    }

    public void updateRoom()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        // mSchoolId selects the room to update, so it must already be set.
        params.put("rid", String.valueOf(schoolInfo.mSchoolId));
        // The name and the introduction are URL-encoded; the image names and numeric fields are
        // not.
        params.put("roomname", UrlCodec.encode(schoolInfo.mSchoolName));
        params.put("faceimg", schoolInfo.mSchoolHead);
        params.put("introduce", UrlCodec.encode(schoolInfo.mSchoolIntroduce));
        params.put("bgimg", schoolInfo.mSchoolCover);
        params.put("roomidentity", String.valueOf(schoolInfo.mSchoolIdentity));
        params.put("roomtype", String.valueOf(schoolInfo.mSchoolType));

        HttpClient.post().url("http://api.learning.example:8081/indexapp.php?c=Room&a=UpdateRoomInfo")
                .params(params).tag(TAG).build().execute(new HttpCallback()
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
                        if (!success)
                        {
                            String msg = object.getString("msg");
                            StoreUtils.showLoadingDialog(context, msg);
                        } else {
                            //拼接图片前缀，获取完整的图片地址
                            schoolInfo.mSchoolHeadPath = schoolInfo.mImagePre + schoolInfo.mSchoolHead;
                            // For example, an mImagePre of "p/" and an mSchoolCover of "c.jpg"
                            // give a cover path of "p/c.jpg".
                            schoolInfo.mSchoolCoverPath = schoolInfo.mImagePre + schoolInfo.mSchoolCover;
                            // The callback receives the caller's own object, now carrying the
                            // rebuilt paths.
                            callback.onSchoolInfoUpdated(schoolInfo);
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
        // Calls cancelAll on the application's requestManager instead of cancelling by TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
