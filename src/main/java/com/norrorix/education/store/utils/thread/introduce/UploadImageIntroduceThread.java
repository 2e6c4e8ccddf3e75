/*
 * Uploads one local image as a multipart POST and passes the server's returned image name to the
 * FilterCallback. start() builds the shared parameter map, attaches the file and runs the call
 * under the tag mTAG. That same tag lets onCancel abort the upload when a dialog this listener is
 * attached to is cancelled. On any failure the upload dialog is closed and a toast is shown. On
 * success the dialog is left open, and the filename goes to the callback's owner.
 */
package com.norrorix.education.store.utils.thread.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.dialog.diy.UploadDialog;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageIntroduceThread implements DialogInterface.OnCancelListener {

    /**
     * The creation time is appended so that instances created in different milliseconds get
     * different tags, and cancelTag then aborts only this instance's request.
     */
    private final String mTAG = UploadImageIntroduceThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private FilterCallback mFilter;
    private UploadDialog mUploadDialog;
    private IntroduceInfo mImageInfo;
    /**
     * 60000 ms (60 seconds), applied separately to the connect, read and write phases of this one
     * upload.
     */
    private final int mMaxConnectTime = 60000;

    public UploadImageIntroduceThread(Context mContext, FilterCallback mFilter, UploadDialog mUploadDialog, IntroduceInfo mImageInfo) {
        this.mContext = mContext;
        this.mFilter = mFilter;
        // A null dialog leaves the field at its default null, and that null is still what
        // Util.closeDialog receives on failure.
        if (mUploadDialog != null) this.mUploadDialog = mUploadDialog;
        this.mImageInfo = mImageInfo;
    }

    public void start() {
        HashMap<String, String> map = Util.getMap(mContext);
        // mInfo is used twice: as the filename parameter and as the file name of the multipart
        // part. mImagePath supplies the bytes that are sent.
        map.put("filename", mImageInfo.mInfo);
        map.put("c", "Upload");
        map.put("a", "UploadFile");

        OkHttpUtils
                .post()
                .url("http://api.example:8081/indexapp.php")
                .addFile("file", mImageInfo.mInfo, new File(mImageInfo.mImagePath))
                .params(map)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // No UI work is done once the Context is null or its Activity is
                        // finishing. The cast means the Context passed in must be an Activity.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        } else {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        } else {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Both checks must pass. For example, success true with code 500
                                // takes the else branch, closes the dialog and toasts the server's
                                // msg.
                                if (object.getBoolean("success") && object.getInt("code") == 200) {
                                    String filename = object.getString("image");
                                    // The dialog is deliberately not closed here, so the receiver
                                    // of the filename decides when the upload UI ends.
                                    mFilter.oneStringFilter(filename);
                                } else {
                                    Util.closeDialog(mUploadDialog);
                                    Util.toastMessage(mContext, object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                // Ends up here when the body is not a JSON object, or when
                                // success, code, image or msg is missing. The exception text is
                                // shown as the toast.
                                Util.closeDialog(mUploadDialog);
                                Util.toastMessage(mContext, e.toString());
                            }
                        }
                    }
                });
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts the in-flight request by its tag. The callbacks above then take the error path,
        // unless the Activity is already finishing.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
