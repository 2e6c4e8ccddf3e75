package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;

/**
 * Serializable photo or folder entry with paths, names, flags and counts. PhotoShowFragment reads
 * mAddTime as the grouping key and writes mSection and mPosition.
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public long 	mLastModified;
	public int mIsChoose;
	public int mSection;
	public int mPosition;
	public String 	mPhotoPath = "";
	public String 	mSecondPath = "";
	public String mScalePath = "";
	public String mFolderName = "";
	public String mDirPath = "";
	public String mFileName = "";
	public String mSceneName = "";
	public String mAddTime = "";
	public String mMessage = "";
	public int	mImageCounts;
	public boolean mIsScale = false;
	public boolean mIsCopy = false;
	public int mRotateNum;

}
