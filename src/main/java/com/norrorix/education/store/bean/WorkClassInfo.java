/*
 * Holds a class record with its teacher object, its list of students and a selection flag, all in
 * public serializable fields.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkClassInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * mClassMode starts at 1 while the other ints start at 0; mClassModeName below also starts
	 * with a non-empty default.
	 */
	public int mRid = 0,mClassId = 0,mClassHour = 0,mLessonId = 0,mClassMode = 1,mPersonalType = 0;
	public String mClassName = "",mLessonName = "",mImgPre = "",mLessonFaceImg = "",mUpdateTime = "",mClassModeName = "1对1";
	public TeacherInfo mTeacherInfo = new TeacherInfo();
	public ArrayList<StudentInfo> mStudentInfos = new ArrayList<StudentInfo>();
	public boolean mIsChooseed = false;
}
