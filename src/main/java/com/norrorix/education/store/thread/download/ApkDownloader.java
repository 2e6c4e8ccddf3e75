/*
 * Downloads an application package to one fixed file with resumable HTTP range requests on a
 * worker thread, records progress through ApkDao, and reports each stage with a single tagged
 * notification that replaces the previous one. The constructor shows the start notification and
 * clears stale file data. startDownload then reloads the stored details, registers the thread
 * under the download URL and starts it. The thread posts messages to a main-thread Handler: 0
 * refreshes the progress notification, 1 clears the record, stops the service and offers the
 * install, and 2 stops the service after a failure.
 */
package com.norrorix.education.store.thread.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.database.ApkDao;
import com.norrorix.education.store.utils.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class ApkDownloader{

	/**
	 * The start and downloading notifications both post to the start channel, and only the done
	 * notification uses a channel of its own.
	 */
	private final String startChannelId = "ApkDown_StartId";
	private final String startChannelName = "ApkDown_StartName";
	private final String downloadingChannelId = "ApkDown_IngId";
	private final String downloadingChannelName = "ApkDown_IngName";
	private final String doneChannelId = "ApkDown_DoneId";
	private final String doneChannelName = "ApkDown_DoneName";
	private ApkInfo apkInfo = new ApkInfo();
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Holds only the directory from PathUtils until the constructor appends the fixed file name;
	 * from then on it is the full path the thread writes to and the install step reads.
	 */
	private String apkFilePath;
	private String appName;
	private ApkDownloadRegistry registry;
	private DecimalFormat progressFormat = new DecimalFormat("#.#");
	
	@SuppressWarnings("deprecation")
	public ApkDownloader(Context context, ApkInfo apkInfo) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		registry = ApkDownloadRegistry.getInstance();
		this.context = context;
		apkFilePath = PathUtils.getApkPath(context);
		this.apkInfo = apkInfo;

		appName = context.getResources().getString(R.string.app_name);

		// Runs before startDownload reloads apkInfo, so it shows the sizes passed in; with an
		// apkSize of zero the floating division gives Infinity or NaN instead of throwing.
		showStartNotification();
		
		File pathFile = new File(apkFilePath);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		apkFilePath = apkFilePath + "9man_education.apk";
		File apkFile = new File(apkFilePath);
		// An existing partial file is kept only when ApkDao already holds a record and the file is
		// not empty; otherwise the file is deleted and the passed-in details are saved, so
		// startDownload reads them back.
		if (!ApkDao.getInstance(context).hasApk() || apkFile.length() == 0) {
			apkFile.delete();
			ApkDao.getInstance(context).saveApk(apkInfo);
		}
	}
	
	@SuppressWarnings("deprecation")
	void showStartNotification(){
		// Floating percentage, e.g. 2,500,000 of 10,000,000 bytes gives 25.0, shown as 25, and
		// 1,234,567 of 10,000,000 gives 12.34567, shown as 12.3 by the one-decimal format.
		float progress = (float) (apkInfo.completeSize * 100.0 / apkInfo.apkSize);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists is allowed, so this runs on every call.
			NotificationChannel notificationChannel = new NotificationChannel(startChannelId, startChannelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
			notification = new Notification.Builder(context,startChannelId)
			.setContentTitle(appName + "(" + context.getResources().getString(R.string.jm_download_start_str) + ")")
			.setContentText(context.getResources().getString(R.string.jm_downloaded_str) + "  " + progressFormat.format(progress) + "%")
			.setSmallIcon(R.mipmap.ic_launcher).build();
		}else{
			notification = new Notification.Builder(context)
					.setContentTitle(appName + "("+context.getResources().getString(R.string.jm_download_start_str)+")")
					.setContentText(context.getResources().getString(R.string.jm_downloaded_str) + "  " + progressFormat.format(progress) + "%")
					.setSmallIcon(R.mipmap.ic_launcher).build();
		}
		// All three notifications use this tag and id 0, so each one replaces the previous one
		// instead of stacking.
		notificationManager.notify("APK_DOWNING", 0, notification);
	}
	
	@SuppressWarnings("deprecation")
	void showDownloadingNotification(){
		float progress = (float) (apkInfo.completeSize * 100.0 / apkInfo.apkSize);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(startChannelId, startChannelName, NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
			notification = new Notification.Builder(context,startChannelId)
			.setContentTitle(appName + "(" + context.getResources().getString(R.string.jm_downloading_str) + ")")
			.setContentText(context.getResources().getString(R.string.jm_downloaded_str) + "  " + progressFormat.format(progress) + "%")
			.setSmallIcon(R.mipmap.ic_launcher).build();
		}else{
			notification = new Notification.Builder(context)
					.setContentTitle(appName + "("+context.getResources().getString(R.string.jm_download_start_str)+")")
					.setContentText(context.getResources().getString(R.string.jm_downloaded_str) + "  " + progressFormat.format(progress) + "%")
					.setSmallIcon(R.mipmap.ic_launcher).build();
		}
		notificationManager.notify("APK_DOWNING", 0, notification);
	}
	
	@SuppressWarnings("deprecation")
	void showDoneNotification(){
		// The broadcast carries the file path and type 0, and FLAG_UPDATE_CURRENT refreshes these
		// extras on an existing pending intent with request code 0.
		Intent intent = new Intent(context, NotificationClickReceiver.class);
		intent.setAction("NotificationClickReceiver");
		intent.putExtra("mApkPath", apkFilePath);
		intent.putExtra("type", 0);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(doneChannelId, doneChannelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
			notification= new Notification.Builder(context,doneChannelId)
					.setContentTitle(appName + "("+context.getResources().getString(R.string.jm_download_success_str)+")")
					.setContentText("点击安装")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentIntent(contentIntent)
					.build();
		}else{
			notification= new Notification.Builder(context)
					.setContentTitle(appName + "("+context.getResources().getString(R.string.jm_download_success_str)+")")
					.setContentText("点击安装")
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentIntent(contentIntent)
					.build();
		}
		notificationManager.notify("APK_DOWNING", 0, notification);
		
		// Besides the tap action in the notification, the install also starts at once when
		// MainActivity has a live instance.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().installApk(apkFilePath);
	    }
	}
	
	// 0: progress update, 1: download finished, 2: download failed, stop the service
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:
				showDownloadingNotification();
				break;
				
			case 1:
				// Drops the thread and downloader pair that startDownload registered under the
				// URL; the thread returned by take is not used.
				if (registry.contains(apkInfo.apkPath)) {
					registry.take(apkInfo.apkPath);
				}
				context.stopService(new Intent(context, ApkDownloadService.class));
				
				// The ApkDao record is cleared only on success, so after a failure its stored
				// completed size stays available for a later resume.
				ApkDao.getInstance(context).clearApks();
				showDoneNotification();
				break;
				
			case 2:
				if (registry.contains(apkInfo.apkPath)) {
					registry.take(apkInfo.apkPath);
				}
				context.stopService(new Intent(context, ApkDownloadService.class));
				break;
			}
		}
	};

	public void startDownload() {
		
		// Replaces the constructor's apkInfo with the stored record, so completeSize comes from
		// ApkDao, and the registry key is that record's apkPath, which is also the URL.
		apkInfo = ApkDao.getInstance(context).getApk();
		ApkDownloadThread thread = new ApkDownloadThread();
	    registry.put(apkInfo.apkPath, thread, this);
	    // The thread is registered before it starts, so the entry already exists when the handler
	    // later tries to remove it.
	    thread.start();
	}
	
	public class ApkDownloadThread extends Thread{
		
		@Override
		public void run() {

			URL apkUrl;
			try {
				apkUrl = new URL(apkInfo.apkPath);

				HttpURLConnection apkConn = null;
				RandomAccessFile apkFile = null;
				InputStream apkInputStream = null;
				try {
					apkConn = (HttpURLConnection) apkUrl.openConnection();
					apkConn.setConnectTimeout(30000);
					apkConn.setRequestMethod("GET");
					// resume from the bytes already written
					apkConn.setRequestProperty("Range", "bytes=" + apkInfo.completeSize + "-" + apkInfo.apkSize);
					// Mode rwd writes file content to storage on each write. Seeking to
					// completeSize places new bytes directly after the ones already saved: with
					// 2,500,000 of 10,000,000 bytes done, the request is bytes=2500000-10000000
					// and writing starts at offset 2,500,000.
					apkFile = new RandomAccessFile(apkFilePath, "rwd");
					apkFile.seek(apkInfo.completeSize);

					apkInputStream = apkConn.getInputStream();

					byte[] b = new byte[4 * 1024];
					long mTime = System.currentTimeMillis();
					int hasRead = 0;
					
					while ((hasRead = apkInputStream.read(b)) != -1) {
						apkFile.write(b, 0, hasRead);
						apkInfo.completeSize += hasRead;
						
						// Limits the record and notification updates to about one every 1.5
						// seconds, except that reaching exactly apkSize always forces a final
						// update.
						if ((System.currentTimeMillis() - mTime) < 1500 && apkInfo.completeSize != apkInfo.apkSize) {
							continue;
						}
						
						mTime = System.currentTimeMillis();
						// Integer percentage in long arithmetic, e.g. 7,500,000 * 100 / 10,000,000
						// = 75; an apkSize of 0 throws ArithmeticException, which none of the
						// catch blocks handle.
						int progress = (int) (apkInfo.completeSize * 100 / apkInfo.apkSize);
						
						ApkDao.getInstance(context).updateProgress(apkInfo.completeSize, progress);
						
						handler.sendEmptyMessage(0);
					}
					// Completion is signalled only on an exact byte match; a stream that ends
					// short or runs past apkSize sends neither 1 nor 2, so the service and the
					// registry entry remain.
					if (apkInfo.completeSize == apkInfo.apkSize) {
						handler.sendEmptyMessage(1);
					}
				} catch (MalformedURLException e) {
					handler.sendEmptyMessage(2);
				} catch (ProtocolException e) {
					handler.sendEmptyMessage(2);
				} catch (FileNotFoundException e){
					
				} catch (IOException e) {
					handler.sendEmptyMessage(2);
				} finally {
					// Closes the stream, then the file, then the connection, and ignores any
					// IOException raised while closing.
					try {
						if (apkInputStream != null)
							apkInputStream.close();
						if (apkFile != null)
							apkFile.close();
						if (apkConn != null)
							apkConn.disconnect();
					} catch (IOException e) {
					}
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
