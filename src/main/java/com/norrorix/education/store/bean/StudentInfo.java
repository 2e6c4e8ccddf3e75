/*
 * Describes one student's enrollment: lesson, class and order ids, user and lesson details,
 * schedule strings and numeric class settings, all with empty-string or zero defaults.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class StudentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mLessonId = "";
	public String mRid = "";
	public String mClassId = "";
	public String out_trade_no = "";
	public String mUserHead_Img = "";
	public String mUserId = "";
	public String mUserName = "";
	public String mPhone = "";
	public String mLessonName = "";
	public String mClassName = "";
	public String mTypeName = "";
	public String mClassPeriodName = "";
	public String mClassModeName = "";
	/**
	 * The paid amount is a double, while ids such as mLessonId are Strings here though int in
	 * LessonInfo, so matching records needs conversion.
	 */
	public double mPayMoney = 0;
	public String mLessonFaceImg = "";
	public String mLessonFaceImgPath = "";
	public String mStartDate = "";
	public String mEndDate = "";
	public String mStartTime = "";
	public String mEndTime = "";
	public String mAddTime = "";
	public int mDemoClass;
	public int mTotalNumber;
	public int mClassPeriod;//课时
	public int mClassMode;//教学模式
	public int mIsChoose;
}
