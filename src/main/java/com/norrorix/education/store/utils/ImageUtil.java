/*
 * Loads and shrinks local photos through Universal Image Loader, and reads the MediaStore for JPEG
 * and PNG images to build album lists and per-folder image lists. getImages turns a caller's
 * cursor into one entry per parent directory, after a leading take-photo entry. getImagesByDirPath
 * and getImagesByDirPath2 query through getCursor and keep only files directly inside the given
 * directory, then sort them with ImageInfoComparator. A single shared instance is created on the
 * first getIntance call.
 */
package com.norrorix.education.store.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore.Images.Media;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 图片处理类
 */
public class ImageUtil {

	/**
	 * Longest side allowed by clipPhoto, in pixels; a larger image is scaled so its longer side
	 * becomes 1000.
	 */
	private float mWIDTH = 1000F;

	private int mREQUIRED_SIZE = 920;

	private ImageSize mImageSize = new ImageSize(mREQUIRED_SIZE,
			mREQUIRED_SIZE);

	/**
	 * Built once per instance; IN_SAMPLE_INT makes the loader subsample by an integer factor while
	 * decoding toward mImageSize.
	 */
	private DisplayImageOptions mOptions = ImageLoadUtil.getIntance()
			.initImgOptinos(false, false, true,
					ImageScaleType.IN_SAMPLE_INT, 0);

	public static ImageUtil mIntance;

	public static ImageUtil getIntance() {
		if (mIntance == null)
			mIntance = new ImageUtil();
		return mIntance;
	}

	/**
	 * 图片裁剪、压缩
	 */
	public Bitmap clipPhoto(String path) {
		// The path is wrapped as a file-scheme URI for the loader; a failed load yields null,
		// which is passed back to the caller.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
				ImageDownloader.Scheme.FILE.wrap(path), mImageSize, mOptions);
		if (bitmap == null)
			return null;
		float h = 1F * bitmap.getHeight();
		float w = 1F * bitmap.getWidth();
		float nW = w;
		float nH = h;
		// Example: 2000x1500 gives w > h, so nW = 1000 and nH = 1000 * 1500 / 2000 = 750, a scale
		// of 0.5 on both axes; if neither side exceeds 1000, the scale stays 1.
		if (w > mWIDTH || h > mWIDTH) {
			if (w > h) {
				nW = mWIDTH;
				nH = (nW * h) / w;
			} else {
				nH = mWIDTH;
				nW = (w * nH) / h;
			}
		}
		Matrix m = new Matrix();
		m.postScale((nW / w), (nH / h));
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, m, true);
		return b;
	}

	/**
	 * Walks the rows from last to first, so the cover path of each directory comes from the latest
	 * row in cursor order; the cursor is closed here.
	 */
	public ArrayList<ImageInfo> getImages(Context context, Cursor cursor) {
		HashMap<String, String> existDirPath = new HashMap<>();
		ArrayList<ImageInfo> rendArrayList = new ArrayList<>();
		ImageInfo takePhoto = new ImageInfo();
		takePhoto.mFolderName = context
				.getString(R.string.jm_take_photo_str);
		takePhoto.mFileCounts = 0;
		// Holds a drawable resource id as text rather than a file path, and always sits at index
		// 0.
		takePhoto.mFilePath = String.valueOf(R.drawable.jm_camera_btn_pic);
		rendArrayList.add(takePhoto);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				// Insert position for the next camera folder; it starts at 1, so camera folders
				// follow the take-photo entry in the order found, e.g. two DCIM folders land at 1
				// and 2.
				int inCameraCounts = 1;
				while (!cursor.isBeforeFirst()) {
					String path = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					File file = new File(path);
					// Each skip branch must move the cursor itself before continue, or the loop
					// would never end.
					if (file == null || file.length() == 0 || !file.exists()) {
						cursor.moveToPrevious();
						continue;
					}
					File imageFileParent = file.getParentFile();
					if (imageFileParent == null || !Util.isImage(file.getName())) {
						cursor.moveToPrevious();
						continue;
					}
					String dirPath = imageFileParent.getAbsolutePath();
					// Only the first row seen in a directory creates an entry.
					if (existDirPath.containsKey(dirPath)) {
						cursor.moveToPrevious();
						continue;
					}
					existDirPath.put(dirPath, dirPath);
					try {
						ImageInfo info = new ImageInfo();
						info.mDirPath = dirPath;
						info.mFilePath = path;
						info.mFolderName = imageFileParent.getName();
						// The count comes from listing the directory on disk, not from cursor
						// rows.
						String[] fileArray = imageFileParent
								.list(new FilenameFilter() {

									@Override
									public boolean accept(File dir, String fileName) {
										if (Util.isImage(fileName)) {
											return true;
										}
										return false;
									}
								});
						if (fileArray == null || fileArray.length == 0) {
							cursor.moveToPrevious();
							continue;
						}
						info.mFileCounts = fileArray.length;
						// 相机目录排在拍照项之后，其余目录追加到末尾
						if (path.contains("DCIM") || path.contains("dcim")) {
							rendArrayList.add(inCameraCounts, info);
							inCameraCounts++;
						} else {
							rendArrayList.add(info);
						}
						cursor.moveToPrevious();

					} catch (Exception e) {
						cursor.moveToPrevious();
					}
				}
			}
			cursor.close();
			existDirPath.clear();
		}
		return rendArrayList;
	}

	/**
	 * Returns the images directly inside dirPath, leaving out the one whose path equals filtePath.
	 */
	public ArrayList<ImageInfo> getImagesByDirPath(Context context,
                                                   String dirPath, String filtePath) {
		ArrayList<ImageInfo> rendArrayList = new ArrayList<>();
		Cursor cursor = getCursor(context, dirPath);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ImageInfo info = new ImageInfo();
					info.mFilePath = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					File file = new File(info.mFilePath);
					if (file == null || file.length() == 0 || !file.exists()) {
						cursor.moveToNext();
						continue;
					}
					if (info.mFilePath.equals(filtePath)) {
						cursor.moveToNext();
						continue;
					}
					String name = file.getName();
					// Example: "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera/", so
					// dirPath must end with a separator to match.
					String curPath = info.mFilePath.replace(name, "");
					// The LIKE query also matches subfolders; this equality keeps only direct
					// children.
					if (!Util.isImage(name) || !dirPath.equals(curPath)) {
						cursor.moveToNext();
						continue;
					}
					long time = file.lastModified();
					info.mAddTime = DateUtil.formatDate(time);
					info.mLastModified = time;
					rendArrayList.add(info);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if (rendArrayList.size() > 0) {
				Collections.sort(rendArrayList, new ImageInfoComparator());
			}
		}
		return rendArrayList;
	}

	/**
	 * Same filtering as getImagesByDirPath without an excluded path; it fills mPhotoTime and sets
	 * mFromType to 0.
	 */
	public ArrayList<ImageInfo> getImagesByDirPath2(Context context, String dirPath) {
		ArrayList<ImageInfo> rendArrayList = new ArrayList<>();
		Cursor cursor = getCursor(context, dirPath);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ImageInfo info = new ImageInfo();
					info.mFilePath = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					File file = new File(info.mFilePath);
					if (file == null || file.length() == 0 || !file.exists()) {
						cursor.moveToNext();
						continue;
					}
					String name = file.getName();
					String curPath = info.mFilePath.replace(name, "");
					if (!Util.isImage(name) || !dirPath.equals(curPath)) {
						cursor.moveToNext();
						continue;
					}
					long time = file.lastModified();
					info.mPhotoTime = DateUtil.formatDate(time);
					info.mLastModified = time;
					info.mFromType = 0;
					rendArrayList.add(info);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if (rendArrayList.size() > 0) {
				Collections.sort(rendArrayList, new ImageInfoComparator());
			}
		}
		return rendArrayList;
	}

	/**
	 * Selects JPEG or PNG rows whose DATA contains dirPath, ordered by DATE_ADDED ascending; a
	 * null projection returns all columns, and the result may be null.
	 */
	public Cursor getCursor(Context context, String dirPath) {
		return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				null, "(" + Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?) and "
						+ Media.DATA + " like ?",
				new String[] { "image/jpeg", "image/png", "%" + dirPath + "%" },
				Media.DATE_ADDED);
	}

}
