/*
 * Describes one lesson type with a display name, a numeric type, level and category codes, and an
 * image name.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class LessonTypeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mTypeName = "";
	public int mType;
	public int mMainType = 0;
	public int mLevel = 0;
	public int mSubType = 0;
	public String mFaceImg = "";
	
}
