/*
 * Holds one discount coupon: amount and counts, its school, class and lesson ids, deadline, code
 * id and add time, and the link, image, title and message used when sharing it. The constructor
 * sets the other text fields empty but presets the share title and message to fixed Chinese text,
 * so those two are filled even when nothing sets them.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class CouponInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int mSchoolId;
	public int mDiscountMoney;// 折扣金额
	public int mUserOwnNumber;// 领取数量
	public int mTotalNumber;// 发送总数
	public int mUsedNumber;// 已使用数量
	public int mClassId;
	public int mLessonId;
	public String mDeadline;
	public String mClassModeName;
	public String mClassName;
	public String mLessonName;
	public String mDiscountCodeId;
	public String mAddTime;
	public String mSharedUrl;// 分享链接
	public String mSharedFaceImg;// 分享图片
	public String mTitle;// 分享标题
	public String mMessage;// 分享内容

	public CouponInfo() {
		mDeadline = "";
		mClassModeName = "";
		mClassName = "";
		mLessonName = "";
		mDiscountCodeId = "";
		mAddTime = "";
		mSharedUrl = "";
		mSharedFaceImg = "";
		mTitle="红包已到账！【全优在线1对1】邀请您一起来上课。";
		mMessage="领取红包，就能上课啦~记得约上小伙伴们一起来报名哦";
	}
}
