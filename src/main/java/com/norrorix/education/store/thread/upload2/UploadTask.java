/*
 * Uploads an image file as a multipart POST with the base parameters and a filename field, and
 * passes the resulting address to a CatalogCallback with the caller's index. The address is built
 * by joining the server's imgprefix and image fields. The shared wait dialog is dismissed on every
 * failure and on cancel but left open on success. A per-instance tag lets onCancel stop only this
 * upload.
 */
package com.norrorix.education.store.thread.upload2;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements DialogInterface.OnCancelListener {
    /**
     * Per-instance tag, the class name followed by the creation-time millisecond clock, which
     * keeps cancelTag limited to this task's request.
     */
    private final String tag = UploadTask.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 60000 ms, or 60 seconds, for each of the connect, write and read timeouts.
     */
    private final int timeout = 60000;
    private Context context;
    private CatalogCallback callback;
    private WaitDialog dialog;
    private File file = null;
    private String fileName = "";
    private int index;

    public UploadTask(Context context, WaitDialog dialog, CatalogCallback callback, File file, String fileName, int index) {
        this.context = context;
        this.dialog = dialog;
        this.callback = callback;
        this.file = file;
        this.fileName = fileName;
        this.index = index;
    }

    public void upload() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("filename", fileName);
        // file must not be null, because getName is called while the request is built. fileName is
        // sent separately as a form field.
        HttpClient.post().url("http://edu.lessons.example:8081/indexapp.php?c=Upload&a=UploadImageMd5").addFile("file", file.getName(), file).params(params).tag(tag).build().connTimeOut(timeout).writeTimeOut(timeout).readTimeOut(timeout).execute(new HttpCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Closing the dialog comes first, so it happens even when the Activity is
                // finishing.
                StoreUtils.dismissWaitDialog(dialog);
                if (context == null || ((Activity) context).isFinishing())
                    return;
                StoreUtils.showToast(context, e.toString());
            }

            public void handleResponse(String response) {
                // Replies for a null or finishing context are dropped before the dialog is
                // touched.
                if (context == null || ((Activity) context).isFinishing())
                    return;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success") && object.getInt("code") == 200) {
                        String imgprefix = object.optString("imgprefix");
                        String image = object.optString("image");
                        // Both fields are read with optString, so a missing one counts as empty.
                        // For example, imgprefix "p/" and image "a.png" give "p/a.png", and with
                        // no imgprefix only "a.png" is sent.
                        callback.oneIntOneString(index, imgprefix + image);
                    } else {
                        StoreUtils.dismissWaitDialog(dialog);
                        // optString yields an empty toast text when msg is absent, where getString
                        // would throw.
                        StoreUtils.showToast(context, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    StoreUtils.dismissWaitDialog(dialog);
                    StoreUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismisses the WaitDialog field and cancels only requests that carry this instance's tag.
        StoreUtils.dismissWaitDialog(this.dialog);
        HttpClient.getInstance().cancelTag(tag);
    }
}
