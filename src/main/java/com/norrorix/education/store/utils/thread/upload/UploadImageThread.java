/*
 * Uploads one image file as a multipart POST and hands the server's image value to a
 * FilterCallback. The caller builds it with an Activity context, the callback, an optional
 * UploadDialog and an ImageInfo, then calls start. The caller may register the instance as the
 * dialog's cancel listener, so that cancelling the dialog aborts the request by its tag. On every
 * failure path the dialog is closed and a toast is shown; on success only the callback runs.
 */
package com.norrorix.education.store.utils.thread.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.education.store.bean.ImageInfo;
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

public class UploadImageThread implements DialogInterface.OnCancelListener {
    
    private FilterCallback mFilter;
    private Context mContext;
    private UploadDialog mUploadDialog;
    private ImageInfo mImageInfo;
    /**
     * Class name plus construction time in milliseconds, so instances made in different
     * milliseconds get distinct tags and onCancel aborts only this upload.
     */
    private final String mTAG = UploadImageThread.class.getSimpleName() + System.currentTimeMillis();

    /**
     * 60 * 1000 = 60000, applied below to the connect, read and write timeouts.
     */
    private final int mMaxConnectTime = 60 * 1000;

    public UploadImageThread(Context context, FilterCallback filter, UploadDialog uploadDialog, ImageInfo imageInfo) {
        mContext = context;
        mFilter = filter;
        if (uploadDialog != null) {
            mUploadDialog = uploadDialog;
        }
        mImageInfo = imageInfo;
    }

    public void start() {
        HashMap<String, String> mParams = Util
                .getMap(mContext);
        // The filename parameter and the multipart part name both use mFileName, while the
        // uploaded bytes come from the file at mMd5Path.
        mParams.put("filename", mImageInfo.mFileName);
        OkHttpUtils
                .post()
                .url("http://edu.server.example:8081/indexapp.php?c=Upload&a=UploadFile")
                .addFile("file", mImageInfo.mFileName, new File(mImageInfo.mMd5Path))
                .params(mParams)
                .tag(mTAG)
                .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // mContext is cast to Activity here and in onResponse, so the context
                        // passed in must be an Activity or a ClassCastException is thrown.
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        Util.closeDialog(mUploadDialog);
                        Util.toastMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject mResponse = new JSONObject(response);
                            if (!mResponse.getBoolean("success")) {
                                Util.closeDialog(mUploadDialog);
                                Util.toastMessage(mContext, mResponse.getString("msg"));
                                return;
                            }
                            // On code 200 the dialog is not closed on this path; the image value
                            // goes straight to oneStringFilter.
                            if (mResponse.getInt("code") == 200) {
                                String nImage = mResponse.getString("image");
                                mFilter.oneStringFilter(nImage);
                                return;
                            }
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, mResponse.getString("msg"));
                        } catch (JSONException jsonexception) {
                            Util.closeDialog(mUploadDialog);
                            Util.toastMessage(mContext, jsonexception.toString());
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
