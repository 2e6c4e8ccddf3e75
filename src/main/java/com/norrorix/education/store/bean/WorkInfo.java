/*
 * Holds one piece of work, with its question items in mList_Question and its content records in
 * mList_Content; both lists start empty and the whole object serializes together.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkInfo implements Serializable
{
	/**
	 * Shared constants: three work levels numbered 0 to 2 and two reply codes, 1 and 2. Being
	 * static, they are not written into each serialized instance.
	 */
	public static final int mWork_Level_Low = 0,mWork_Level_Medium = 1,mWork_Level_Higher = 2
			,mReply_IsStudent = 1,mReply_IsTeacher = 2;
	private static final long serialVersionUID = 1L;
	public int mId = 0,mRid = 0,mLessonId = 0,mMainType = 0,mSubType = 0,mProgress = 0
			,mThirdType = 0,mLevel = 0,mIsOpen = 0,mWorkLevel = 0,mAnswerNum = 0,mIsLock = 0
			,mReViewNum = 0,mClassId = 0,mClassMode = 0,mReply_Status = 0;
	public String mWorkTitle = "",mTeacher_UserId = "",mTeacherName = "",mProgressName = "",mAddTime = ""
			,mUpdateTime = "",mPhone = "",mLessonName = "",mLessonFaceImg = "",mWork_Question = "";
	public ArrayList<WorkItemInfo> mList_Question = new ArrayList<WorkItemInfo>();
	public ArrayList<WorkContentInfo> mList_Content = new ArrayList<WorkContentInfo>();
	public String mPathPre = "";
}
