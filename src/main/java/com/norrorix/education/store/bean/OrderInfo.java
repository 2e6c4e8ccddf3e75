/*
 * Gathers one order's display data in a serializable value object: room, lesson, class and teacher
 * details, schedule strings, prices kept as text, and numeric identifiers and flags.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 订单Info
 *
 */
public class OrderInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String mTypeName = "";
	public String mRoomName = "";
	public String mRoomFaceimg = "";
	public String mLessonFaceImg = "";
	public String mLessonName = "";
	public String mClassName = "";
	public TeacherInfo mTeacherInfo = new TeacherInfo();
	public String mClassModeName = "";
	public String mClassPeriodName = "";
	public String mIntroduce = "";
	/**
	 * Lists start empty rather than null, so callers can iterate or append without checks; the int
	 * fields below default to 0.
	 */
	public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<>();
	public String mStartDate = "";
	public String mStartDateShow = "";
	public String mEndDate = "";
	public String mStartTime = "";
	public String mEndTime = "";
	public String mUnitPrice = "";
	public String mTotalPrice = "";
	public String mActualPrice = "";
	public String mDiscount = "";
	public ArrayList<ClassContentInfo> mContentInfos = new ArrayList<>();
	public String mImgPre = "";
	public String mPhone = "";
	/**
	 * Keeps its own naming without the m prefix; any rename alters the serialized field name, so
	 * older serialized orders would read it back as null.
	 */
	public String out_trade_no = "";
	public String mUserId = "";
	public String mUserName = "";
	public String mAddTime = "";
	public String mPayMoney = "";
	public int mEnrollNums;
	public int mClassMode;
	public int mClassId;
	public int mClassPeriodId;
	public int mDemoClass;
	public int mLessonId;
	public int mIsPublish;
	public int mRid;
	public int mTotalNumber;
	
}
