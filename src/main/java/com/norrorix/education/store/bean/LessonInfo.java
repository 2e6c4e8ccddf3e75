/*
 * Carries one lesson's details as a mutable, serializable value object. It holds identifiers,
 * texts, prices kept as strings, and counters. The nested teacher, trial class, cover and
 * introduction objects are created eagerly, so callers can fill their fields without allocating
 * them first.
 */
package com.norrorix.education.store.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class LessonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int mLessonId;
	public int mSchoolId;
	public String mLessonName = "";
	public String mDescription = "";//简介
	public String mIntroduce = "";//介绍
	public String mFaceImg = "";//封面
	public String mSmallFaceImg = "";//手机端小图标
	public String mFaceImgPre = "";
	public String mFaceImgPath = "";
	public String mSmallFaceImgPath = "";
	public String mTeacherUserId = "";
	public String mAddTime = "";
	public String mTypeName = "";
	public String mDemoClassUnitPrice = "";//试听课单价
	public String mDemoClassMinPrice = "";
	public String mDemoClassTotalPrice = "";
	public String mOrderClassUnitPrice = "";//正式课单价
	public String mOrderClassTotalPrice = "";
	public String mOrderClassMinPrice = "";
	public String mDemoClasseNrollDate = "";//截止时间
	public String mOrderClasseNrollDate = "";
	public String mPlayDemoUrl = "";//播放链接
	public int mScore;
	public int mSortNum;
	public int mMainType;
	public int mSubtype;
	public int mThirdtype;
	public int mEnrollCounts;//报名数
	public int mPayUserCounts;//支付人数
	public int mDemoClassNums;//试听课人数
	public long mViewCounts = 0;
	public long mDisCounts = 0;
	public int mCollect = 0;
	
	/**
	 * Starts null, unlike the other object fields; java.io.File serializes only its path, not the
	 * file's contents.
	 */
	public File mCoveFile = null;
	/**
	 * Serializing a LessonInfo also writes each non-null nested object, which must itself
	 * implement Serializable or writing throws NotSerializableException.
	 */
	public ClassInfo mAuditionClassInfo = new ClassInfo();//试听课
	public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();
	public TeacherInfo mTeacherInfo = new TeacherInfo();
	public LessonCoverInfo mLessonCoverInfo = new LessonCoverInfo();
	
}
