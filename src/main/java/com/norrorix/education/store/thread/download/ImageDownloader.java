/*
 * Fetches an image over HTTP on the calling thread and decodes it into a Bitmap. It then saves the
 * Bitmap as a JPEG named by the current time in the homework photo folder, registers it with the
 * media store and reports success with a toast. Any failure is printed and the method returns
 * without saving.
 */
package com.norrorix.education.store.thread.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("DefaultLocale")
public class ImageDownloader {
	
	/**
	 * Every call shares this one static field, and the finally block disconnects whichever
	 * connection the field holds at that moment.
	 */
	private static HttpURLConnection connection;
	public static void saveImageFromUrl(Context context,String url) {

		try {
			URL mUrl = new URL(url);
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				// A response body that does not decode as an image gives null, and nothing is
				// saved.
				if (bitmap != null) {
					saveBitmap(context,bitmap);
				}
			}
		} catch (MalformedURLException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	private static void saveBitmap(Context context,Bitmap bm) {
		String path = PathUtils.getHomeworkPhotoPath(context);
		File path1 = new File(path);
		if (!path1.exists()) {
			// mkdir creates only the last folder level; if a parent folder is missing, the file
			// write below fails and the method returns early.
			path1.mkdir();
		}
		// Names built from the millisecond timestamp keep successive saves apart.
		String imagename = System.currentTimeMillis() + ".jpg";
		File file = new File(path1, imagename);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
			return;
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}

		try {
			// A failure here is only printed and does not stop the scan broadcast or the toast.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), imagename, null);
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}

		// The scan broadcast points at the photo folder, not at the new file.
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + PathUtils.getHomeworkPhotoPath(context)));
		context.sendBroadcast(i);
		
		StoreUtils.showToast(context, "图片保存成功!");
	}
}
