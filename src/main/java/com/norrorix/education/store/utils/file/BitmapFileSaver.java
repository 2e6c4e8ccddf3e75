/*
 * Writes bitmaps and copies files into a directory, taking a content-hash name when none is given.
 * saveBitmap compresses into memory first, so the hashed bytes and the written bytes are the same.
 * saveFile hashes through FileHashUtils and copies in 8 KB chunks. Both create the directory as
 * needed and report failure with an empty name. saveToFile returns nothing and deletes a partial
 * file when writing fails. Instances hold no state.
 */
package com.norrorix.education.store.utils.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.norrorix.education.store.utils.Md5Util;
import com.norrorix.education.store.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把图片或文件保存到本地目录。文件名为空时按内容的 MD5 命名，
 * 同样的内容总是得到同样的名字（上传时也用这个名字）。
 */
public class BitmapFileSaver {

	private static BitmapFileSaver instance;

	/**
	 * This is synchronized so two threads cannot both create an instance on first use.
	 */
	public static synchronized BitmapFileSaver getInstance() {
		if (instance == null) {
			instance = new BitmapFileSaver();
		}
		return instance;
	}

	/**
	 * 头像等图片的本地缓存目录，以"/"结尾，不存在时创建
	 */
	public String getImageDir(Context context) {
		String dir = PathUtils.getCachePath(context);
		// The result of mkdirs is ignored, so the path is returned even when creation fails.
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * 把位图保存到 dir 目录。
	 * @param fileName 文件名；为空时用压缩后内容的 MD5 加扩展名命名
	 * @param format   0 存为 PNG，其他存为 JPEG
	 * @return 保存的文件名，失败时返回 ""
	 */
	public String saveBitmap(Bitmap bitmap, String dir, String fileName, int format) {
		if (bitmap == null || bitmap.isRecycled()) {
			return "";
		}
		// Any value other than 0, such as 1 or -1, gives JPEG and a .jpg name.
		boolean png = format == 0;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bytes);
		byte[] data = bytes.toByteArray();
		if (fileName == null || fileName.isEmpty()) {
			// The hash is taken over the compressed bytes, not the pixels. The same image saved as
			// PNG and as JPEG therefore gets two different names.
			fileName = Md5Util.md5Hex(data).toLowerCase() + (png ? ".png" : ".jpg");
		}
		File dirFile = new File(dir);
		dirFile.mkdirs();
		OutputStream out = null;
		try {
			// Any existing file of that name is overwritten.
			out = new FileOutputStream(new File(dirFile, fileName));
			out.write(data);
			return fileName;
		} catch (IOException e) {
			return "";
		} finally {
			close(out);
		}
	}

	/**
	 * 把位图按 quality 压缩写入 file；.png 结尾的文件存为 PNG，其他存为 JPEG
	 */
	public void saveToFile(Bitmap bitmap, File file, int quality) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Only the extension decides the format; because of the lowercasing, photo.PNG is also
		// written as PNG.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			// 写入失败时不留下残缺文件
			file.delete();
		} finally {
			close(out);
		}
	}

	/**
	 * 把文件复制到 dir 目录。
	 * @param fileName 文件名；为空时用源文件内容的 MD5 加源文件的扩展名命名
	 * @return 复制后的文件名，失败时返回 ""
	 */
	public String saveFile(File source, String dir, String fileName) {
		if (source == null || !source.isFile()) {
			return "";
		}
		if (fileName == null || fileName.isEmpty()) {
			String name = source.getName();
			int dot = name.lastIndexOf('.');
			// Only the last extension is kept: notes.tar.gz gives .gz, and a name without a dot
			// gives no extension.
			fileName = FileHashUtils.getFileHash(source) + (dot >= 0 ? name.substring(dot) : "");
		}
		File dirFile = new File(dir);
		dirFile.mkdirs();
		File target = new File(dirFile, fileName);
		// The source already sits at the target path, for example a hash-named file saved into its
		// own folder. Opening an output stream on it would empty it before the copy began.
		if (target.getAbsolutePath().equals(source.getAbsolutePath())) {
			return fileName;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return fileName;
		} catch (IOException e) {
			// The partial copy is deleted, so a failed copy leaves no file under that name.
			target.delete();
			return "";
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Close errors are swallowed. A file name already chosen for return is still returned.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
