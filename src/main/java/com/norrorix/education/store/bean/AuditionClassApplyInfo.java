/*
 * Holds one application record for a class as plain public fields: class, mode, period, dates and
 * times, prices, order number, the applying user, lesson, room and catalogue choice, with the
 * teacher nested as a TeacherInfo. The constructor sets every String field to an empty string and
 * creates a new TeacherInfo, so none of them start null. The int fields, mIsConfirm included,
 * start at 0, meaning no interest chosen yet.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class AuditionClassApplyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int mRid;
	public int mLessonId;
	public int mClassId;
	public int mClassMode;
	public int mClassPeriodId;
	public int mTotalNumber;
	public int mDemoClass;
	public String mClassName;
	public TeacherInfo mTeacherInfo;
	public String mClassModeName;
	public String mClassPeriodName;
	public String mStartDate;
	public String mEndDate;
	public String mStartTime;
	public String mEndTime;
	/**
	 * Price and paid amount are text, not numbers, so they must be parsed before any sum or
	 * comparison.
	 */
	public String mTotalPrice;
	public String mImgPre;
	public String out_trade_no;
	public String mUserId;
	public String mUserName;
	public String mPhone;
	public String mLessonName;
	public String mTypeName;
	public String mRoomName;
	public String mLessonFaceImg;
	public String mAddTime;
	public String mPayMoney;
	public int mIsConfirm;//感兴趣内容是否选择  0表示没有选择  1为已经选择 
	public String mCatalog_Index;//兴趣选项
	public AuditionClassApplyInfo(){
		mClassName = "";
		mTeacherInfo = new TeacherInfo();
		mClassModeName="";
		mClassPeriodName="";
		mStartDate="";
		mEndDate="";
		mStartTime="";
		mEndTime="";
		mTotalPrice = "";
		mImgPre="";
		out_trade_no="";
		mUserId="";
		mUserName="";
		mPhone="";
		mLessonName="";
		mTypeName="";
		mRoomName="";
		mLessonFaceImg="";
		mAddTime="";
		mPayMoney="";
		mIsConfirm=0;
		mCatalog_Index="";
	}
}
