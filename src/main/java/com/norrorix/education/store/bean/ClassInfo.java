/*
 * Holds one class offering as public fields: ids, mode and period, enrolment and daily lesson
 * counts, publish flag, prices as text, the teacher, introduction, dates and times, user, lesson
 * and room data, and catalogue entries. The constructor sets each String to an empty string and
 * creates the TeacherInfo and both lists, so no reference field starts null. It also presets mode
 * id 1 with its label "1对1" as a pair.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mRid;
	public int mDemoClass;
	public int mLessonId;
	public int mClassId;
	public int mClassMode;
	public int mClassPeriodId;
	public int mTotalNumber;
	public int mEnrollNums; //报名人数
	public int mClassHour;//每天上课课时
	public int mIsPublish;//班级是否发布   0标示未发布课表数据,1表示已经发布课表数据
	/**
	 * The full payment amount is a long, while the unit, total and actual price and discount below
	 * are text, so mixing them needs conversion.
	 */
	public long mPayoney;//全额支付金额
	public String mClassName;
	public TeacherInfo mTeacherInfo;
	public String mClassModeName;
	public String mClassPeriodName;
	public String mIntroduce;
	public ArrayList<IntroduceInfo> mIntroduceInfos;
	public String mStartDate;
	public String mStartDateShow;// 显示在页面上的开课日期
	public String mEndDate;
	public String mStartTime;
	public String mEndTime;
	public String mUnitPrice;
	public String mTotalPrice;
	public String mActualPrice;
	public String mDiscount;
	public String mImgPre;
	public String out_trade_no;
	public String mUserId;
	public String mUserName;
	public String mPhone;
	public String mLessonName;
	public String mTypeName;
	public String mRoomName;
	public String mRoomFaceimg;
	public String mLessonFaceImg;
	public String mAddTime;
	public String mClassCycle;//课程周期
	public ArrayList<ClassContentInfo> mContentInfos;

	public ClassInfo(){
		mClassName="";
		mTeacherInfo=new TeacherInfo();
		mClassMode=1;
		mClassModeName="1对1";
		mClassPeriodName="";
		mIntroduce="";
		mIntroduceInfos=new ArrayList<IntroduceInfo>();
		mStartDate="";
		mStartDateShow="";
		mEndDate="";
		mStartTime="";
		mEndTime="";
		mUnitPrice="";
		mTotalPrice="";
		mActualPrice="";
		mDiscount="";
		mImgPre="";
		out_trade_no="";
		mUserId="";
		mUserName="";
		mPhone="";
		mLessonName="";
		mTypeName="";
		mRoomName="";
		mRoomFaceimg="";
		mLessonFaceImg="";
		mAddTime="";
		mContentInfos=new ArrayList<ClassContentInfo>();
		mClassCycle="";
	}
}
