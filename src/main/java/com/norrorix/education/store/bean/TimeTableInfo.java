/*
 * Holds one timetable entry as plain public fields that callers read and write directly, and can
 * be serialized as a whole. Strings start as empty strings rather than null, and counters start at
 * zero unless noted.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class TimeTableInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Most ints start at 0, but mCover and mPageId start at 1.
	 */
	public int mId = 0,mRid = 0,mClassId = 0,mLessonId = 0,mStudentHelpId = 0,mTeacherHelpId = 0,mCover = 1,mIdentity = 0,mPageId = 1
			,mClasscatalogId = 0,mDemoClass = 0,mIsExpired = 0,mIsConfirm = 0,mEditNums = 0,mTotalNumber = 0
			,mTimeLong = 0;
	public String mTeacherHelp = "",mStudentHelp = "",mPptUrl = "",mPptMUrl = "",mScenesId = "",mClassModeName = ""
			,mClassPeriodName = "",mUserId = "",mLessonName = "",mClassName = "",mSenceName = "",mLessonFaceImg = ""
			, mStudentFaceimgPath = "",mPlanStartTime = "",mPlanStartDate = "",mPlanEndTime = "",mPlanEndDate = "",mStartTime = "",mStartDate = "",mEndTime = "",mEndDate = "",mCatalogName = "",mCatalog_Index = "";
	public String mStudentName = "",mStudentFaceimg = "";
	public String mStudentNums = "";
	public int mStatus = 0;
	/**
	 * Created eagerly, so a new entry starts with a teacher object to fill in rather than null.
	 */
	public TeacherInfo mTeacherInfo = new TeacherInfo();
	public String mMp3FileName = "",mPlayUrlPath = "";
	public String mUpDateTime = "";
	public String mClassCycle = "",mTodayDate = "";
	public boolean mIsToday = false;
}
