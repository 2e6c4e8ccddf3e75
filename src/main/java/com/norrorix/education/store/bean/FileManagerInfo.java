/*
 * Holds one homework assignment: title, teacher, class and lesson ids, type and level codes,
 * status flags, answer and review counts, question text, and lists of question items and content
 * parts. The constants name level values 0 to 2 and the replying side, 1 for a student and 2 for a
 * teacher. Text fields and both lists start empty, and the int codes start at 0. By the field
 * notes, 0 means unanswered or replying, visible and unlocked, while a reply status of 0 matches
 * neither 1 nor 2.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FileManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int mWork_Level_Low=0;
	public static final int mWork_Level_Medium=1;
	public static final int mWork_Level_Higher=2;
	public static final int mReply_IsStudent=1;//学生回复
	public static final int mReply_IsTeacher=2;//老师回复
	
	public int mId;
	public String mWorkTitle;//作业名称
	public String mTeacher_UserId;
	public String mTeacherName;
	public String mProgressName;
	public int mRid;
	public int mLessonId;
	public int mClassId;
	public int mClassMode;
	public int mProgress; //-1,已经超过上课日期7日，0：创建未回复/回复中；1：完成；2：已截止
	public int mMainType;
	public int mSubType;
	public int mThirdType;
	public int mLevel;//作业等级
	public int mReViewNum;//回顾数，answer_status  状态为2 时候不 显示
	public int mAnswerNum; //作业回复数
	public int mReply_Status;//作业状态   1表示可回复,2表示不可回复
	public int mIsOpen;//查看作业  0表示可见,1表示不可见
	public int mIsLock;//删除作业状态 0表示未锁定,1表示锁定
	public String mAddTime;
	public String mUpdateTime;
	public String mPhone;
	public String mLessonName;
	public String mLessonFaceImg;
	public String mWork_Question;
	public ArrayList<WorkItemInfo> mList_Question;
	public ArrayList<WorkContentInfo> mList_Content;
	public String mPathPre;
	public int mWorkLevel;
	public FileManagerInfo(){
		mWorkTitle="";
		mTeacher_UserId="";
		mTeacherName="";
		mProgressName="";
		mAddTime="";
		mUpdateTime="";
		mPhone="";
		mLessonName="";
		mLessonFaceImg="";
		mWork_Question="";
		mList_Question=new ArrayList<WorkItemInfo>();
		mList_Content=new ArrayList<WorkContentInfo>();
		mPathPre="";
	}
}
