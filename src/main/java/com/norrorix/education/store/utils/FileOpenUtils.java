/*
 * Builds a view Intent for a local file, choosing the MIME type from its extension and the URI
 * form by Android version. It returns null for a missing path, a directory, or a file no app can
 * open, so callers must check for null before startActivity.
 */
package com.norrorix.education.store.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统中的其他应用打开本地文件
 */
public class FileOpenUtils {

	/**
	 * Must match a FileProvider authority declared for the app; NotificationClickReceiver uses the
	 * same string.
	 */
	private static final String AUTHORITY = "com.norrorix.education.store.fileprovider";

	/**
	 * 按文件扩展名生成查看文件的 Intent（ACTION_VIEW）。
	 * 文件不存在或没有应用能打开时返回 null。
	 */
	public static Intent getOpenIntent(Context context, String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// 7.0 起不能把 file:// 交给其他应用，改用 FileProvider 的 content:// 并授予读权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, AUTHORITY, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checking resolution first turns a would-be ActivityNotFoundException into a null result.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return null;
		}
		return intent;
	}

	private static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot == fileName.length() - 1) {
			return "*/*";
		}
		String extension = fileName.substring(dot + 1).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mimeType == null ? "*/*" : mimeType;
	}
}
