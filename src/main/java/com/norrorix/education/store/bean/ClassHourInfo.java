package com.norrorix.education.store.bean;

import java.io.Serializable;

public class ClassHourInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mId;
	public String mUserName;// 用户名
	public String mClassName;// 班级名字
	public String mClassCycle;// 课程周期
	public int mPersonalType;// 区分精品1对1和大班制0的权限
	public int mClassId;// 班级ID
	public int mClassNums;// 总课时数
	public int mFinishedClassHour;// 已完成的课时数
	public int mClassHour;// 班级每天的课时数
	public int mClassIndex;// 班级状态 正常状态（上课）1 或者 暂停状态（暂停上课）2
	public String mUpdateTime;// 上课时间

	/**
	 * Only the String fields are initialized. mClassIndex therefore starts at 0, which is neither
	 * the running value 1 nor the paused value 2.
	 */
	public ClassHourInfo() {
		mUserName = "";
		mClassName = "";
		mUpdateTime = "";
		mClassCycle="";
	}
}
