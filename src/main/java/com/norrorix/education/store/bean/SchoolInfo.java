/*
 * Holds one school's profile, income and withdrawal figures, and the current user's relation to
 * it, as a serializable value object with empty-string and zero defaults.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

//学校information
public class SchoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String mSchoolId = "";
	public String mSchoolCode = "";
	public String mSchoolName = "";
	public String mSchoolTypeName = "";
	public int mSchoolType;
	public String mImagePre = "";//图片路径
	public String mSchoolHeadPath = "";//图片路径
	public String mSchoolHead = "";//学校图标
	public String mSchoolCoverPath = "";//图片路径
	public String mSchoolCover = "";//学校封面
	public String mSchoolIntroduce = "";//学校介绍
	/**
	 * Starts as an empty list, not null, alongside the plain mSchoolIntroduce text, so both forms
	 * of introduction can be read without null checks.
	 */
	public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();//学校介绍
	public int mTeacherCount;//学校老师数
	public int mPayuserCounts;//报名数
	public int mSharePercent;//分享成功百分比
	public int mVipSchool;
	public int mSchoolIdentity = 1;//角色 1学生  2老师  3校长
	/**
	 * Money amounts are doubles, so sums of many payments can pick up binary rounding; for
	 * example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	public double mTotalPays;
	public double mEstimateincome = 0;//预测收益
	public double mWithdrawCash = 0;//可提现金额
	public double mHadWithdrawCash = 0;//历史提现金额
	public String Withdraw_wxaccount = "";
	public String Withdraw_wxaccountname = "";
	public String Withdraw_alipayaccount = "";
	public String Withdraw_alipayaccountname = "";
	public int mIsGetMessage = 0;//是否领取微信公众号消息
	public int mFansCount;
	public int mIsConcern;
	public int mIsCreator;
	public int mIsManager;
	public int mIsTeacher;
}
