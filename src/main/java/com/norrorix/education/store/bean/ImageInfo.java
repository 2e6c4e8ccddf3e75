package com.norrorix.education.store.bean;

import java.io.Serializable;

/**
 * 缩略图对应的实体类
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These are the values of mFromType. mSection uses the same 0 and 1 meaning.
	 */
	public static final int mFromType_Local=0;
	public static final int mFromType_OnLine=1;
	public int mSection;//0表示本地记录,1表示在线记录
	public long mLastModified;//文件最后修改时间  便于根据最新修改时间排序显示
	//1.路径  在线路径
	public String mFilePath;//路径
	public String mMd5Path;
	public String mDirPath;//文件夹的路径
	public String mFolderName;//文件夹的名称
	public int mFileCounts;// 每个文件夹下的图片的Counts
	public boolean mIsExist;
	public String mFilePrefix;
	public String mImagePath;
	
	//2.基本信息
	public String mContent;// 图片说明
	public String mPhotoTime;// 拍照时间
	public String mAddTime;// 添加时间
	public int mUserId;//用户编号
	public int mIsChoose;// 图片是否被选择  0表示没有选择   1 表示已经选择
	public int mFromType;//0表示本地图片  1表示网络图片
	
	//3.针对内部使用的list记录
	public int mPosition;// 区分list中的位置
	public String mFileName;//图片名字

	public int mScreenWidth;
	public int mScreenHigh;
	/**
	 * A new image is local (mFromType 0) and unchosen (mIsChoose 0). DiyInfo compares images by
	 * mFilePath, so it starts as "" and not null.
	 */
	public ImageInfo() {
		mFilePath = "";
		mMd5Path="";
		mFileName = "";
		mDirPath = "";
		mContent = "";
		mPhotoTime = "";
		mAddTime = "";
		mFolderName = "";
		mFilePrefix="";
		mIsExist = false;
		mImagePath="";
	}
}
