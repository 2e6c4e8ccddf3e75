/*
 * Creates a room on the server from a SchoolInfo and reports the stored record back. addRoom()
 * posts the name, face and background image names, identity and type; the controller and action
 * travel in the URL query instead of the params map. On success the returned list is parsed with
 * the image prefix, and the first record replaces schoolInfo before onSchoolCreated is called.
 * Failures are shown through showLoadingDialog. Cancelling the dialog calls cancelAll on the
 * application's requestManager.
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
import com.norrorix.education.store.utils.parser.JsonParser;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRoomInfoTask implements DialogInterface.OnCancelListener
{
    public static final String TAG = AddRoomInfoTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private RoomInfoCallback callback;
    private SchoolInfo schoolInfo = new SchoolInfo();
    /**
     * Holds the records parsed from the reply; only the first one is used.
     */
    private ArrayList<SchoolInfo> schoolList = new ArrayList<>();

    public AddRoomInfoTask(Context context, RoomInfoCallback callback, SchoolInfo schoolInfo)
    {
        this.context = context;
        this.callback = callback;
        this.schoolInfo = schoolInfo;
    }

    public void addRoom()
    {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        // Only the room name is URL-encoded; the image names and numeric fields are sent as given.
        params.put("roomname", UrlCodec.encode(schoolInfo.mSchoolName));
        params.put("faceimg", schoolInfo.mSchoolHead);
        params.put("bgimg", schoolInfo.mSchoolCover);
        params.put("roomidentity", String.valueOf(schoolInfo.mSchoolIdentity));
        params.put("roomtype", String.valueOf(schoolInfo.mSchoolType));

        // This is a POST with c and a in the query string, so the params map carries only the base
        // parameters and the room fields.
        HttpClient.post().url("http://api.learning.example:8081/indexapp.php?c=Room&a=AddRoomInfo")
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
                            // Both "imgprefix" and "list" must be present; a missing key throws
                            // and shows the exception text.
                            String imagePre = object.getString("imgprefix");
                            JSONArray jsonArray = object.getJSONArray("list");
                            int size = JsonParser.getInstance().parseSchools(context, jsonArray, schoolList, imagePre);
                            // If the parser returns 0, onSchoolCreated still runs, but with the
                            // caller's original schoolInfo.
                            if (size > 0)
                            {
                                schoolInfo = schoolList.get(0);
                                // The prefix is also stored on the chosen record so later code can
                                // prepend it to the image names.
                                schoolInfo.mImagePre = imagePre;
                            }
                            callback.onSchoolCreated(schoolInfo);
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
        // Calls cancelAll on the application-wide requestManager rather than cancelling by TAG.
        MyApplication.getInstance().requestManager.cancelAll();
    }
}
