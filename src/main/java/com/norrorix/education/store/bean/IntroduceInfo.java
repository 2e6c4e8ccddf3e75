/*
 * Holds one part of an introduction, either text in mContent or an image with prefix, paths and
 * size, told apart by mIsImage. Text fields start empty and mIsImage starts false.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class IntroduceInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean mIsImage;
	//文本
	public String mContent;
	//图片
	public String mImgPrefix;
	public String mImageMd5Path;
	public String mImagePath;
	public String mInfo;
	public int mImgWidth;
	public int mImgHeight;
	public IntroduceInfo(){
		mContent="";
		mImgPrefix="";
		mImageMd5Path="";
		mImagePath="";
		mInfo="";
	}
}
