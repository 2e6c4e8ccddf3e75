/*
 * Holds one lesson cover record as public string fields, each starting as an empty string, so a
 * freshly built object needs no null checks before reading.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class LessonCoverInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mId = "";
	public String mMainType = "";
	public String mSubType = "";
	public String mLevel = "";
	public String mSourceId = "";
	public String mFaceimg = "";
	public String mFaceimgPath = "";
	public String mSmallFaceimgPath = "";
	public String mName = "";
	public String mLevelName = "";
	public String mDescription = "";
	public String mAddTime = "";
}
