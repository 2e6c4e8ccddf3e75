/*
 * Recursively sums file sizes under a path, and empties a folder while keeping the folder itself.
 */
package com.norrorix.education.store.utils;

import java.io.File;

/**
 * 文件夹大小统计与清理
 */
public class FileUtils {

	/**
	 * 文件夹（含子文件夹）内所有文件的字节数；路径不存在时为 0
	 */
	public static long getFolderSize(String path) {
		return getSize(new File(path));
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read, so such a directory counts as
		// 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除文件夹里的所有文件和子文件夹，文件夹本身保留；传入文件时删除该文件
	 */
	public static void deleteFiles(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
				// Directories are deleted only after their contents, since File.delete fails on a
				// non-empty directory.
				if (child.isDirectory()) {
					child.delete();
				}
			}
		}
	}
}
