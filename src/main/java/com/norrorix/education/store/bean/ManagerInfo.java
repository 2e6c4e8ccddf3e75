/*
 * Holds one manager's profile text and three int role flags, each defaulting to 0 until set.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class ManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mManagerName = "";
	public String mUserId = "";
	public String mFaceimg = "";
	public String mSamllFaceimg = "";
	public int mIsCreate = 0;
	public int mIsTeacher = 0;
	public int mIsManager = 0;
}
