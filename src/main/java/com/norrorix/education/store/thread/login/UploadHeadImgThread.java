/*
 * Uploads an image file as a user's head image and passes the server's image name, with a
 * caller-chosen index, to a CatalogCallback. The constructor hashes the file, and that hash serves
 * as both the "filename" parameter and the multipart file name. upload posts the file with a
 * one-minute read, write and connect timeout. On success the progress dialog is left as it is and
 * oneIntOneString takes over; on failure this class closes the dialog and shows a toast, and
 * dialog cancel aborts only this instance's request by tag.
 */
package com.norrorix.education.store.thread.login;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.FileHashUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeadImgThread implements DialogInterface.OnCancelListener {
    /**
     * The class name plus the creation time makes the tag unique to the instance, so onCancel
     * aborts only this upload.
     */
    private final String tag = UploadHeadImgThread.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The value is 60000 milliseconds, that is 60 seconds, applied separately to the read, write
     * and connect timeouts.
     */
    private final int timeout = 60000;

    private CatalogCallback callback;

    /**
     * This field stays null when the caller passes no dialog, as LoginByCodeThread does.
     */
    private UploadProgressDialog progressDialog;

    private File file;

    private Context context;

    private String filePath = "";

    private String userId = "";

    /**
     * The index is returned unchanged as the first argument of oneIntOneString, for example 1 when
     * the upload comes from LoginByCodeThread.
     */
    private int index;

    public UploadHeadImgThread(Context context, CatalogCallback callback, UploadProgressDialog progressDialog, File file,
                               String userId, int index) {
        this.context = context;
        this.callback = callback;
        this.file = file;
        this.userId = userId;
        this.index = index;
        // A supplied dialog has its text set to the head-image upload message; otherwise the field
        // keeps its null default.
        if (progressDialog != null) {
            this.progressDialog = progressDialog;
            this.progressDialog.setProgressTextRes(R.string.jm_wait_for_upload_head_str);
        }
        // The file's hash is sent as its upload name
        filePath = FileHashUtils.getFileHash(file);
    }

    public void upload() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("filename", filePath);
        params.put("id", userId);
        // The file is attached under the form field "file" with the hash as its name, and the same
        // hash goes into the parameters as "filename".
        HttpClient.post().url("http://edu.school-app.example:8081/indexapp.php?c=Upload&a=UploadFile").addFile("file", filePath, file).params(params).tag(tag).build()
                .readTimeOut(timeout).writeTimeOut(timeout).connTimeOut(timeout).execute(new HttpCallback() {

            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Errors are dropped once the context is null or the activity is finishing;
                // otherwise the dialog closes and a toast shows the exception text.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                StoreUtils.dismissUploadDialog(progressDialog);
                StoreUtils.showToast(context, e.toString());
            }

            public void handleResponse(String response) {
                Log.d("www.school-app.example", " UploadHeadImgThread.start  " + response);
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    // Success needs both success true and code 200. "image" is read with
                    // getString, so a reply without it ends in the catch block.
                    if (isSuccess && jsonObject.getInt("code") == 200) {
                        String avatarImage = jsonObject.getString("image");
                        // The progress dialog is not closed on this path; only the failure paths
                        // below dismiss it.
                        callback.oneIntOneString(index, avatarImage);
                    } else {
                        StoreUtils.dismissUploadDialog(progressDialog);
                        // getString throws when "msg" is absent, and the catch block then shows
                        // the exception text instead.
                        StoreUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.d("www.school-app.example", " UploadHeadImgThread.start  " + e.toString());
                    StoreUtils.dismissUploadDialog(progressDialog);
                    StoreUtils.showToast(context, e.toString());
                }
            }



        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only requests carrying this instance's tag are cancelled, so other uploads on the shared
        // client continue.
        HttpClient.getInstance().cancelTag(tag);
    }
}
