/*
 * Decodes local images into downscaled bitmaps and builds the folder and image lists for a photo
 * picker from MediaStore rows. getImageFolders walks a cursor of image rows from last to first and
 * makes one entry per folder, after a fixed "take photo" entry. getImagesInFolder runs queryImages
 * and keeps only the files directly inside one folder, sorted by ImageInfoComparator.
 * decodeScaledBitmap loads a file synchronously through the shared Universal Image Loader, aiming
 * for a 920x920 decode, and then caps the longer edge at 5000.
 */
package com.norrorix.education.store.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore.Images.Media;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ImageHelper {
	public static ImageHelper instance;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static ImageHelper getInstance() {
		if (instance == null) {
			instance = new ImageHelper();
		}
		return instance;
	}
	/**
	 * 图片的最大边长
	 */
	private float maxSize = 5000;
	/**
	 * 解码时的目标边长
	 */
	private int targetSize = 920;

	/**
	 * 默认返回的图片的最大边长为920*920大小的图片
	 */
	private ImageSize imageSize = new ImageSize(targetSize, targetSize);
	/**
	 * 图片显示的配置
	 */
	private DisplayImageOptions displayOptions = ImageLoadUtil.getIntance().initImgOptinos(false,
			false, true, ImageScaleType.IN_SAMPLE_INT,0);
	/**
	 * Returns null when the loader produces no bitmap; otherwise returns the result of
	 * createBitmap with a uniform scale matrix.
	 */
	public Bitmap decodeScaledBitmap(String imgPath) {
		Bitmap bitmap = null;
		Bitmap resizeBmp = null;

		ImageLoader imageLoader = ImageLoader.getInstance();
		bitmap = imageLoader.loadImageSync(ImageDownloader.Scheme.FILE.wrap(imgPath), imageSize,
				displayOptions);
		if (bitmap == null){
			return null;
		}

		float imgH = bitmap.getHeight() * 1.0f;
		float imgW = bitmap.getWidth() * 1.0f;
		float newW = imgW;
		float newH = imgH;
		// Example: a 6000x3000 bitmap gives newW 5000 and newH 5000*3000/6000 = 2500. A bitmap
		// within 5000 on both sides keeps a scale of 1.
		if (imgW > maxSize || imgH > maxSize) {
			if (imgW > imgH) {
				newW = maxSize;
				newH = newW * imgH / imgW;
			} else {
				newH = maxSize;
				newW = imgW * newH / imgH;
			}
		}

		// When clamped, both factors come out equal (5000/6000 in the example), so the aspect
		// ratio is kept.
		float scaleW = newW / bitmap.getWidth();
		float scaleH = newH / bitmap.getHeight();

		Matrix matrix = new Matrix();

		matrix.postScale(scaleW, scaleH);

		resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;

	}

	/**
	 * Entry 0 is always the "take photo" item: its mFilePath holds the camera drawable resource id
	 * as a string, and its count is 0. The cursor is closed here once it is non-null.
	 */
	public ArrayList<ImageInfo> getImageFolders(final Context paramContext,
			Cursor cursor) {
		HashMap<String, String> hasFolderGot = new HashMap<String, String>();
		ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

		ImageInfo imageinfo = new ImageInfo();
		imageinfo.mFolderName = paramContext
				.getString(R.string.jm_take_photo_str);
		imageinfo.mFileCounts = 0;
		imageinfo.mFilePath = String.valueOf(R.drawable.jm_camera_btn_pic);

		imageInfos.add(imageinfo);

		if (cursor == null) {

			return imageInfos;

		}

		if (cursor.getCount() <= 0) {
			cursor.close();

			return imageInfos;

		}

		// Walks rows from last to first. With a cursor from queryImages, which sorts by DATE_ADDED
		// ascending, each folder's cover mFilePath is its most recently added image.
		cursor.moveToLast();
		// Next insertion index for DCIM folders, starting just after the take-photo entry.
		int moveCount = 1;

		while (!cursor.isBeforeFirst()) {

			String imagePath = cursor.getString(cursor
					.getColumnIndex(Media.DATA));

			File imageFile = new File(imagePath);
			if (imageFile != null) {

				// Skips rows whose file is empty or no longer on disk.
				if (imageFile.length() == 0 || !imageFile.exists()) {

					cursor.moveToPrevious();

					continue;

				}
				File folderFile = imageFile.getParentFile();

				if (folderFile == null || !StoreUtils.isImageFile(imageFile.getName())) {

					cursor.moveToPrevious();

					continue;

				}

				String folderPath = folderFile.getAbsolutePath();

				// Only the first row visited for a folder creates an entry; the map serves as a
				// set of folders already seen.
				if (hasFolderGot.containsKey(folderPath)) {

					cursor.moveToPrevious();

					continue;

				} else {

					hasFolderGot.put(folderPath, folderPath);

				}

				try {

					ImageInfo info = new ImageInfo();

					info.mDirPath = folderPath;

					info.mFilePath = imagePath;

					info.mFolderName = folderFile.getName();

					// Counts image files on disk in the folder, not cursor rows. If list() returns
					// null, the resulting exception is caught below and the row is skipped.
					info.mFileCounts = folderFile.list(new FilenameFilter() {

						public boolean accept(File dir, String filename) {

							return StoreUtils.isImageFile(filename);

						}

					}).length;

					// The folder is already recorded in hasFolderGot at this point, so later rows
					// from an empty folder are skipped as well.
					if (info.mFileCounts == 0) {
						cursor.moveToPrevious();

						continue;
					}

					// DCIM folders keep their visit order ahead of all other folders. For example,
					// visiting A (other), then B and C (DCIM) gives [take photo, B, C, A].
					if (imagePath.contains("DCIM")|| imagePath.contains("dcim")){

						imageInfos.add(moveCount, info);

						moveCount++;

					} else {

						imageInfos.add(info);

					}
					cursor.moveToPrevious();

					continue;

				} catch (Exception ex) {

					cursor.moveToPrevious();

					continue;

				}

			}

			cursor.moveToPrevious();

		}

		// Closes the caller's cursor, so the caller must not use it after this call.
		cursor.close();

		hasFolderGot.clear();

		return imageInfos;

	}

	/**
	 * folderPath must end with a separator to match lastPath. For example, "/sdcard/DCIM/a.jpg"
	 * gives "/sdcard/DCIM/". This equality test drops rows from subfolders and other paths that
	 * the LIKE query also matched.
	 */
	public ArrayList<ImageInfo> getImagesInFolder(final Context paramContext,
			String folderPath, String selectImagePath) {
		ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

		Cursor localCursor = queryImages(paramContext, folderPath);

		if (localCursor == null) {

			return imageInfos;

		}

		if (localCursor.getCount() <= 0) {

			localCursor.close();

			return imageInfos;

		}

		localCursor.moveToFirst();

		while (!localCursor.isAfterLast()) {
			ImageInfo imageinfo = new ImageInfo();

			imageinfo.mFilePath = localCursor.getString(localCursor
					.getColumnIndex(Media.DATA));

			File file = new File(imageinfo.mFilePath);

			// Leaves out empty or missing files and the image that is already selected.
			if (file == null || file.length() == 0 || !file.exists() || imageinfo.mFilePath.equals(selectImagePath)) {

				localCursor.moveToNext();

				continue;

			}

			String fileName = file.getName();

			String lastPath = imageinfo.mFilePath.replace(fileName, "");

			if (!StoreUtils.isImageFile(fileName) || !folderPath.equals(lastPath)) {

				localCursor.moveToNext();

				continue;

			}

			long lastModifyTime = file.lastModified();

			// mAddTime is the formatted display date, and mLastModified keeps the raw
			// milliseconds.
			imageinfo.mAddTime = DateUtil.formatDate(lastModifyTime);

			imageinfo.mLastModified = lastModifyTime;

			imageInfos.add(imageinfo);

			localCursor.moveToNext();

		}

		localCursor.close();

		if (imageInfos.size() > 0) {
			Collections.sort(imageInfos, new ImageInfoComparator());
		}

		return imageInfos;

	}
	/**
	 * Selects JPEG or PNG rows whose _data contains folderPath anywhere, ordered by DATE_ADDED
	 * ascending. The caller owns the returned cursor and must close it, and the result can be
	 * null.
	 */
	public Cursor queryImages(Context paramContext, String folderPath) {
		ContentResolver cResolver = paramContext.getContentResolver();

		return cResolver.query(Media.EXTERNAL_CONTENT_URI, null,
				"(mime_type=? or mime_type=?) and _data like ?",
				new String[] { "image/jpeg", "image/png", "%" + folderPath + "%" },
				Media.DATE_ADDED);

	}
}
