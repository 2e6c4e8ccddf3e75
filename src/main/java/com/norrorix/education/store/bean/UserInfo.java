/*
 * Holds a user's account and profile data in public fields and serializes as a whole; strings
 * start empty and most ints start at zero.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int mAdId = 0,mExpired = 0,mBindmobile = 0,mPassword = 0,mHasOwnerRoom = 0,mHasOtherRoom = 0,mBindrId = 0,mSchoolType =0;
	public String mUserId = "",mRole = "",mRealUserId = "",mAccount = ""
			,mReallyPassword = "",mName = "",mWxName = "",mUpperCase = "",mSex = "",mAvatarImage = "",mAvatarImagePre = "",mAvatarImagePath = ""
			,mAddress = "";
	/**
	 * Starts at 2, not 0 like the other int fields, so an unset identity reads as 2.
	 */
	public int mIdentity = 2;
	public String mPhone = "",mWeChat = "",mSchoolName = "",mTime = "",mUnionId = "";
}
