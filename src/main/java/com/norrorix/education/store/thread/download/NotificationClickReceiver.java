/*
 * Reacts to a tap on a download notification by opening the system package installer for the
 * downloaded APK; any other type is ignored.
 */
package com.norrorix.education.store.thread.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载完成通知的点击：type 0 是安装包，打开系统安装界面安装 mApkPath
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as -1 and is ignored like any other non-zero type.
        if (intent.getIntExtra("type", -1) != 0) {
            return;
        }
        File apkFile = new File(intent.getStringExtra("mApkPath"));
        Intent install = new Intent(Intent.ACTION_VIEW);
        // A receiver has no activity task, so the installer must start in a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.norrorix.education.store.fileprovider", apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }
}
