/*
 * Holds one content record keyed by user, class and homework ids, with a reply string and two
 * separate item lists, mList_RePly and mList_Now, that start empty rather than null.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkContentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int mId = 0,mClassId = 0,mHomeWorkId = 0,mIsReView = 0,mIsAnswer = 0,mPoint = 0;
	public String mUserId = "",mUserName = "",mReply = "";
	public ArrayList<WorkItemInfo> mList_RePly = new ArrayList<WorkItemInfo>();
	public ArrayList<WorkItemInfo> mList_Now = new ArrayList<WorkItemInfo>();
	public String mString_Now = "";
	public String mUpdateTime = "";
	public String mAddTime = "";
	
}
