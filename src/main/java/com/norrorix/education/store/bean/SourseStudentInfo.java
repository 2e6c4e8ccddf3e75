/*
 * Holds one student-teacher record with ids, contact details and a split ratio, all as strings
 * defaulting to empty.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class SourseStudentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mUserId = "";
	public String mId = "";
	public String mRid = "";//房间Id
	public String mTeacherUserId = "";
	public String mPhone = "";
	public String mUserName = "";
	public String mTeacherName = "";
	public String mProportion = "";//分摊比例
	public String mAddTime = "";
}
