/*
 * Holds one topic's data as public fields, with an attached list of introduce entries, and
 * serializes as a whole.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int mTopicId = 0,mMainTypeId = 0,mSubTypeId = 0,mTopicType = 0;
	/**
	 * mTeacherInfoId has no initializer, so unlike the other strings here it starts as null.
	 */
	public String mTeacherInfoId,mTopicName = "",mDescription = "",mIntroduce = ""
			,mStartTime = "",mFaceImg = "",mPrice = "",mCode = "";
	public ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();
}
