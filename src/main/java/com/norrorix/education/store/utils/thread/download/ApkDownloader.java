/*
 * Downloads the app's update APK over HTTP with resume support, shows progress in a notification
 * and opens the installer when done. The constructor shows the first notification and seeds the
 * ApkDao record. download() reloads that record, registers a DLThread with ApkDownloadManager and
 * starts it. The thread appends bytes from the stored offset, saves progress to ApkDao and posts
 * messages to the handler, which updates the notification or ends the service. After a failed
 * transfer the record is kept, so the next service start resumes from the saved byte count.
 */
package com.norrorix.education.store.utils.thread.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ApkInfo;
import com.norrorix.education.store.database.ApkDao;
import com.norrorix.education.store.utils.PathControlUtil;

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

/**
 * APK下载
 */

@SuppressLint("NewApi")
public class ApkDownloader{

    private static final String TAG = "APK_DOWNING";
    /**
     * Used as both the notification id and the PendingIntent request code. Together with TAG it
     * makes every notify call replace the same notification.
     */
    private static final int ID = 0;//通知ID
    /**
     * Handler message codes for finished, in progress and stopped on error.
     */
    private static final int DOWND = 0X1;
    private static final int DOWNING = 0X0;
    private static final int PAUSE_DOWNING = 0X2;
    private Notification m_Notification;
    private NotificationManager m_NotificationManager;

    private String title;
    private Context context;
    private ApkInfo mApkInfo = new ApkInfo();
    private ApkDownloadManager mDownloadManager;
    private String mApkPath;//APK路径
    /**
     * Formats percentages with at most one decimal, for example 33.333 becomes "33.3".
     */
    private DecimalFormat df = new DecimalFormat("#.#");

    public ApkDownloader(Context context,ApkInfo mApkInfo){
        this.m_NotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        this.mDownloadManager = ApkDownloadManager.getInstantce();
        this.context = context;
        this.mApkPath = PathControlUtil.getmApkPath(context);
        this.mApkInfo = mApkInfo;
        this.title = context.getResources().getString(R.string.app_name);

        // This first notification uses the ApkInfo passed in, before download() loads the stored
        // record.
        showDownloadNotification();

        File mApkFile = new File(mApkPath);
        // A fresh record is written when none is stored or the local file is empty, and the file
        // is deleted first. Otherwise the stored record and the partial file are kept so the
        // download can resume.
        if(!ApkDao.getInstance(context).hasApk() || mApkFile.length() == 0){
            mApkFile.delete();
            ApkDao.getInstance(context).saveApk(mApkInfo);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the downloader. The service constructs it in onStartCommand on the main thread,
     * so notification and service calls run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNING:

                    showDowningdNotification();

                    break;
                case PAUSE_DOWNING:

                    // On an error the manager entry is dropped and the service is stopped. The
                    // ApkDao record is kept, so a later start resumes from the saved offset.
                    if(mDownloadManager.isExist(mApkInfo.apkPath)){
                        mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
                    }

                    context.stopService(new Intent(context,ApkDownloadService.class));

                    break;
                case DOWND:

                    if(mDownloadManager.isExist(mApkInfo.apkPath)){
                        mDownloadManager.removeAndReturnThreadByKey(mApkInfo.apkPath);
                    }
                    context.stopService(new Intent(context,ApkDownloadService.class));
                    // The stored records are cleared only after completion, so the next run starts
                    // a new download.
                    ApkDao.getInstance(context).clearApks();

                    showDowndNotification();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 下载通知开始
     */
    void showDownloadNotification(){
        m_Notification = new Notification(R.mipmap.ic_download, "下载开始", System.currentTimeMillis());
        m_Notification.defaults = Notification.DEFAULT_VIBRATE;  // 开始下载时震动提示
        m_Notification.contentIntent = PendingIntent.getActivity(context, ID, new Intent(context,ApkDownloadService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews m_RemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // Progress is completeSize as a percent of apkSize. For example, 2,500,000 of 10,000,000
        // bytes gives 25.0 and a bar at 25.
        float progress = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);
        m_Notification.contentView = m_RemoteViews;
        m_Notification.contentView.setTextViewText(R.id.titleTextView,title+"("+context.getResources().getString(R.string.jm_download_str)+")");
        m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_downloaded_str)+ "  " + df.format(progress) + "%");
        m_Notification.contentView.setProgressBar(R.id.progress, 100, (int)progress, false);
        m_NotificationManager.notify(TAG, ID, m_Notification);
    }

    /**
     * 下载中更新通知
     */
    void showDowningdNotification(){
        float progress = (float) (mApkInfo.completeSize * 100.0 / mApkInfo.apkSize);
        m_Notification.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // Each progress update rebuilds the RemoteViews and clears defaults, so only the start and
        // success notifications vibrate.
        m_Notification.defaults = 0;//进度更新时不再震动提示
        m_Notification.contentView.setTextViewText(R.id.progressTextView,context.getResources().getString(R.string.jm_downloaded_str)+ "  " + df.format(progress) + "%");
        m_Notification.contentIntent = PendingIntent.getActivity(context, ID, new Intent(context,ApkDownloadService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        m_Notification.contentView.setTextViewText(R.id.titleTextView,title+"("+context.getResources().getString(R.string.jm_download_str)+")");
        m_Notification.contentView.setProgressBar(R.id.progress, 100, (int)progress, false);
        m_NotificationManager.notify(TAG, ID, m_Notification);
    }

    /**
     * 下载成功通知(点击安装更新)
     */
    void showDowndNotification(){
        Intent mInstallIntent = new Intent();
        mInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInstallIntent.setAction(Intent.ACTION_VIEW);
        mInstallIntent.setDataAndType(Uri.fromFile(new File(mApkPath)), "application/vnd.android.package-archive");
        m_Notification.contentView = null;
        m_Notification.defaults = Notification.DEFAULT_VIBRATE;
        final PendingIntent mIntent = PendingIntent.getActivity(context, ID, mInstallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Replaces the progress notification with a plain one whose tap opens the package
        // installer for the downloaded file.
        m_Notification = new Notification.Builder(context)
                .setContentTitle(title+"("+context.getResources().getString(R.string.jm_download_success_str)+")")
                .setContentText("点击安装")
                .setContentIntent(mIntent)
                .build();
        m_NotificationManager.notify(TAG, ID, m_Notification);

        // Besides the tappable notification, the installer is also launched at once.
        loadApk();
    }

    /**
     * 下载完成后自动安装更新
     */
    private void loadApk(){
        Intent mInstallIntent = new Intent();
        mInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInstallIntent.setAction(Intent.ACTION_VIEW);
        mInstallIntent.setDataAndType(Uri.fromFile(new File(mApkPath)), "application/vnd.android.package-archive");
        context.startActivity(mInstallIntent);
    }

    public void download(){

        // Replaces the ApkInfo with the stored record, which carries the completeSize saved by
        // earlier runs. Its URL becomes the key in ApkDownloadManager.
        mApkInfo = ApkDao.getInstance(context).getApk();

        DLThread t = new DLThread();
        mDownloadManager.addThread(mApkInfo.apkPath, t, this);
        t.start();
    }

    public class DLThread extends Thread{

        @Override
        public void run() {

            HttpURLConnection mHttpURLConnection = null;//url连接
            InputStream mInputStream = null;//输入流
            RandomAccessFile mRandomAccessFile = null;//实现对文件的读取和写入

            try{

                URL mURL = new URL(mApkInfo.apkPath);
                mHttpURLConnection =  (HttpURLConnection) mURL.openConnection();
                //连接设置
                mHttpURLConnection.setConnectTimeout( 30 * 1000);//连接超时
                mHttpURLConnection.setRequestMethod("GET");
                // Requests only the bytes from the saved completeSize onward, so a resumed
                // download continues at the stored offset.
                mHttpURLConnection.setRequestProperty("Range", "bytes=" + mApkInfo.completeSize + "-" + mApkInfo.apkSize);
                //打开本地文件并定位到已下载的位置
                mRandomAccessFile = new RandomAccessFile(mApkPath, "rwd");
                // rwd mode writes file content synchronously. Seeking to the saved offset means
                // new bytes overwrite anything past it that was written but never recorded in
                // ApkDao.
                mRandomAccessFile.seek(mApkInfo.completeSize);
                //获取输入流并读到文件中
                mInputStream = mHttpURLConnection.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int length = -1;
                long lastUpdateTime = System.currentTimeMillis();
                // completeSize grows with every chunk, but it is saved and shown at most once per
                // 1.5 s, plus once when it equals apkSize. For example, chunks arriving every 100
                // ms give roughly one update per 15 chunks.
                while((length = mInputStream.read(buffer)) != -1){
                    mRandomAccessFile.write(buffer, 0, length);
                    mApkInfo.completeSize = mApkInfo.completeSize + length;
                    //每1.5秒或下载完成时才更新一次进度
                    if(System.currentTimeMillis() - lastUpdateTime < 1500 && mApkInfo.completeSize != mApkInfo.apkSize){
                        continue;
                    }
                    lastUpdateTime = System.currentTimeMillis();
                    //更新数据库中的下载信息
                    int pro = (int) (mApkInfo.completeSize * 100 / mApkInfo.apkSize);
                    ApkDao.getInstance(context).updateProgress(mApkInfo.completeSize,pro);
                    handler.sendEmptyMessage(DOWNING);
                }

                // If the stream ends before apkSize is reached, no message is sent, so neither the
                // manager entry nor the service is cleared.
                if(mApkInfo.completeSize == mApkInfo.apkSize){
                    handler.sendEmptyMessage(DOWND);
                }

            } catch (MalformedURLException ex) {
                // URL, protocol and I/O failures all post PAUSE_DOWNING, which stops the service
                // and keeps the saved offset.
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } catch (ProtocolException ex) {
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
                handler.sendEmptyMessage(PAUSE_DOWNING);
            } finally{
                // Closes the stream, the file and the connection after every outcome.
                try{//下载完成后关闭各种输入输出操作流
                    if(mInputStream != null) mInputStream.close();
                    if(mRandomAccessFile != null) mRandomAccessFile.close();
                    if(mHttpURLConnection != null) mHttpURLConnection.disconnect();
                }catch (IOException e) {

                }
            }

        }

    }
}
