/*
 * Describes one item with text, file paths, sizes, image dimensions and voice playback flags; the
 * static constants give named type codes 1 to 4 and two list type codes.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class WorkItemInfo implements Serializable
{
	public static final int mType_Text = 1,mType_Picture = 2,mType_Voice = 3,mType_Document = 4
			,mListType_Teacher = 1,mListType_Strudent = 2;
	private static final long serialVersionUID = 1L;
	public String mAddTime = "",mDocumentName = "",mTextContent = "",mMd5 = ""
			,mResousePath = "",mResousePathDownload = "",mResousePrePath = "",mResouseMd5Path = "";
	/**
	 * Sizes are long, so sizes beyond the int range still fit.
	 */
	public long mCompleteSize = 0;
	public long mDocumentSize = 0;
	public int mImageWidth = 0,mImageHeigh = 0,mInfoType = 0,mVoiceSecond = 0,mProValue = 0;
	public boolean mVoiceIsPlaying = false,mVoiceIsPlayed = false,mIsTeacher = false,mIsOnLine = false;
}
