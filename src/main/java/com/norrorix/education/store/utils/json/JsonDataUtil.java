/*
 * Turns JSON arrays from server responses into the app's bean objects so screens can fill lists
 * and detail views. Each parse method takes the raw array, a caller-owned list or bean to fill,
 * and often an image URL prefix that is glued in front of file names from the payload. Many text
 * fields pass through UrlCodec.decode on the way in. Most list methods return the element count on
 * success, or -1 after showing an error through Util.toastDialogMessage; a few return 0, 1 or a
 * string instead, so callers must check each method's own convention. One shared instance comes
 * from getIntance, and the methods keep no state of their own between calls.
 */
package com.norrorix.education.store.utils.json;

import android.content.Context;
import android.util.Log;

import com.norrorix.education.store.bean.ClassContentInfo;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.bean.ClassPeriodInfo;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.bean.HomepagerImageInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataUtil
{
	/**
	 * Shared instance, created on the first call to getIntance; it is public, so code can also
	 * read or replace it directly.
	 */
	public static JsonDataUtil mIntance;

	/**
	 * Returns the shared instance, creating it only when mIntance is still null.
	 */
	public static JsonDataUtil getIntance()
	{
		if (mIntance == null)
		{
			mIntance = new JsonDataUtil();
		}

		return mIntance;
	}

	/**
	 * 解析用户数据
	 */
	public int jsonUserData(Context mContext, JSONArray data, UserInfo mUserInfo, int mType)
	{
		// Fills the single passed-in UserInfo from the first element only, yet returns
		// data.length(), so a two-element array returns 2. On an empty array, or when element 0 is
		// not an object, it toasts and returns -1 with mUserInfo unchanged.
		try
		{
			if (data.length() > 0)
			{
				JSONObject _Object = data.getJSONObject(0);
				mUserInfo.mUserId = _Object.optString("userid");
				mUserInfo.mName = _Object.optString("name");
				// The avatar URL is prefix + user id + File.separator + image name. For example,
				// prefix "img/", id "7" and name "a.png" give "img/7/a.png" on Android, where the
				// separator is "/".
				mUserInfo.mAvatarImage = _Object.optString("avatarimgprefix") + mUserInfo.mUserId + File.separator + _Object.optString("avatarimgname");
				mUserInfo.mAddress = _Object.optString("address");
				mUserInfo.mSex = _Object.optString("sex");
				// optInt yields 0 when "password" is absent or not numeric.
				mUserInfo.mPassword = _Object.optInt("password");
				try
				{
					mUserInfo.mPhone = _Object.optString("mobile");
				}
				catch (Exception e)
				{
					mUserInfo.mPhone = "";
				}

				try
				{
					mUserInfo.mWeChat = _Object.optString("weixinaccount");
				}
				catch (Exception e)
				{
					mUserInfo.mWeChat = "";
				}

				try
				{
					// optJSONObject returns null when "accountinfo" is missing or is not an
					// object. The next call then throws a NullPointerException, which the empty
					// catch swallows, so mAccount keeps its old value.
					JSONObject regionObject = _Object.optJSONObject("accountinfo");
					mUserInfo.mAccount = regionObject.optString("account");
				}
				catch (Exception e)
				{

				}

				return data.length();
			}
			else
			{
				Util.toastDialogMessage(mContext, "data is empty");
			}
		}
		catch (JSONException e)
		{
			Util.toastDialogMessage(mContext, e.toString());
		}

		return -1;
	}

	/**
	 * Appends one ClassModeInfo per element without clearing mDatas first. It uses strict
	 * getInt/getString, so a missing "id" or "name" throws JSONException. Items parsed before the
	 * bad element stay in the list, a toast shows the error, and -1 is returned; an empty array
	 * also yields -1.
	 */
	public int jsonClassModesData(Context mContext, JSONArray data, ArrayList<ClassModeInfo> mDatas)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				ClassModeInfo mClassModeInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mClassModeInfo = new ClassModeInfo();
					mClassModeInfo.mModeId = school.getInt("id");
					// Names arrive URL-encoded and are decoded here; ids are used as they are.
					mClassModeInfo.mClassName = UrlCodec.decode(school.getString("name"));
					mDatas.add(mClassModeInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonSeriesCourseData data is empty");
		}
		return -1;
	}

	/**
	 * Follows the same pattern for class periods: it appends without clearing and returns the
	 * element count. It returns -1 on an empty array or at the first element missing "id" or
	 * "name", keeping the entries added before it.
	 */
	public int jsonClassPeriodsData(Context mContext, JSONArray data, ArrayList<ClassPeriodInfo> mDatas)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				ClassPeriodInfo mClassPeriodInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mClassPeriodInfo = new ClassPeriodInfo();
					mClassPeriodInfo.mPeriodId = school.getInt("id");
					mClassPeriodInfo.mPeriodName = UrlCodec.decode(school.getString("name"));
					mDatas.add(mClassPeriodInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonClassPeriodsData data is empty");
		}
		return -1;
	}

	/**
	 * Appends catalog entries. Every element needs integer "id" and "classid" plus string
	 * "catalogname"; otherwise parsing stops with a toast and -1, and earlier entries remain.
	 */
	public int jsonClassContentsData(Context mContext, JSONArray data, ArrayList<ClassContentInfo> mDatas)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				ClassContentInfo mClassContentInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mClassContentInfo = new ClassContentInfo();
					mClassContentInfo.mCatalogId = school.getInt("id");
					mClassContentInfo.mClassId  = school.getInt("classid");
					mClassContentInfo.mCatalogName = UrlCodec.decode(school.getString("catalogname"));
					mDatas.add(mClassContentInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonClassPeriodsData data is empty");
		}
		return -1;
	}

	/**
	 * Rebuilds mDatas from scratch: the list is cleared even when data is empty, so an empty
	 * response leaves an empty list and returns -1. Each field is read in its own try block, so a
	 * missing or badly typed field only logs and keeps its default while the element is still
	 * added. A JSONException reaches the outer catch only when an element is not an object.
	 */
	public int jsonTypeData(Context mContext, JSONArray data, ArrayList<TypeInfo> mDatas, String mImgPrefix)
	{
		JSONObject school;
		if (mDatas != null)
		{
			mDatas.clear();
		}
		if (data.length() > 0)
		{

			try
			{
				TypeInfo mTypeInfo;
				for (int i = 0; i < data.length(); i++)
				{
					mTypeInfo = new TypeInfo();
					school = data.getJSONObject(i);

					try
					{
						mTypeInfo.mTypeId = school.getInt("id");
					}
					catch (Exception e)
					{
						Log.d("edu.example", e.toString());
					}

					try
					{
						mTypeInfo.mTypeName = school.getString("name");
					}
					catch (Exception e)
					{
						Log.d("edu.example", e.toString());
					}

					try
					{
						mTypeInfo.mParentId = school.getInt("parentid");
					}
					catch (Exception e)
					{
						Log.d("edu.example", e.toString());
					}

					try
					{
						mTypeInfo.mThirdTypeId = school.getInt("thirdtypeid");
					}
					catch (Exception e)
					{
						Log.d("edu.example", e.toString());
					}

					try
					{
						// optString gives "" for a missing "faceimg", so the result is then just
						// the prefix.
						mTypeInfo.mFaceImg = mImgPrefix + school.optString("faceimg");
					}
					catch (Exception e)
					{
						mTypeInfo.mFaceImg = "";
						Log.d("edu.example", e.toString());
					}

					mDatas.add(mTypeInfo);
				}
				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonSeriesCourseData data is empty");
		}
		return -1;
	}

	/**
	 * Clears mDatas and, for a non-empty array, first inserts a synthetic entry with type 0 and a
	 * fixed label, then one entry per element. The returned count excludes the synthetic entry:
	 * three elements put four items in the list but return 3.
	 */
	public int jsonLessonTypeData(Context mContext, JSONArray data, ArrayList<LessonTypeInfo> mDatas, int mPageType)
	{
		if (mDatas != null)
		{
			mDatas.clear();
		}
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				LessonTypeInfo mLessonTypeInfo = new LessonTypeInfo();
				mLessonTypeInfo.mType = 0;
				mLessonTypeInfo.mTypeName = "全部";
				mDatas.add(mLessonTypeInfo);

				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mLessonTypeInfo = new LessonTypeInfo();
					mLessonTypeInfo.mType = school.optInt("id");
					mLessonTypeInfo.mTypeName = school.optString("name");
					// Only page type 5 derives a level from the id: 13–16 give 4, 10–12 and 17
					// give 3, and any other id gives 2. For example, id 17 gives 3 and id 9 gives
					// 2. Other page types leave mLevel at its default.
					if (mPageType == 5)
					{
						if (mLessonTypeInfo.mType >= 13 && mLessonTypeInfo.mType <= 16)
						{
							mLessonTypeInfo.mLevel = 4;
						}
						else if ((mLessonTypeInfo.mType >= 10 && mLessonTypeInfo.mType <= 12) || mLessonTypeInfo.mType == 17)
						{
							mLessonTypeInfo.mLevel = 3;
						}
						else
						{
							mLessonTypeInfo.mLevel = 2;
						}
					}
					mDatas.add(mLessonTypeInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonSeriesCourseData data is empty");
		}
		return -1;
	}

	/**
	 * Clears mDatas, then maps each element to a LessonTypeInfo whose image URL is mFacePre plus
	 * the "faceimg" name. Missing fields fall back to 0 or "" through the opt getters instead of
	 * stopping the parse.
	 */
	public int jsonLessonTypesData(Context mContext, JSONArray data, ArrayList<LessonTypeInfo> mDatas, String mFacePre)
	{
		if (mDatas != null && mDatas.size() != 0)
		{
			mDatas.clear();
		}
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				LessonTypeInfo mLessonTypeInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mLessonTypeInfo = new LessonTypeInfo();
					mLessonTypeInfo.mMainType = school.optInt("maintype");
					mLessonTypeInfo.mTypeName = UrlCodec.decode(school.optString("title"));
					mLessonTypeInfo.mLevel = school.optInt("level");
					mLessonTypeInfo.mSubType = school.optInt("subtype");
					mLessonTypeInfo.mFaceImg = mFacePre + school.optString("faceimg");
					mDatas.add(mLessonTypeInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonSeriesCourseData data is empty");
		}
		return -1;
	}

	/**
	 * Unlike the other list parsers, an empty array returns 0 with no toast. It returns -1 only
	 * when an element is not an object, and it appends without clearing.
	 */
	public int jsonSchoolData(Context mContext, JSONArray data, ArrayList<SchoolInfo> mDatas, String mImgPrefix)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				SchoolInfo mSchoolInfo;
				for (int i = 0; i < data.length(); i++)
				{

					school = data.getJSONObject(i);

					mSchoolInfo = new SchoolInfo();
					// Name, code and type name are decoded; the introduce text and image names are
					// stored as received.
					mSchoolInfo.mSchoolName = UrlCodec.decode(school.optString("roomname"));
					mSchoolInfo.mSchoolId = school.optString("rid");
					mSchoolInfo.mSchoolIntroduce = school.optString("introduce");
					mSchoolInfo.mSchoolCode = UrlCodec.decode(school.optString("roomcode"));
					mSchoolInfo.mSchoolCover = school.optString("bgimg");
					mSchoolInfo.mSchoolHead = school.optString("faceimg");
					mSchoolInfo.mSharePercent = school.optInt("sharepercent");
					mSchoolInfo.mSchoolIdentity = school.optInt("roomidentity");
					mSchoolInfo.mSchoolType = school.optInt("roomtype");
					mSchoolInfo.mVipSchool = school.optInt("viproom");

					mSchoolInfo.mSchoolTypeName = UrlCodec.decode(school.optString("roomtypename"));
					mSchoolInfo.mIsCreator = school.optInt("iscreator");

					mSchoolInfo.mIsConcern = school.optInt("isconcern");
					mSchoolInfo.mFansCount = school.optInt("fanscount");
					mSchoolInfo.mTeacherCount = school.optInt("teachercount");

					// Full head and cover URLs are the prefix plus the raw names set just above;
					// the raw names stay in mSchoolHead and mSchoolCover.
					mSchoolInfo.mSchoolHeadPath = mImgPrefix + mSchoolInfo.mSchoolHead;
					mSchoolInfo.mSchoolCoverPath = mImgPrefix + mSchoolInfo.mSchoolCover;

					mDatas.add(mSchoolInfo);
				}

				return data.length();

			}
			catch (JSONException e)
			{
				Util.toastDialogMessage(mContext, e.toString());
				return -1;
			}
		}

		return 0;
	}

	public String jsonInviteData(Context mContext, JSONArray data)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				school = data.getJSONObject(0);
				String mStrUrl = school.optString("inviteurl").replace("@1", school.optString("invitecode"));
				return mStrUrl;
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}

		return "";
	}

	/**
	 * Appends one LessonInfo per element, with missing fields defaulting through the opt getters.
	 * Page type 1 also splits the decoded introduce text into IntroduceInfo blocks. Returns the
	 * element count, or -1 with a toast on an empty array or a non-object element.
	 */
	public int jsonLessonData(Context mContext, JSONArray data, ArrayList<LessonInfo> mDatas, String mFaceImgPre, int mPageType)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				LessonInfo mLessonInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mLessonInfo = new LessonInfo();
					mLessonInfo.mFaceImgPre = mFaceImgPre;
					mLessonInfo.mLessonId = school.optInt("id");
					mLessonInfo.mSchoolId = school.optInt("rid");
					mLessonInfo.mLessonName = UrlCodec.decode(school.optString("lessonname"));
					mLessonInfo.mFaceImg = school.optString("faceimg");
					mLessonInfo.mSmallFaceImg = school.optString("smallfaceimg");
					mLessonInfo.mIntroduce = UrlCodec.decode(school.optString("introduce"));
					if (mPageType == 1)
					{
						// The introduce text is expected to hold a JSON array of text and image
						// blocks. If it does not, getIntroduceInfos returns 0 and the block list
						// stays empty.
						getIntroduceInfos(mContext, mLessonInfo.mIntroduce, mLessonInfo.mIntroduceInfos, mFaceImgPre);
					}
					mLessonInfo.mViewCounts = school.optLong("viewcounts");
					mLessonInfo.mDemoClassNums = school.optInt("democlassnums");
					// optDouble returns NaN for a missing price, and that value is passed to
					// Util.getDoubleNo as it is.
					mLessonInfo.mDemoClassMinPrice = Util.getDoubleNo(school.optDouble("democlassminprice"));
					mLessonInfo.mDemoClassTotalPrice = Util.getDoubleNo(school.optDouble("democlasstotalprice"));
					mLessonInfo.mOrderClassMinPrice = Util.getDoubleNo(school.optDouble("orderclassminprice"));
					mLessonInfo.mOrderClassTotalPrice = Util.getDoubleNo(school.optDouble("orderclasstotalprice"));
					mLessonInfo.mSortNum = school.optInt("sortnum");
					mLessonInfo.mMainType = school.optInt("maintype");
					mLessonInfo.mSubtype = school.optInt("subtype");
					mLessonInfo.mThirdtype = school.optInt("thirdtype");

					mLessonInfo.mEnrollCounts = school.optInt("enrollcounts");
					mLessonInfo.mPayUserCounts = school.optInt("payusercounts");
					mLessonInfo.mThirdtype = school.optInt("thirdtype");
					mLessonInfo.mTypeName = UrlCodec.decode(school.optString("typename"));

					mLessonInfo.mTeacherUserId = school.optString("teacheruserid");
					mLessonInfo.mAddTime = school.optString("addtime");
					// Both paths are built after the prefix is stored on the bean, so each equals
					// the prefix followed by the raw file name.
					mLessonInfo.mFaceImgPath = mLessonInfo.mFaceImgPre + mLessonInfo.mFaceImg;
					mLessonInfo.mSmallFaceImgPath = mLessonInfo.mFaceImgPre + mLessonInfo.mSmallFaceImg;
					try
					{
						// The discount is total order price minus minimum order price after
						// conversion to Long. Any conversion failure sets it to 0 instead of
						// ending the parse.
						mLessonInfo.mDisCounts = Long.valueOf(mLessonInfo.mOrderClassTotalPrice) - Long.valueOf(mLessonInfo.mOrderClassMinPrice);
					}
					catch (Exception e)
					{
						mLessonInfo.mDisCounts = 0L;
					}

					mDatas.add(mLessonInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Appends one TimeTableInfo per element, adding the prefix to the student and lesson images.
	 * Returns the element count, or -1 with a toast on empty input or a non-object element.
	 */
	public int jsonTimeTableData(Context mContext, JSONArray data, ArrayList<TimeTableInfo> mDatas, String mFaceImgPre, int mPageType)
	{
		if (data.length() > 0)
		{
			TimeTableInfo mTimeTableInfo;
			JSONObject school;
			try
			{
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mTimeTableInfo = new TimeTableInfo();
					mTimeTableInfo.mLessonName = UrlCodec.decode(school.optString("lessonname"));
					mTimeTableInfo.mClassName = UrlCodec.decode(school.optString("classname"));
					mTimeTableInfo.mCatalogName = UrlCodec.decode(school.optString("catalogname"));
					// mCatalog_Index takes the same decoded "catalogname" value as mCatalogName.
					mTimeTableInfo.mCatalog_Index = UrlCodec.decode(school.optString("catalogname"));
					mTimeTableInfo.mStudentName = UrlCodec.decode(school.optString("studentname"));
					mTimeTableInfo.mUserId = school.optString("userid");
					mTimeTableInfo.mStudentFaceimg = mFaceImgPre + school.optString("studentfaceimg");
					mTimeTableInfo.mLessonFaceImg = mFaceImgPre + school.optString("lessonfaceimg");
					mTimeTableInfo.mPlanStartTime = school.optString("planstarttime");
					// Drops five characters from the front and three from the end; a 19-character
					// value keeps indices 5 through 15, which is 11 characters. This value and the
					// end time below must each be at least 8 characters long for these bounds to
					// be valid.
					mTimeTableInfo.mPlanStartTime = mTimeTableInfo.mPlanStartTime.substring(5, mTimeTableInfo.mPlanStartTime.length() - 3);
					mTimeTableInfo.mPlanEndTime = school.optString("planendtime");
					mTimeTableInfo.mPlanEndTime = mTimeTableInfo.mPlanEndTime.substring(5, mTimeTableInfo.mPlanEndTime.length() - 3);
					mTimeTableInfo.mStartTime = school.optString("starttime");
					mTimeTableInfo.mEndTime = school.optString("endtime");

					mDatas.add(mTimeTableInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Appends comments, with each image URL being the prefix plus the decoded file name. Returns
	 * the element count, or -1 with a toast, like the other list parsers.
	 */
	public int jsonLessonCommentsData(Context mContext, JSONArray data, ArrayList<LessonCommentInfo> mDatas, String mFaceImgPre)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				LessonCommentInfo mLessonCommentInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mLessonCommentInfo = new LessonCommentInfo();
					mLessonCommentInfo.mUserId = school.optString("userid");
					mLessonCommentInfo.mFaceImgPre = mFaceImgPre;
					mLessonCommentInfo.mLessonId = school.optInt("lessonid");
					mLessonCommentInfo.mCommentId = school.optInt("commentid");
					mLessonCommentInfo.mParentId = school.optInt("parentid");
					mLessonCommentInfo.mReplayNums = school.optInt("replynums");

					mLessonCommentInfo.mScore = school.optInt("score");
					mLessonCommentInfo.mFaceImg = mLessonCommentInfo.mFaceImgPre + UrlCodec.decode(school.optString("faceimg"));
					mLessonCommentInfo.mSmallFaceImg = mLessonCommentInfo.mFaceImgPre + UrlCodec.decode(school.optString("smallfaceimg"));
					mLessonCommentInfo.mContent = UrlCodec.decode(school.optString("content"));
					mLessonCommentInfo.mNickName = UrlCodec.decode(school.optString("nickname"));
					mLessonCommentInfo.mParentNickName = UrlCodec.decode(school.optString("parentnickname"));
					// Keeps only the first five characters of "addtime", so the value must be at
					// least five characters long.
					mLessonCommentInfo.mAddTime = school.optString("addtime").substring(0, 5);
					mDatas.add(mLessonCommentInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Clears mIntroduceInfos, then parses mContents as a JSON array of blocks: image blocks need
	 * "image", "width" and "height", and text blocks need "text". If mContents is not a JSON
	 * array, the outer catch returns 0 silently. A bad block stops the loop with a short toast,
	 * but the full array length is still returned, so the count can exceed the blocks added.
	 */
	public int getIntroduceInfos(Context mContext, String mContents, ArrayList<IntroduceInfo> mIntroduceInfos, String mImgPrefix)
	{
		mIntroduceInfos.clear();
		try
		{
			JSONArray _IntrodeArray = new JSONArray(mContents);
			if (_IntrodeArray.length() > 0)
			{
				try
				{
					IntroduceInfo mIntroduceInfo;
					JSONObject _IntrobObject;
					for (int i = 0; i < _IntrodeArray.length(); i++)
					{
						_IntrobObject = _IntrodeArray.getJSONObject(i);

						mIntroduceInfo = new IntroduceInfo();
						// optBoolean is false when "isImage" is missing, so such a block is read
						// as text.
						mIntroduceInfo.mIsImage = _IntrobObject.optBoolean("isImage");

						if (mIntroduceInfo.mIsImage)
						{
							mIntroduceInfo.mImageMd5Path = _IntrobObject.getString("image");
							mIntroduceInfo.mImgWidth = _IntrobObject.getInt("width");
							mIntroduceInfo.mImgHeight = _IntrobObject.getInt("height");
							mIntroduceInfo.mImgPrefix = mImgPrefix;
							// The image URL is the prefix followed by the stored "image" value,
							// which is kept separately in mImageMd5Path.
							mIntroduceInfo.mImagePath = mIntroduceInfo.mImgPrefix + mIntroduceInfo.mImageMd5Path;
						}
						else
						{
							mIntroduceInfo.mContent = _IntrobObject.getString("text");
						}

						mIntroduceInfos.add(mIntroduceInfo);
					}
				}
				catch (Exception e)
				{
					Util.toastMessage(mContext, e.toString());
					Log.d("edu.example", "Util.getIntroduceInfos() " + e.toString());
				}
			}
			return _IntrodeArray.length();
		}
		catch (Exception e)
		{

		}
		return 0;
	}

	/**
	 * 获取优惠券
	 */
	public int getCouponInfosData(Context mContext, JSONArray jsonArray, ArrayList<CouponInfo> mCouponInfos, int mResultCode)
	{
		// Appends coupons to the caller's list. The outer catch turns any failure outside the
		// loop, such as a null array, into a return of 0.
		try
		{
			if (jsonArray.length() > 0)
			{
				try
				{
					// Result code 1 puts one empty CouponInfo in front of the parsed ones. The
					// returned length does not count it, so two coupons give three list items and
					// a return of 2.
					if (mResultCode == 1)
					{
						mCouponInfos.add(new CouponInfo());
					}
					CouponInfo mCouponInfo;
					JSONObject _Object;
					for (int i = 0; i < jsonArray.length(); i++)
					{
						_Object = jsonArray.getJSONObject(i);
						mCouponInfo = new CouponInfo();

						mCouponInfo.mLessonId = _Object.optInt("lessonid");
						mCouponInfo.mClassId = _Object.optInt("classid");

						mCouponInfo.mDeadline = _Object.optString("deadline");
						mCouponInfo.mClassModeName = _Object.optString("classmodename");
						mCouponInfo.mClassName = _Object.optString("classname");
						mCouponInfo.mLessonName = _Object.optString("lessonname");
						mCouponInfo.mDiscountMoney = _Object.optInt("discountmoney");
						mCouponInfo.mDiscountCodeId = _Object.optString("code");

						mCouponInfo.mUserOwnNumber = _Object.optInt("userownnumber");    //优惠券用户拥有的数量
						mCouponInfo.mUsedNumber = _Object.optInt("usednumber");     //优惠券已使用的数量
						mCouponInfo.mTotalNumber = _Object.optInt("totalnumber");      //优惠券已经派发的总数量

						mCouponInfos.add(mCouponInfo);

					}

				}
				catch (Exception e)
				{
					// A failing element stops the loop with a toast and a log line, but the method
					// still returns the full array length.
					Util.toastMessage(mContext, e.toString());
					Log.d("edu.example", "Util.getIntroduceInfos() " + e.toString());
				}
			}
			return jsonArray.length();
		}
		catch (Exception e)
		{

		}
		return 0;
	}




	/**
	 * Appends one TeacherInfo per element, storing the prefix and the prefixed face image URLs.
	 * Returns the element count, or -1 with a toast on empty input or a non-object element.
	 */
	public int jsonTeacherData(Context mContext, JSONArray data, ArrayList<TeacherInfo> mDatas, String mImgPre, int mPageType)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				TeacherInfo mTeacherInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);
					mTeacherInfo = new TeacherInfo();

					mTeacherInfo.mImgPre = mImgPre;

					mTeacherInfo.mRid = school.optInt("rid");
					mTeacherInfo.mUserId = school.optString("userid");
					mTeacherInfo.mTypeName = school.optString("typename");
					mTeacherInfo.mTeacherName = UrlCodec.decode(school.optString("teachername"));
					mTeacherInfo.mSex = UrlCodec.decode(school.optString("sex"));
					mTeacherInfo.mShortIntroduce = UrlCodec.decode(school.optString("short_introduce"));
					mTeacherInfo.mIntroduce = UrlCodec.decode(school.optString("introduce"));

					mTeacherInfo.mFaceimg = mImgPre + school.optString("faceimg");
					mTeacherInfo.mSamllFaceimg = mImgPre + school.optString("smallfaceimg");

					mTeacherInfo.mMainType = school.optInt("maintype");
					mTeacherInfo.mSubtype = school.optInt("subtype");
					mTeacherInfo.mScore = school.optInt("score");
					mTeacherInfo.mViewCounts = school.optInt("viewcounts");
					mTeacherInfo.mAttendancerate = school.optInt("attendancerate");
					// Page type 1 also splits the decoded introduce text into display blocks. Any
					// exception from that step is ignored, so the teacher is still added.
					if (mPageType == 1)
					{
						try
						{
							getIntroduceInfos(mContext, mTeacherInfo.mIntroduce, mTeacherInfo.mIntroduceInfos, mImgPre);
						}
						catch (Exception e)
						{

						}
					}
					mDatas.add(mTeacherInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Fills one TeacherInfo from a single object rather than an array and always returns 1, with
	 * missing fields becoming "" or 0. The image prefix comes from the payload's own
	 * "headimgpath", and it is stored before the face URL is built from it.
	 */
	public int jsonTeachersData(Context mContext, JSONObject data, TeacherInfo mTeacherInfo)
	{
		mTeacherInfo.mRid = data.optInt("bindrid");
		mTeacherInfo.mImgPre = data.optString("headimgpath");

		mTeacherInfo.mUserId = data.optString("userid");
		mTeacherInfo.mWeChat = data.optString("wx");
		mTeacherInfo.mTeacherName = UrlCodec.decode(data.optString("uname"));
		mTeacherInfo.mSex = data.optString("sex");
		mTeacherInfo.mIdentity = data.optInt("identity");
		mTeacherInfo.mPhone = data.optString("phone");
		mTeacherInfo.mFaceimg = mTeacherInfo.mImgPre + data.optString("faceimg");
		// Both face image fields share one URL; no separate small image is read here.
		mTeacherInfo.mSamllFaceimg = mTeacherInfo.mFaceimg;

		return 1;
	}

	/**
	 * 获取学校人员列表
	 */
	public int jsonManagersData(Context mContext, JSONArray data, ArrayList<ManagerInfo> mManagers, String mImgPrefix)
	{
		// Appends staff entries using strict get calls, so every element needs all six fields. The
		// first missing field stops the parse with a toast and -1, keeping entries already added;
		// an empty array also gives -1.
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				ManagerInfo mManagerInfo;
				for (int i = 0; i < data.length(); i++)
				{

					school = data.getJSONObject(i);

					mManagerInfo = new ManagerInfo();

					mManagerInfo.mUserId = school.getString("userid");
					mManagerInfo.mFaceimg = mImgPrefix + school.getString("headimg");
					mManagerInfo.mManagerName = UrlCodec.decode(school.getString("name"));
					mManagerInfo.mIsCreate = school.getInt("iscreator");
					mManagerInfo.mIsManager = school.getInt("ismanager");
					mManagerInfo.mIsTeacher = school.getInt("isteacher");

					mManagers.add(mManagerInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Appends banner images. "faceimg", "title" and "linkurl" are all required; the title is
	 * decoded but the link is stored as received.
	 */
	public int jsonHomePagerImgData(Context mContext, JSONArray data, ArrayList<HomepagerImageInfo> mDatas, String mImgPre)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				HomepagerImageInfo mHomepagerImageInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mHomepagerImageInfo = new HomepagerImageInfo();
					mHomepagerImageInfo.mFaceImg = mImgPre + school.getString("faceimg");
					mHomepagerImageInfo.mTitle = UrlCodec.decode(school.getString("title"));
					mHomepagerImageInfo.mLinkUrl = school.getString("linkurl");
					mDatas.add(mHomepagerImageInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}

	/**
	 * Appends one ClassInfo per element. A non-null mTeacherInfo is the same object referenced by
	 * every class in this call, not a copy per class. Returns the element count, or -1 with a
	 * toast on empty input or a non-object element.
	 */
	public int jsonClassData(Context mContext, JSONArray data, ArrayList<ClassInfo> mDatas, TeacherInfo mTeacherInfo, String mImgPre, int mPageType)
	{
		if (data.length() > 0)
		{
			JSONObject school;
			try
			{
				ClassInfo mClassInfo;
				for (int i = 0; i < data.length(); i++)
				{
					school = data.getJSONObject(i);

					mClassInfo = new ClassInfo();

					if (mTeacherInfo != null)
					{
						mClassInfo.mTeacherInfo = mTeacherInfo;
					}
					mClassInfo.mImgPre = mImgPre;
					mClassInfo.mClassId = school.optInt("id");
					mClassInfo.mRid = school.optInt("rid");
					mClassInfo.mLessonId = school.optInt("lessonid");
					mClassInfo.mClassName = UrlCodec.decode(school.optString("classname"));
					mClassInfo.mClassMode = school.optInt("classmode");
					mClassInfo.mIntroduce = UrlCodec.decode(school.optString("introduce"));
					if (mPageType == 1)
					{
						// Uses the same prefix for the introduce images as for the class pictures,
						// and runs only for page type 1.
						getIntroduceInfos(mContext, mClassInfo.mIntroduce, mClassInfo.mIntroduceInfos, mImgPre);
					}
					mClassInfo.mClassModeName = UrlCodec.decode(school.optString("classmodename"));
					mClassInfo.mClassPeriodName = UrlCodec.decode(school.optString("classperiodname"));
					mClassInfo.mStartDate = school.optString("startdate");
					mClassInfo.mEndDate = school.optString("enddate");
					// Start and end times keep their first five characters, so each value must be
					// at least five characters long.
					mClassInfo.mStartTime = school.optString("starttime").substring(0, 5);
					mClassInfo.mEndTime = school.optString("endtime").substring(0, 5);
					mClassInfo.mDemoClass = school.optInt("democlass");
					mClassInfo.mEnrollNums = school.optInt("enrollnums");
					mClassInfo.mClassPeriodId = school.optInt("classperiod");
					mClassInfo.mUnitPrice = Util.getDoubleNo(school.optDouble("unitprice"));
					mClassInfo.mTotalPrice = Util.getDoubleNo(school.optDouble("totalprice"));
					mClassInfo.mActualPrice = Util.getDoubleNo(school.optDouble("actualprice"));
					mClassInfo.mDiscount = school.optString("discount");
					mClassInfo.mTotalNumber = school.optInt("totalnumber");
					mClassInfo.mIsPublish = school.optInt("ispublish");

					mClassInfo.out_trade_no = school.optString("out_trade_no");

					mClassInfo.mUserId = school.optString("userid");
					mClassInfo.mUserName = UrlCodec.decode(school.optString("username"));
					mClassInfo.mLessonName = UrlCodec.decode(school.optString("lessonname"));
					mClassInfo.mTypeName = UrlCodec.decode(school.optString("typename"));
					mClassInfo.mRoomName = UrlCodec.decode(school.optString("roomname"));
					mClassInfo.mPhone = school.optString("phone");
					mClassInfo.mUserId = school.optString("userid");

					mClassInfo.mRoomFaceimg = mImgPre + school.optString("roomfaceimg");
					mClassInfo.mLessonFaceImg = mImgPre + school.optString("lessonfaceimg");

					mClassInfo.mClassPeriodId = school.optInt("classperiod");
					mClassInfo.mPayoney = school.optLong("paymoney");
					mClassInfo.mAddTime = school.optString("addtime");

					// A democlass value of 0 routes the item to Util.getStartTimesBuy, and any
					// other value to Util.getStartTimesFree. This runs after every field above is
					// set and before the item is added.
					if (mClassInfo.mDemoClass == 0)
					{
						Util.getStartTimesBuy(mClassInfo);
					}
					else
					{
						Util.getStartTimesFree(mClassInfo);
					}
					mDatas.add(mClassInfo);
				}

				return data.length();
			}
			catch (JSONException e)
			{
				Log.d("edu.example", e.toString());
				Util.toastDialogMessage(mContext, e.toString());
			}
		}
		else
		{
			Util.toastDialogMessage(mContext, "jsonLessonData data is empty");
		}
		return -1;
	}
}
