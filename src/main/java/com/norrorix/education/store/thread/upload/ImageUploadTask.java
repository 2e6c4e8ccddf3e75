/*
 * Uploads one local image file as multipart form data and hands the server's stored image path to
 * a FilterCallback through oneStringFilter. The file is read from IntroduceInfo.mImagePath and
 * sent under the name in mInfo, which is also the filename form field. An optional
 * UploadProgressDialog is dismissed here on every failure path. On success it is left open for the
 * callback's owner to close. Connect, read and write timeouts are each set to 60 seconds for the
 * transfer.
 */
package com.norrorix.education.store.thread.upload;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask implements DialogInterface.OnCancelListener {

    private Context context;
    private IntroduceInfo introduceInfo;
    private UploadProgressDialog progress;
    private FilterCallback callback;
    private final String tag = ImageUploadTask.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Milliseconds: 60000 is 60 seconds, applied to connect, read and write alike.
     */
    private final int timeout = 60000;

    public ImageUploadTask(Context context, FilterCallback callback,
                           UploadProgressDialog progress, IntroduceInfo introduceInfo) {

        this.context = context;
        this.callback = callback;

        // With a null dialog the field stays null, and dismissUploadDialog is later passed null on
        // failure paths.
        if (progress != null) {
            this.progress = progress;
        }
        this.introduceInfo = introduceInfo;
    }

    public void upload() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("filename",introduceInfo.mInfo);
        // id is StoreUtils.getFirstLoginUid, not the getLoginUserId value that AddLessonTask sends
        // as teacheruserid.
        params.put("id", StoreUtils.getFirstLoginUid(context));
        HttpClient.post()
                .url("http://school.example:8081/indexapp.php?c=Upload&a=UploadFile")
                .addFile("file", introduceInfo.mInfo, new File(introduceInfo.mImagePath))
                .params(params)
                .tag(tag)
                .build()
                .connTimeOut(timeout)
                .readTimeOut(timeout)
                .writeTimeOut(timeout)
                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }
                        // Every failure path dismisses the progress dialog and then shows a toast
                        // with the error text.
                        StoreUtils.dismissUploadDialog(progress);
                        StoreUtils.showToast(context, e.toString());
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
                            if (object.getBoolean("success") && (object.getInt("code") == 200)) {
                                // image holds the stored path handed to the callback; the progress
                                // dialog is not dismissed on this path.
                                String path = object.getString("image");
                                callback.oneStringFilter(path);
                            } else {
                                StoreUtils.dismissUploadDialog(progress);
                                // getString throws if msg is missing, which moves control to the
                                // catch below, where the dialog is dismissed again and the
                                // exception text is shown.
                                StoreUtils.showToast(context, object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            StoreUtils.dismissUploadDialog(progress);
                            StoreUtils.showToast(context, e.toString());
                        }
                    }

                });
    }


    @Override
    public void onCancel(DialogInterface di) {
        // Cancels only this instance's tagged upload through the HttpClient singleton; the
        // progress dialog is not dismissed here.
        HttpClient.getInstance().cancelTag(tag);
    }
}
