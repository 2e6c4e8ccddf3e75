/*
 * Renames one catalog entry of a lesson on the server with a ClassCatalog/UpdateClassCatalog GET
 * request. The caller passes the entry, its list position and the new name, then calls start(). It
 * can also register the object as a dialog's cancel listener to abort the request. After the
 * server reports success, SetContentsOfLessonActivity, if an instance exists, receives the
 * position and new name through afterUpdate. Failures only show a toast dialog.
 */
package com.norrorix.education.store.utils.thread.classess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.a.classess.SetContentsOfLessonActivity;
import com.norrorix.education.store.bean.ClassContentInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新课程大纲
 */

public class UpdateClassCatalogThread implements DialogInterface.OnCancelListener {

    /**
     * Computed once per class load and shared by all instances, so onCancel cancels every pending
     * request started by this class.
     */
    public static final String mTAG = UpdateClassCatalogThread.class.getSimpleName()
            + System.currentTimeMillis();

    private Context mContext;
    /**
     * Only mCatalogId is read from this object. The new name comes from mName, not from the
     * content object.
     */
    private ClassContentInfo mContent = new ClassContentInfo();
    private int mPosition;//当前位置
    private String mName = "";

    public UpdateClassCatalogThread(Context context,int position,ClassContentInfo mNewContent,String name){
        this.mContext = context;
        this.mName = name;
        this.mContent = mNewContent;
        this.mPosition = position;
    }

    public void start(){

        HashMap<String, String> map_params = Util.getMap(mContext);

        map_params.put("c", "ClassCatalog");
        map_params.put("a", "UpdateClassCatalog");
        map_params.put("rid", Util.getCurrentSchoolId(mContext));
        map_params.put("catalogid", String.valueOf(mContent.mCatalogId));
        // The name is URL-encoded by UrlCodec, while the catalog id is sent as a plain number
        // string.
        map_params.put("catalogname", UrlCodec.encode(mName));

        OkHttpUtils.get()
                .url("http://edu.example:8081/indexapp.php")
                .params(map_params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response) {

                        // mContext must be an Activity because of this cast. Responses that arrive
                        // after it begins finishing are ignored.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }

                        try {

                            JSONObject mResultObject = new JSONObject(response);

                            // On success false the server's msg is shown and the screen is not
                            // updated. A missing success or msg key throws JSONException and is
                            // reported in the catch below.
                            if (!mResultObject.getBoolean("success")) {
                                Util.toastDialogMessage(mContext, mResultObject.getString("msg"));
                                return;
                            }

                            // The static getter returns null when no screen instance exists; in
                            // that case the server change is not reflected on screen.
                            if (SetContentsOfLessonActivity.getmIntance() != null) {
                                SetContentsOfLessonActivity.getmIntance().afterUpdate(mPosition,mName);
                            }

                        } catch (JSONException e) {
                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The error is logged before the Activity check, so it is recorded even
                        // when no toast can be shown.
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
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
