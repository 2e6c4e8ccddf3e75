/*
 * Holds one comment or reply with its ids kept as text, the author's nickname and avatar images,
 * content, reply count, parent comment and score. Text fields start empty and the score starts at
 * 5, so a comment built without a score carries 5. Comment and parent ids start at 0.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mCommentId;// 评论ID
	public String mUserId;// 用户ID
	public String mClassId;// 课程ID
	public String mLessonId;// 老师ID
	public String mRid;
	public String mFaceImg;// 评论人头像
	public String mSmallFaceImg;
	public String mNickName;// 评论人昵称
	public int mParentId;// 父评论ID
	public String mParentNickName;// 父评论人昵称
	public String mContent;// 评论内容
	public int mReplyNums;// 回复数
	public String mAddTime;// 添加时间
	public float mScore;// 评分

	public CommentInfo() {
		mUserId = "";
		mClassId = "";
		mLessonId = "";
		mRid = "";
		mFaceImg = "";
		mSmallFaceImg = "";
		mNickName = "";
		mParentNickName = "";
		mContent = "";
		mAddTime = "";
		mScore = 5;
	}
}
