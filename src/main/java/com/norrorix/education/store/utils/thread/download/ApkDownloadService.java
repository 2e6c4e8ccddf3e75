/*
 * Started service that starts or resumes the app's APK download. Each start command makes sure the
 * target directory exists and reads the download URL and total size saved in shared preferences.
 * It then hands them to a new ApkDownloader, which downloads on its own thread.
 */
package com.norrorix.education.store.utils.thread.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.utils.PathControlUtil;
import com.norrorix.education.store.utils.SharedPreferenceUtil;

import java.io.File;

/**
 * 下载服务
 */

public class ApkDownloadService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        File file = new File(PathControlUtil.getmComicFile(ApkDownloadService.this));
        if(!file.exists()){
            file.mkdirs();
        }
        Context mContext = getApplicationContext();
        ApkInfo mApkInfo = new ApkInfo();
        // When the preferences are missing, the URL is empty and the size is 0.
        mApkInfo.apkPath = SharedPreferenceUtil.getIntance().getStringData(mContext,"apkPath","");
        mApkInfo.apkSize = SharedPreferenceUtil.getIntance().getLongData(mContext,"apkSize",0L);
        new ApkDownloader(mContext,mApkInfo).download();

        return super.onStartCommand(intent, 3, startId);
    }
}
