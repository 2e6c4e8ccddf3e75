/*
 * Describes one course series with its texts, original and discounted prices kept as strings,
 * status, ordering, hour total, category ids and pricing pattern.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

/*
 * 专辑 information
 *
 */
public class SeriesCourseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int mId;
	public String mFaceImg = "";
	public String mLessonName = "";
	public String mIntroduce = "";
	public String mIntro_Suitfor = "";
	public String mIntro_Learnto = "";
	public String mPrice = "";//原价
	public String mDiscountPrice = "";//折后价
	/**
	 * Has no default, so it reads null until set, unlike the empty-string fields around it.
	 */
	public String mTeacherInfoId;
	public String mPriceList = "";
	public String mAddTime = "";
	public int mStatus;//是否启用 1是  2否
	public int mSortNum;//排序
	public int mTotalHours;//总课时数
	public int mMainTypeId;
	public int mSubTypeId;
	public int mPricePattern;//报价方式 1折扣价 2一口价
	
	
}
