/*
 * Holds one teacher's profile: names, images, introduction text and list, contact and
 * customer-service details, education, and int flags and scores, all with empty-string, empty-list
 * or zero defaults.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mUserId = "";
	public String mTeacherName = "";
	public String mTeacherRealName = "";
	public String mBgimg = "";
	public String mFaceimg = "";//人像图标
	public String mFaceimgName = "";
	public String mImgPre = "";//人像图标路径
	public String mSamllFaceimg = "";
	public String mShortIntroduce = "";//简短介绍
	public String mIntroduce = "";//详细介绍
	/**
	 * The list starts empty, so it can be appended to directly; serializing the teacher also
	 * writes each IntroduceInfo it holds, which must then be serializable.
	 */
	public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();//详细介绍
	public String mSex = "";
	public String mTypeName = "";
	public String mWeChat = "";
	public String mPhone = "";
	public String mCSWeChat = "";
	public String mCSPhone = "";
	public String mArea = "";//地址
	public String mGraduateSchool = "";
	public String mUndergraduateGraduateSchool = "";
	/**
	 * Kept as one string rather than a list, so any splitting into items is left to the reader.
	 */
	public String mCertificate = "";//证书列表
	public String mLabel = "";
	public String mEducation = "";//学历
	public String mTeacherAge = "";
	public String mLessonList = "";
	public int mIsExist = 0;//老师是否已存在房间	1 是， 0否
	public int mIsConcern = 0;//老师是否已关注，1 是，0 否
	public int mScore;
	public int mAttendancerate;//出勤率
	public int mRid;
	public int mIdentity;
	public int mViewCounts;
	public int mMainType;
	public int mSubtype;
	
}
