/*
 * Computes a file's MD5 as lowercase hex by streaming it through MessageDigest in 8 KB reads, so
 * the file is never loaded whole. A missing file, a read error or a missing algorithm all give an
 * empty string instead of an exception.
 */
package com.norrorix.education.store.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件内容的 MD5，用作上传和本地保存的文件名
 */
public class FileHashUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 文件内容的 MD5（32 位小写十六进制）；文件不存在或读取失败时返回 ""
	 */
	public static String getFileHash(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		for (int i = 0, j = 0; i < bytes.length; i++) {
			// The high nibble is written first, then the low one. The mask drops the sign bits
			// left by the shift, so the byte 0xA5 gives 'a' then '5'.
			buf[j++] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			buf[j++] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(buf);
	}
}
