/*
 * Holds one class record with enrolment and lesson counts, price and payment figures, the teacher,
 * introduction text and parts, and catalogue entries. The constructor gives each String field an
 * empty string and each list and the TeacherInfo a new object, so none start null. It also presets
 * mode id 1 with the label "1对1", a pair a caller must change together to keep them agreeing.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mId;
	public int mDemoClass;
	public int mRid;
	public int mLessonId;
	public int mClassId;
	public int mClassMode;
	public int mClassPeriodId;
	/**
	 * An int here, while AuditionClassApplyInfo keeps mCatalog_Index as a String, so values passed
	 * between them need conversion.
	 */
	public int mCatalog_Index;
	public int mTotalNumber;
	public int mEnrollNums;//报名人数
	public int mFinishedClassNums;//已上的课节数
	public int mIsPublish;
	public String mClassName;
	public int mGotinCome;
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
	public String mEnrollendDate;//报名截止日期
	/**
	 * The money figures are doubles here, while ClassInfo holds unit, total and actual price and
	 * discount as String, so copying between the two classes needs parsing or formatting.
	 */
	public double mEstimateincome;//预计收益
	public double mUnitPrice;
	public double mDiscount;
	public double mTotalPrice;//课程总价
	public double mTotalPays;//通过优惠券折扣后实际支付
	public double mActualPrice;//已经扣除退款金额后的实际支付
	public long mPayoney;//用户已支付金额
	public ArrayList<ClassContentInfo> mContentInfos;

	public ClassHistoryInfo(){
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
		mEnrollendDate="";
	}
}
