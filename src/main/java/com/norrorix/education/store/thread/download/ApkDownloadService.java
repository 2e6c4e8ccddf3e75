/*
 * Started service that makes sure a storage folder exists, rebuilds the package download details
 * from stored preferences and passes them to a new ApkDownloader, which runs the transfer on its
 * own thread. The downloader stops this service itself once the download finishes or fails.
 */
package com.norrorix.education.store.thread.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.PreferenceUtils;

import java.io.File;

public class ApkDownloadService extends Service {
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		File file = new File(PathUtils.getComicsPath(this));
		if (!file.exists()) {
			file.mkdirs();
		}
		
		Context mContext = getApplicationContext();

		ApkInfo apkinfo = new ApkInfo();
		
		// When nothing has been stored, an empty path and a size of zero are used.
		apkinfo.apkPath = PreferenceUtils.getInstance().getString2(mContext, "apkPath", "");
		apkinfo.apkSize = PreferenceUtils.getInstance().getLong2(mContext, "apkSize", 0L);
		
		ApkDownloader downloader = new ApkDownloader(mContext, apkinfo);
		downloader.startDownload();
		return super.onStartCommand(intent, 3, startId);
	}
	
}
