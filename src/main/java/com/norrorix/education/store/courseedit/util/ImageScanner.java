/*
 * Reads JPEG and PNG entries from the MediaStore and builds photo lists from them. queryImages
 * filters by MIME type and a path substring, sorted by time added. getImageFolders walks that
 * result newest first and makes one PhotoItem per parent folder, with DCIM folders moved toward
 * the front. getImagesInDir keeps only files directly inside one folder and sorts them newest
 * first by last-modified time. Both skip rows whose file is missing, empty or lacks an image
 * extension.
 */
package com.norrorix.education.store.courseedit.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norrorix.education.store.courseedit.model.PhotoItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 对于系统图片数据库查询类
 * 文件夹以及文件夹里的图片进行查询
 *
 */
public class ImageScanner {

	public static ImageScanner instance;

	public static ImageScanner getInstance() {

		if(instance == null){
			instance = new ImageScanner();
		}

		return instance;
	}

	/**
	 * 查询数据库图片数据
	 * @param context 上下文
	 * @param dirPath 所要查找的图片路径
	 * @return 图片数据的Cursor
	 */
	public Cursor queryImages(Context context,String dirPath){
		/**query() 的功能很多，就不介绍了。其中第一个参数是指定的URI(这里是查找外部存储器，则用的是EXTERNAL_CONTENT_URI)，
		 * 后面的是需要查询出的结果（projection），
		 * 再后面的是构造语句的时候用的查询条件来限定查询出的结果
		 * (比如 MediaStore.Images.Media.MIME_TYPE + "=? or "+ MediaStore.Images.Media.MIME_TYPE + "=?"，
		 * 而selectionArgs是用来确定“？”的内容的，)，
		 * MediaStore.Images.Media.DATE_ADDED 代表了加入的时间，并按升序方式排序返回得到的相应的Cursor。
		 */
		return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null,
				"(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?) and "
						+ MediaStore.Images.Media.DATA + " like ?" ,
				new String[] { "image/jpeg", "image/png" , "%"+dirPath+"%"},
				MediaStore.Images.Media.DATE_ADDED);
	}

	/**
	 * 获取到所有图片所在的文件夹
	 * @param context 上下文
	 * @return map 根据父文件名存储图片名集合(map对象)
	 */
	public HashMap<String, Object> getImageFolders(Context context){
		HashMap<String, Object> map=new HashMap<String, Object>();
		//mParentFolderNames 根据父文件名查找，用于查找重复图片
		HashMap<String, String> mParentFolderNames = new HashMap<String, String>();
		//mImageFolders 根据父文件名存储图片名集合
		ArrayList<PhotoItem> mImageFolders = new ArrayList<PhotoItem>();

		try {

			// An empty dirPath makes the LIKE pattern "%%", which matches every path, so all
			// images are scanned; mLastCount is the raw row count before any filtering.
			Cursor cursor = queryImages(context,"");
			map.put("mLastCount", cursor==null? 0:cursor.getCount());
			if (cursor != null) {

				if (cursor.getCount() > 0) {

					// Walking back from the last row handles the newest additions first, so each
					// folder's mPhotoPath is its most recently added image; dcimIndex is where the
					// next DCIM folder is inserted.
					cursor.moveToLast();
					int dcimIndex=1;
					while(!cursor.isBeforeFirst()) {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

						File file = new File(path);
						//此文件不存在
						if(file == null || file.length() == 0 || !file.exists()){
							//往前移动一行
							cursor.moveToPrevious();
							continue;
						}

						String folderName = "";
						File parentFile = file.getParentFile();
						//此文件不是一张图片
						if(parentFile == null || !isImageFile(file.getName())){
							//往前移动一行
							cursor.moveToPrevious();
							continue;
						}

						// The absolute parent path is the key that keeps each folder to one entry;
						// later rows from a folder already seen are skipped.
						String parentFolderName = parentFile.getAbsolutePath();
						//该文件夹已经被查询过了
						if(mParentFolderNames.containsKey(parentFolderName)){
							//往前移动一行
							cursor.moveToPrevious();
							continue;
						}else{
							mParentFolderNames.put(parentFolderName, parentFolderName);
							try{
								PhotoItem imageFolder = new PhotoItem();
								imageFolder.mDirPath = parentFolderName;
								imageFolder.mPhotoPath = path;
								folderName = parentFile.getName();
								imageFolder.mFolderName = folderName;     //文件夹名
								//图片的数量
								String[] picList = parentFile.list(new FilenameFilter(){
									@Override
									public boolean accept(File dir, String fileName) {
										return isImageFile(fileName);
									}
								});

								// The count is taken from the folder's files with an image
								// extension, not from MediaStore rows; if list returns null, the
								// exception is caught and the row skipped.
								imageFolder.mImageCounts = picList.length;
								//该文件夹里面没有图片或者放的不是图片
								if(imageFolder.mImageCounts == 0){
									cursor.moveToPrevious();
									continue;
								}
								//第一个文件夹直接显示，其他文件夹按照DCIM文件夹排序
								if(path.contains("DCIM") || path.contains("dcim")){
									//如果是照相机拍摄的
									if(mImageFolders.isEmpty()){
										// The first folder of any kind stays at index 0; DCIM
										// folders found later go in at 1, 2 and so on, ahead of
										// non-DCIM folders, which are appended. For example,
										// folders found in the order A, cam1, B, cam2 end as A,
										// cam1, cam2, B.
										mImageFolders.add(imageFolder);
									}else{
										mImageFolders.add(dcimIndex,imageFolder);
										dcimIndex+=1;
									}
								}else{
									//其他文件夹
									mImageFolders.add(imageFolder);
								}
								//往前移动一行
								cursor.moveToPrevious();
							}catch (Exception e) {
								// A failure on this row still steps the cursor back, so the loop
								// keeps moving toward the first row instead of repeating the same
								// one.
								cursor.moveToPrevious();
							}
						}
					}
				}
				//关闭相片专辑库
				cursor.close();
				mParentFolderNames.clear();
			}
		} catch (Exception e) {
		}

		// Exceptions in the outer block are swallowed, so the map may hold a partial or empty
		// folder list.
		map.put("mPhotoList", mImageFolders);
		return map;
	}

	/**
	 * 是否是一张图片
	 * @param path 图片路径
	 * @return
	 */
	public boolean isImageFile(String path){
		String regTail = path.toLowerCase();
		if(regTail.endsWith(".jpg") || regTail.endsWith(".png") || regTail.endsWith(".jpeg")){
			return true;
		}

		return false;
	}

	/**
	 * 查找到某一个文件夹下的所有图片集合
	 * @param context 上下文对象
	 * @param dirPath 文件夹路径
	 * @return
	 */
	public ArrayList<PhotoItem> getImagesInDir(Context context, final String dirPath){

		ArrayList<PhotoItem> mPhotoList = new ArrayList<PhotoItem>();
		Cursor cursor = queryImages(context,dirPath);

		if (cursor != null) {

			if (cursor.getCount() > 0) {	
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PhotoItem eachPhoto = new PhotoItem();

					eachPhoto.mPhotoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

					File file = new File(eachPhoto.mPhotoPath);

					//此文件不存在
					if(file == null || file.length() == 0 || !file.exists()){
						//往后移动一行
						cursor.moveToNext();
						continue;
					}

					String path = file.getName();				
					// Removing the file name leaves the folder path with its trailing separator,
					// so "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera/", and dirPath
					// must end with a separator to match.
					path = eachPhoto.mPhotoPath.replace(path, "");

					//此文件不是图片
					if(!isImageFile(file.getName())){
						cursor.moveToNext();
						continue;
					}

					//相同路径再加入
					if(dirPath.equals(path)){

						// Reached only for files directly in dirPath, since the LIKE query also
						// matches subfolders and any path containing it; mAddTime is the
						// yyyy-MM-dd form of lastModified.
						long lastModfied = file.lastModified();
						eachPhoto.mAddTime = DateFormatter.formatDate(lastModfied);
						eachPhoto.mLastModified = lastModfied;
						mPhotoList.add(eachPhoto);

						cursor.moveToNext();
						continue;
					}

					cursor.moveToNext();
				}
			}

			//关闭相片专辑库
			cursor.close();
			//图片不为空
			if(mPhotoList.size() > 0){
				//使用旧的归并排序
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
				// Sorts newest first by mLastModified through LastModifiedComparator.
				Collections.sort(mPhotoList, new LastModifiedComparator());	
			}

		}

		return mPhotoList;
	}
}
