/*
 * Downloads one homework document to a local file on a background thread, resuming from the item's
 * completed byte count with an HTTP range request. A first request learns the content length, and
 * a second streams the data into the file while updating the WorkItemInfo in place. Progress and
 * errors go to a main-thread Handler, which forwards them to DownLoadDocumentActivity when it has
 * a live instance and drops the registry entry when the thread ends.
 */
package com.norrorix.education.store.thread.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrorix.education.store.a.homework.edit.DownLoadDocumentActivity;
import com.norrorix.education.store.bean.WorkItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DocumentDownloader {
	
	/**
	 * The thread writes mDocumentSize, mCompleteSize and mProValue straight into this object, so
	 * the activity reads progress from it rather than from the message.
	 */
	private WorkItemInfo workItem;
	private Context context;
	private DecimalFormat progressFormat = new DecimalFormat("#.#");
	private DocumentDownloadRegistry registry;
	
	// 1: progress update, 2: download stopped or finished, 3: error
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (DownLoadDocumentActivity.getInstance() != null) {
					DownLoadDocumentActivity.getInstance().onDownloadChanged(workItem, null);
				}
				break;
			case 2:
				int status = msg.arg1;
				if (registry.contains(workItem.mResousePath)) {
					registry.take(workItem.mResousePath);
				}
				break;
			case 3:
				// On error the entry is removed and the exception text from msg.obj goes to the
				// activity as the second argument, where a progress update passes null.
				if (registry.contains(workItem.mResousePath)) {
					registry.take(workItem.mResousePath);
				}
				
				if (DownLoadDocumentActivity.getInstance() != null) {
	    			DownLoadDocumentActivity.getInstance().onDownloadChanged(workItem, (String)msg.obj);
	    		}
				break;
			}
		}
	};

	public DocumentDownloader(Context context, WorkItemInfo workItem) {
		registry = DocumentDownloadRegistry.getInstance();
		this.context = context;
		this.workItem = workItem;
	}
	
	public void start() {
		DocumentDownloadThread thread = new DocumentDownloadThread();
		// Registered under the resource URL before the thread starts, so the handler can find and
		// remove the entry.
		registry.put(workItem.mResousePath, thread, this);
		thread.start();
	}
	
	public long fetchContentLength() throws IOException, Exception{
		HttpURLConnection conn = (HttpURLConnection) new URL(workItem.mResousePath).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// Identity encoding asks the server not to compress, so the reported length matches the
		// bytes written to the file.
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setRequestProperty("Referer", workItem.mResousePath);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.connect();
		// Only a 200 response yields a length; any other code returns 0, and a missing length
		// returns -1. The caller keeps its previous mDocumentSize in both cases because it accepts
		// only values above zero.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getContentLength();
		}
		return 0;
	}
	
	public class DocumentDownloadThread extends Thread {
        /**
         * The copy loop runs only while this is 0, and its value is sent to the handler as arg1 of
         * the finishing message.
         */
        private int status = 0;

        public DocumentDownloadThread() {
            super();
        }

        @Override
        public void run() {

            HttpURLConnection conn = null;
            RandomAccessFile downloadFile = null;
            InputStream downLoadStream = null;
            try {
            	
            	long contentLength = fetchContentLength();
            	if (contentLength > 0) {
            		workItem.mDocumentSize = contentLength;
            	}

                conn = (HttpURLConnection) new URL(workItem.mResousePath).openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                // With 40,000 of 100,000 bytes done, this asks for bytes=40000-100000, and the
                // file is written from offset 40,000.
                conn.setRequestProperty("Range", "bytes=" + workItem.mCompleteSize + "-" + workItem.mDocumentSize);
                downloadFile = new RandomAccessFile(workItem.mResousePathDownload, "rwd");
                downloadFile.seek(workItem.mCompleteSize);
                downLoadStream = conn.getInputStream();
                byte[] b = new byte[1024 * 4];
                int hasRead = 0;
                long mTime = System.currentTimeMillis();
                
                while (status == 0 && ((hasRead = downLoadStream.read(b)) != -1)) {
        			downloadFile.write(b, 0, hasRead);
        			workItem.mCompleteSize += hasRead;
        			// Sends at most one progress message about every 1.5 seconds, except that
        			// reaching exactly mDocumentSize always forces one.
        			if ((System.currentTimeMillis() - mTime) < 1500 && workItem.mCompleteSize != workItem.mDocumentSize) {
        				continue;
        			}
        			mTime = System.currentTimeMillis();
        			// For example, 60,000 * 100 / 100,000 = 60; a mDocumentSize of 0 makes this
        			// division throw, and the catch below turns that into message 3.
        			workItem.mProValue = (int) (workItem.mCompleteSize * 100 / workItem.mDocumentSize);
        			
        			handler.sendEmptyMessage(1);
        		}

                // Sent whether the stream ended or status stopped the loop, so the registry entry
                // is removed in both cases.
                Message message = Message.obtain();
                message.what = 2;
                message.arg1 = status;
                handler.sendMessage(message);
            } catch (Exception e) {
            	Message obtain = Message.obtain();
    			obtain.what = 3;
    			obtain.obj = e.toString();
    			handler.sendMessage(obtain);
            }finally {
                try {
                    if (downLoadStream != null) {
                    	downLoadStream.close();
                    }
                    if (downloadFile != null) {
                        downloadFile.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                	// A failed close also reports an error, so a single run can send both message
                	// 2 and message 3.
                	Message obtain = Message.obtain();
        			obtain.what = 3;
        			obtain.obj = e.toString();
        			handler.sendMessage(obtain);
                }
            }

        }

    }
}
