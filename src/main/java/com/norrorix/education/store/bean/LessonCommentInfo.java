/*
 * Holds one review with its reply list kept as one text field, a reply count, a score, and the
 * author's avatar parts and names. Text fields start empty and the score starts at 5. mClassId and
 * mUserId are text while mLessonId and mParentId are ints, so compare each by its own type.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

/**
 * 
 * 老师评价
 * 
 */
public class LessonCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mCommentId;//评论ID  
	public String mUserId; //用户ID
	public String mAddTime;//添加时间
	public String mClassId;//班级ID
	public int mLessonId;//老师ID
	public int mParentId;//父评论ID
	public String mContent;//评论内容
	public String mReplyDatas;//最新回复列表
	public int mReplayNums;//回复数
	public float mScore;//评价分数
	public String mFaceImgPre;//头像前缀
	public String mFaceImg;//头像
	public String mSmallFaceImg;//小头像
	public String mNickName;//姓名
	public String mParentNickName;//回复，父名
	public LessonCommentInfo(){
		mUserId="";
		mAddTime="";
		mClassId="";
		mContent="";
		mReplyDatas="";
		mFaceImgPre="";
		mFaceImg="";
		mSmallFaceImg="";
		mNickName="";
		mParentNickName="";
		mScore=5;
	}
}
