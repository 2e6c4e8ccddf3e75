/*
 * Turns JSON from the server into the app's bean objects. Each parse method walks a JSONArray (or
 * reads one JSONObject), fills a new bean per element from fixed keys, prefixes image and resource
 * names with a path the caller passes in, and appends the beans to a list the caller owns. Most
 * list parsers return the array length on success, and return -1 both when the array is empty and
 * when a JSONException escapes, after passing a message to StoreUtils.showLoadingDialog. Some
 * fields hold nested JSON text that parseIntroduces and parseWorkItems expand into sub-lists,
 * either inline (introduceFlag 1) or later, as parseWorkQuestion does for a WorkInfo. Two methods
 * write outside the beans: parseUserInfo stores values in preferences and parseCoursewares saves
 * each item through WareDao.
 */
package com.norrorix.education.store.utils.parser;

import android.content.Context;
import android.util.Log;

import com.norrorix.education.store.bean.AuditionClassApplyInfo;
import com.norrorix.education.store.bean.CertificateTypeInfo;
import com.norrorix.education.store.bean.ClassHourInfo;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.bean.CommentInfo;
import com.norrorix.education.store.bean.CouponInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.LabelInfo;
import com.norrorix.education.store.bean.LabelTypeInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonCoverInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.bean.OrderInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.SourseStudentInfo;
import com.norrorix.education.store.bean.StudentInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.bean.WorkClassInfo;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the singleton field, the class has no fields. Each method reads its arguments and the
 * static helpers it calls, so parsing the same JSON twice gives the same beans.
 */
public class JsonParser
{
    /**
     * Stays null until getInstance first runs. It is public and non-final, so other code can
     * replace or clear it, and a cleared value makes the next getInstance call build a new parser.
     */
    public static JsonParser instance;
    public static JsonParser getInstance()
    {
        // The first call builds the parser and later calls return that same object. The check is
        // not synchronized, so two threads arriving together could each build one; since the class
        // holds no other fields, either object parses identically.
        if(instance == null)
            instance = new JsonParser();
        return instance;
    }


    /**解析用户信息**/
    public int parseUserInfo(Context mContext,JSONObject jsonObject,UserInfo userInfo)
    {
        // Fills the caller's UserInfo in place and returns 1. If anything in the block throws, it
        // shows the exception text and returns -1 instead. Every read uses an opt accessor, so a
        // missing key leaves an empty string or 0 rather than failing.
        try
        {
            userInfo.mUserId = jsonObject.optString("id");
            userInfo.mRole = jsonObject.optString("role");
            // The role is written to preferences under "trhmRole" as soon as it is read. It
            // therefore stays stored even if a later line throws and the method returns -1.
            PreferenceUtils.getInstance().putString(mContext,"trhmRole",userInfo.mRole);
            // Read as a number via optInt, so text that can't be converted to an int, or a missing
            // key, becomes 0.
            userInfo.mPassword = jsonObject.optInt("password");
            userInfo.mAdId = jsonObject.optInt("adid");
            userInfo.mName = UrlCodec.decode(jsonObject.optString("uname"));
            userInfo.mAvatarImage = UrlCodec.decode(jsonObject.optString("headimg"));
            userInfo.mAvatarImagePre = jsonObject.optString("headimgpath");
            // The full avatar path is the raw headimgpath prefix followed by the decoded file
            // name. For example, prefix "p/" and headimg "a.png" give "p/a.png". Only the file
            // name goes through UrlCodec, not the prefix.
            userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + userInfo.mAvatarImage;
            userInfo.mSex = UrlCodec.decode(jsonObject.optString("sex"));
            userInfo.mHasOwnerRoom = jsonObject.optInt("hasownerroom");
            userInfo.mHasOtherRoom = jsonObject.optInt("hasotherroom");
            userInfo.mBindrId = jsonObject.optInt("bindrid");
            userInfo.mPhone = jsonObject.optString("bindmobile");
            userInfo.mWeChat = jsonObject.optString("wx");
            userInfo.mExpired = jsonObject.optInt("expired");
            userInfo.mIdentity = jsonObject.optInt("identity");
            userInfo.mRealUserId = jsonObject.optString("userid"); // 真实用户id
            // Every successful parse stores the real user id under "userid", overwriting whatever
            // the preferences held before.
            PreferenceUtils.getInstance().putString(mContext,"userid",userInfo.mRealUserId);

            return 1;
        }
        catch (Exception e)
        {
            StoreUtils.showLoadingDialog(mContext,e.toString());
        }
        // Reached only through the catch above, after the message has been shown.
        return -1;
    }

    /**解析学员列表**/
    public int parseStudentInfos(Context context,JSONArray jsonSeriesCourseData,ArrayList<StudentInfo> studentInfos,String mHeadImgPre)
    {
        // Appends to the caller's list without clearing it, so calling twice with the same list
        // duplicates students. An empty array returns -1 with a message, the same code as a parse
        // failure, so the return value alone can't separate "no students" from an error.
        if(jsonSeriesCourseData.length() > 0 )
        {
            try
            {
                int Len = jsonSeriesCourseData.length();
                JSONObject jsonLessonItem;
                for(int index = 0; index < Len; index ++)
                {
                    // getJSONObject throws when an element is not an object. That jumps to the
                    // catch and returns -1, but students already appended in this call stay in the
                    // list.
                    jsonLessonItem = jsonSeriesCourseData.getJSONObject(index);
                    StudentInfo studentInfo = new StudentInfo();
                    studentInfo.mLessonId = jsonLessonItem.optString("lessonid");
                    studentInfo.mRid = jsonLessonItem.optString("rid");
                    studentInfo.mClassId = jsonLessonItem.optString("classid");
                    studentInfo.out_trade_no = jsonLessonItem.optString("out_trade_no");
                    studentInfo.mUserId = jsonLessonItem.optString("userid");
                    studentInfo.mUserName = UrlCodec.decode(jsonLessonItem.optString("username"));
                    studentInfo.mPhone = jsonLessonItem.optString("phone");
                    // lessonname, classname and classmodename are read with getString, so a row
                    // missing any of them ends the whole loop with -1. The other keys use opt
                    // accessors and fall back to an empty string or 0.
                    studentInfo.mLessonName = UrlCodec.decode(jsonLessonItem.getString("lessonname"));
                    studentInfo.mClassName = UrlCodec.decode(jsonLessonItem.getString("classname"));
                    studentInfo.mTypeName = UrlCodec.decode(jsonLessonItem.optString("typename"));
                    studentInfo.mClassPeriodName = UrlCodec.decode(jsonLessonItem.optString("classperiodname", ""));
                    studentInfo.mClassModeName = UrlCodec.decode(jsonLessonItem.getString("classmodename"));
                    studentInfo.mClassMode = jsonLessonItem.optInt("classmode");
                    studentInfo.mDemoClass = jsonLessonItem.optInt("democlass");
                    studentInfo.mClassPeriod = jsonLessonItem.optInt("classperiod");
                    studentInfo.mTotalNumber = jsonLessonItem.optInt("totalnumber");
                    // optDouble gives NaN, not 0, when paymoney is missing or not numeric.
                    studentInfo.mPayMoney = jsonLessonItem.optDouble("paymoney");
                    studentInfo.mLessonFaceImg = jsonLessonItem.optString("lessonfaceimg");
                    // The same mHeadImgPre prefixes both the student's head image and the lesson
                    // cover, so both files are expected under one path.
                    studentInfo.mUserHead_Img = mHeadImgPre + jsonLessonItem.optString("headimg");
                    studentInfo.mLessonFaceImgPath = mHeadImgPre + studentInfo.mLessonFaceImg;
                    studentInfo.mStartDate = jsonLessonItem.optString("startdate");
                    studentInfo.mEndDate = jsonLessonItem.optString("enddate");
                    studentInfo.mStartTime = jsonLessonItem.optString("starttime");
                    studentInfo.mEndTime = jsonLessonItem.optString("endtime");
                    studentInfo.mAddTime = jsonLessonItem.optString("addtime");
                    studentInfos.add(studentInfo);
                }
                // On success this equals the number of StudentInfo objects appended by this call.
                return jsonSeriesCourseData.length();
            }
            catch (JSONException e)
            {
                // The exception text is shown and -1 returned, but the list keeps whatever was
                // appended before the failing element.
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }

        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }

    }

    /**解析学员列表（含分成比例）**/
    public int parseSourseStudents(Context context,JSONArray jsonSeriesCourseData,ArrayList<SourseStudentInfo> sourseStudentInfos)
    {
        // Same append-only, length-or-minus-one contract as parseStudentInfos, for rows that also
        // carry a teacher and a revenue proportion.
        if(jsonSeriesCourseData.length() > 0 )
        {
            try
            {
                int Len = jsonSeriesCourseData.length();
                JSONObject jsonLessonItem;
                for(int index = 0; index < Len; index ++)
                {
                    jsonLessonItem = jsonSeriesCourseData.getJSONObject(index);
                    SourseStudentInfo sourseStudentInfo = new SourseStudentInfo();
                    sourseStudentInfo.mId = jsonLessonItem.optString("id");
                    sourseStudentInfo.mRid = jsonLessonItem.optString("rid");
                    sourseStudentInfo.mUserId = jsonLessonItem.optString("userid");
                    sourseStudentInfo.mTeacherUserId = jsonLessonItem.optString("teacheruserid");
                    sourseStudentInfo.mPhone = jsonLessonItem.optString("phone");
                    sourseStudentInfo.mUserName = UrlCodec.decode(jsonLessonItem.optString("username"));
                    sourseStudentInfo.mTeacherName = jsonLessonItem.optString("teachername");
                    // The proportion text is parsed as a double, multiplied by 100 and truncated
                    // to an int before "%" is appended; for example, "0.5" gives "50%". A missing
                    // key gives "", which makes Double.valueOf throw NumberFormatException, and
                    // the JSONException catch below does not handle that.
                    sourseStudentInfo.mProportion = ((int)(Double.valueOf(jsonLessonItem.optString("proportion"))*100)) + "%";
                    // Keeps everything up to and including the last space of addtime, so "D T"
                    // becomes "D ". A value with no space gives lastIndexOf -1, so substring(0, 0)
                    // yields an empty string.
                    sourseStudentInfo.mAddTime = jsonLessonItem.optString("addtime").substring(0,jsonLessonItem.optString("addtime").lastIndexOf(" ")+ 1);

                    sourseStudentInfos.add(sourseStudentInfo);
                }
                return jsonSeriesCourseData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }

        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }

    }

    /**解析班型**/
    public int parseClassModes(Context context,JSONArray jsonSeriesCourseData,ArrayList<ClassModeInfo> classModeInfos)
    {
        // Each class mode needs both id and name; unlike most parsers here, neither key has a
        // default.
        if(jsonSeriesCourseData.length() > 0 )
        {
            try
            {
                int Len = jsonSeriesCourseData.length();
                JSONObject jsonLessonItem;
                for(int index = 0; index < Len; index ++)
                {
                    jsonLessonItem = jsonSeriesCourseData.getJSONObject(index);
                    ClassModeInfo classModeInfo = new ClassModeInfo();
                    // getInt also accepts a numeric string, but a missing or non-numeric id
                    // throws. That ends the loop with -1, and the earlier modes stay in the list.
                    classModeInfo.mModeId = jsonLessonItem.getInt("id");
                    classModeInfo.mClassName =  UrlCodec.decode(jsonLessonItem.getString("name"));
                    classModeInfos.add(classModeInfo);
                }
                return jsonSeriesCourseData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }

        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }

    }
    /**解析开班日期**/
    public int parseClassPeriods(Context context,JSONArray jsonClassPeriodsData,ArrayList<String> classPeriodInfos)
    {
        // Collects only the "date" string of each element. An element without that key still adds
        // an entry, as an empty string.
        if(jsonClassPeriodsData.length() > 0 )
        {
            try
            {
                int Len = jsonClassPeriodsData.length();
                JSONObject jsonClassPeriodInfo;
                for(int index = 0; index < Len; index ++)
                {
                    jsonClassPeriodInfo = jsonClassPeriodsData.getJSONObject(index);
                    classPeriodInfos.add(jsonClassPeriodInfo.optString("date"));
                }
                return jsonClassPeriodsData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }

        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonClassPeriodsData data is empty");
            return -1;
        }

    }

    /**解析分类数据**/
    public int parseTypes(Context context, JSONArray jsonSeriesCourseData,ArrayList<TypeInfo> typeInfos,String mImgPrefix)
    {
        // Unlike most list parsers here, this one empties the caller's list first, so afterwards
        // the list reflects only this array.
        if(typeInfos != null)
        {
            typeInfos.clear();
        }
        if(jsonSeriesCourseData.length() > 0 )
        {
            try
            {
                int Len = jsonSeriesCourseData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonSeriesCourseData.getJSONObject(index);
                    TypeInfo typeInfo = new TypeInfo();
                    // Each of id, name, parentid and thirdtypeid is read in its own try. A missing
                    // or mistyped value is only logged and leaves that field at the bean's initial
                    // value; the rest of the item is still parsed and added.
                    try
                    {
                        typeInfo.mTypeId = json.getInt("id");
                    } catch (Exception e)
                    {
                        Log.d("www.eduapp.example",e.toString());
                    }

                    try
                    {
                        typeInfo.mTypeName = json.getString("name");
                    } catch (Exception e)
                    {
                        Log.d("www.eduapp.example",e.toString());
                    }

                    try
                    {
                        typeInfo.mParentId = json.getInt("parentid");
                    } catch (Exception e)
                    {
                        Log.d("www.eduapp.example",e.toString());
                    }

                    try
                    {
                        typeInfo.mThirdTypeId = json.getInt("thirdtypeid");
                    } catch (Exception e)
                    {
                        Log.d("www.eduapp.example",e.toString());
                    }

                    // optString does not throw for a missing key, so an absent faceimg yields the
                    // prefix alone. The catch that blanks the path handles any other exception
                    // from this line.
                    try
                    {
                        typeInfo.mFaceImg = mImgPrefix + json.optString("faceimg");
                    } catch (Exception e)
                    {
                        typeInfo.mFaceImg = "";
                        Log.d("www.eduapp.example",e.toString());
                    }

                    typeInfos.add(typeInfo);
                }
                return jsonSeriesCourseData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                // Reached when an element is not a JSON object; entries added before it remain in
                // the now-partial list.
                return  -1;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }
    }

    /**解析二级目录**/
    public int parseLessonTypes(Context context, JSONArray jsonLessonData,ArrayList<LessonTypeInfo> lessonTypeInfos,int type)
    {
        // Clears the list first, then builds it from the array with an "all" entry in front.
        if(lessonTypeInfos != null)
        {
            lessonTypeInfos.clear();
        }
        if(jsonLessonData.length() > 0 )
        {
            // A synthetic "全部" entry with type and level -1 goes first, but only when the array
            // has items. A successful result therefore holds length + 1 entries while the method
            // returns just the array length.
            LessonTypeInfo defaultTypeInfo = new LessonTypeInfo();
            defaultTypeInfo.mType = -1;
            defaultTypeInfo.mLevel = -1;
            defaultTypeInfo.mTypeName = "全部";
            lessonTypeInfos.add(defaultTypeInfo);
            try
            {
                int Len = jsonLessonData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonLessonData.getJSONObject(index);
                    LessonTypeInfo lessonTypeInfo = new LessonTypeInfo();
                    lessonTypeInfo.mType = json.optInt("id");
                    lessonTypeInfo.mTypeName = json.optString("name");
                    // Levels are derived from the id only when type is 6; otherwise mLevel is not
                    // assigned. For type 6, ids 13–16 give level 4, ids 10–12 and 17 give level 3,
                    // and any other id gives level 2. For example, 11 → 3, 17 → 3, 9 → 2 and 18 →
                    // 2.
                    if(type == 6)
                    {
                        if(lessonTypeInfo.mType >= 13 && lessonTypeInfo.mType <= 16)
                        {
                            lessonTypeInfo.mLevel = 4;
                        }
                        else if((lessonTypeInfo.mType >= 10 && lessonTypeInfo.mType <= 12)
                                || lessonTypeInfo.mType == 17)
                        {
                            lessonTypeInfo.mLevel  = 3;
                        }
                        else
                        {
                            lessonTypeInfo.mLevel  = 2;
                        }
                    }
                    lessonTypeInfos.add(lessonTypeInfo);
                }
                // The count excludes the synthetic first entry added above.
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }
    }
    /**解析分类课程列表**/
    public int parseLessonTypeList(Context context, JSONArray jsonSeriesCourseData,ArrayList<LessonTypeInfo> lessonTypeInfos,String mImgPrefix)
    {
        // Appends to the caller's list. Rows come from a different response shape from
        // parseLessonTypes.
        if(jsonSeriesCourseData.length() > 0 )
        {
            try
            {
                int Len = jsonSeriesCourseData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonSeriesCourseData.getJSONObject(index);
                    LessonTypeInfo lessonTypeInfo = new LessonTypeInfo();
                    // Here the display name comes from the decoded "title", and the level is taken
                    // from the server instead of being computed from the id as parseLessonTypes
                    // does for type 6.
                    lessonTypeInfo.mMainType = json.optInt("maintype");
                    lessonTypeInfo.mTypeName = UrlCodec.decode(json.optString("title"));
                    lessonTypeInfo.mLevel = json.optInt("level");
                    lessonTypeInfo.mSubType = json.optInt("subtype");
                    lessonTypeInfo.mFaceImg = mImgPrefix + json.optString("faceimg");
                    lessonTypeInfos.add(lessonTypeInfo);
                }
                return jsonSeriesCourseData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonSeriesCourseData data is empty");
            return -1;
        }
    }


    /**解析学校列表**/
    public int parseSchools(Context context, JSONArray jsonSearchSchoolData,ArrayList<SchoolInfo> schoolInfos,String mImagePre)
    {
        // An empty array returns 0 without any message, unlike most parsers in this class. Callers
        // can therefore tell an empty result (0) from a parse error (-1).
        if(jsonSearchSchoolData.length() > 0 )
        {
            try
            {
                JSONObject jsonSchoolInfo;
                int Len = jsonSearchSchoolData.length();
                for(int index = 0 ; index < Len ; index ++)
                {
                    jsonSchoolInfo = jsonSearchSchoolData.getJSONObject(index);
                    SchoolInfo schoolInfo = new SchoolInfo();
                    // The prefix is kept on each school as well as used for the head and cover
                    // paths built at the end of the loop body.
                    schoolInfo.mImagePre = mImagePre;
                    schoolInfo.mSchoolName = UrlCodec.decode(jsonSchoolInfo.optString("roomname"));
                    schoolInfo.mSchoolId = jsonSchoolInfo.optString("rid");
                    schoolInfo.mSchoolIntroduce = UrlCodec.decode(jsonSchoolInfo.optString("introduce"));
                    schoolInfo.mSchoolCode = UrlCodec.decode(jsonSchoolInfo.optString("roomcode"));
                    schoolInfo.mSchoolCover = jsonSchoolInfo.optString("bgimg");
                    schoolInfo.mSchoolHead = jsonSchoolInfo.optString("faceimg");
                    schoolInfo.mSharePercent = jsonSchoolInfo.optInt("sharepercent");
                    schoolInfo.mSchoolIdentity = jsonSchoolInfo.optInt("roomidentity");  // 学校身份
                    schoolInfo.mSchoolType = jsonSchoolInfo.optInt("roomtype"); // 学校类型
                    schoolInfo.mVipSchool = jsonSchoolInfo.optInt("viproom"); // 是否是vip学校
                    schoolInfo.mSchoolTypeName = UrlCodec.decode(jsonSchoolInfo.optString("roomtypename"));
                    schoolInfo.mIsCreator =  jsonSchoolInfo.optInt("iscreator"); //是否是创建机构
                    schoolInfo.mIsManager = jsonSchoolInfo.optInt("ismanager"); //是否是管理员
                    schoolInfo.mIsTeacher = jsonSchoolInfo.optInt("isteacher"); //是否是老师
                    schoolInfo.mIsConcern = jsonSchoolInfo.optInt("isconcern"); //是否关注
                    schoolInfo.mFansCount = jsonSchoolInfo.optInt("fanscount"); //粉丝数量
                    schoolInfo.mTeacherCount = jsonSchoolInfo.optInt("teachercount"); //机构老师数量

                    // Financial totals and withdrawal accounts are read only when the creator or
                    // manager flag equals 1. For other users these fields keep the bean's initial
                    // values even if the server sent them.
                    if(schoolInfo.mIsCreator == 1 || schoolInfo.mIsManager == 1)
                    {
                        schoolInfo.mPayuserCounts = jsonSchoolInfo.optInt("payusercounts"); // 学员数量
                        // Like the other money fields here, a missing value arrives as NaN through
                        // optDouble.
                        schoolInfo.mTotalPays = jsonSchoolInfo.optDouble("totalpays"); // 流水
                        schoolInfo.mEstimateincome = jsonSchoolInfo.optDouble("estimateincome"); // 待入账
                        schoolInfo.mWithdrawCash = jsonSchoolInfo.optDouble("withdrawcash"); // 可提现
                        schoolInfo.mHadWithdrawCash = jsonSchoolInfo.optDouble("hadwithdrawcash"); // 已提现

                        schoolInfo.Withdraw_wxaccount = jsonSchoolInfo.optString("withdraw_wxaccount");
                        schoolInfo.Withdraw_wxaccountname = jsonSchoolInfo.optString("withdraw_wxaccountname");

                        schoolInfo.Withdraw_alipayaccount = jsonSchoolInfo.optString("withdraw_alipayaccount");
                        schoolInfo.Withdraw_alipayaccountname = jsonSchoolInfo.optString("withdraw_alipayaccountname");
                    }
                   
                    // Built from the raw faceimg and bgimg names, neither of which goes through
                    // UrlCodec. A missing name leaves just the prefix.
                    schoolInfo.mSchoolHeadPath = mImagePre + schoolInfo.mSchoolHead;
                    schoolInfo.mSchoolCoverPath = mImagePre + schoolInfo.mSchoolCover;
                    schoolInfos.add(schoolInfo);
                }
                return  jsonSearchSchoolData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
                return  -1;
            }
        }
        else
        {
            return 0;
        }
    }

    /**解析邀请链接**/
    public String parseInviteUrl(Context context, JSONArray jsonLessonData)
    {
        // Stays an empty string, which is what callers get when the array is empty or its first
        // element is not an object.
        String mInviteUrl = "";
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                // Only the first element is read; any further elements are ignored.
                JSONObject json = jsonLessonData.getJSONObject(0);
                // Every "@1" in inviteurl is replaced by invitecode. For example, "x?c=@1" with
                // code "AB" gives "x?c=AB". A missing invitecode replaces each "@1" with an empty
                // string.
                mInviteUrl = json.optString("inviteurl").replace("@1",json.optString("invitecode"));
                return mInviteUrl;
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
                return mInviteUrl;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
            return mInviteUrl;
        }

    }
    /**解析课程**/
    public int parseLessons(Context context, JSONArray jsonLessonData,ArrayList<LessonInfo> lessonInfos,String mFaceImgPre,int introduceFlag)
    {
        // Appends one LessonInfo per element and optionally expands each lesson's introduce text.
        // It returns the array length, or -1 on an empty array or JSONException.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonLessonData.getJSONObject(index);
                    LessonInfo lessonInfo = new LessonInfo();
                    // The prefix is stored on the lesson and also used for both the large and
                    // small cover paths near the end of the loop body.
                    lessonInfo.mFaceImgPre = mFaceImgPre;
                    lessonInfo.mLessonId = json.optInt("id");
                    lessonInfo.mSchoolId = json.optInt("rid");
                    lessonInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    lessonInfo.mFaceImg = json.optString("faceimg");
                    lessonInfo.mSmallFaceImg = json.optString("smallfaceimg");
                    lessonInfo.mIntroduce = UrlCodec.decode(json.optString("introduce"));
                    // With introduceFlag 1, the decoded introduce text is parsed again as a JSON
                    // array into mIntroduceInfos. parseIntroduces swallows invalid JSON, so a
                    // plain-text introduce just leaves that list empty.
                    if(introduceFlag == 1)
                    {
                        parseIntroduces(context,lessonInfo.mIntroduce,lessonInfo.mIntroduceInfos,mFaceImgPre);
                    }
                    lessonInfo.mViewCounts = json.optLong("viewcounts");
                    lessonInfo.mDemoClassNums = json.optInt("democlassnums");
                    // Each price is passed through StoreUtils.formatNumber. optDouble supplies NaN
                    // when a price key is missing, so formatNumber receives NaN in that case.
                    lessonInfo.mDemoClassMinPrice = StoreUtils.formatNumber(json.optDouble("democlassminprice"));
                    lessonInfo.mDemoClassUnitPrice = StoreUtils.formatNumber(json.optDouble("democlassunitprice"));
                    lessonInfo.mDemoClassTotalPrice = StoreUtils.formatNumber(json.optDouble("democlasstotalprice"));
                    lessonInfo.mOrderClassMinPrice = StoreUtils.formatNumber(json.optDouble("orderclassminprice"));
                    lessonInfo.mOrderClassTotalPrice = StoreUtils.formatNumber(json.optDouble("orderclasstotalprice"));
                    lessonInfo.mOrderClassUnitPrice = StoreUtils.formatNumber(json.optDouble("orderclassunitprice"));
                    lessonInfo.mSortNum = json.optInt("sortnum");
                    lessonInfo.mMainType = json.optInt("maintype");
                    lessonInfo.mSubtype =json.optInt("subtype");
                    lessonInfo.mThirdtype = json.optInt("thirdtype");
                    lessonInfo.mEnrollCounts = json.optInt("enrollcounts");
                    lessonInfo.mPayUserCounts = json.optInt("payusercounts");
                    lessonInfo.mThirdtype = json.optInt("thirdtype");
                    lessonInfo.mTypeName = UrlCodec.decode(json.optString("typename"));
                    lessonInfo.mTeacherUserId = json.optString("teacheruserid");
                    lessonInfo.mAddTime = json.optString("addtime");
                    lessonInfo.mFaceImgPath = lessonInfo.mFaceImgPre + lessonInfo.mFaceImg;
                    lessonInfo.mSmallFaceImgPath = lessonInfo.mFaceImgPre + lessonInfo.mSmallFaceImg;
                    // An explicit empty default, so a lesson without a demo video has "" here.
                    lessonInfo.mPlayDemoUrl = json.optString("playdemourl","");
                    try
                    {

                        // The discount is the formatted total order price minus the formatted
                        // minimum order price; for example, 300 and 200 give 100. Any exception
                        // from the conversion sets 0 instead of dropping the lesson.
                        lessonInfo.mDisCounts = Long.valueOf(lessonInfo.mOrderClassTotalPrice) - Long.valueOf(lessonInfo.mOrderClassMinPrice);
                    }
                    catch (Exception e)
                    {
                        lessonInfo.mDisCounts = 0;
                    }
                    lessonInfos.add(lessonInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        // Shared exit for both the empty-array branch and the catch, so the two cases return the
        // same code.
        return -1;
    }
    /**解析个人课表**/
    public int parseTimeTablesForUser(Context context, JSONArray jsonTimeTableData,ArrayList<TimeTableInfo> timeTableInfos,String mImgPrefix,UserInfo userInfo,String mTodayDate)
    {
        JSONObject json;
        // Builds one row per scheduled lesson for the signed-in user. userInfo supplies the
        // default student name and the avatar shown on every row, and mTodayDate is compared with
        // each start date to flag today's lessons.
        if(jsonTimeTableData.length() > 0 )
        {
            try
            {
                int Len = jsonTimeTableData.length();
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonTimeTableData.getJSONObject(index);
                    TimeTableInfo timeTableInfo = new TimeTableInfo();
                    timeTableInfo.mLessonId = json.optInt("lessonid");
                    timeTableInfo.mClasscatalogId = json.optInt("classcatalogid"); //章节目录id
                    timeTableInfo.mId = json.optInt("id");  // 部分接口用id
                    // Some responses carry the catalog id only as "id". A missing or non-positive
                    // classcatalogid (optInt gives 0 when missing) falls back to it.
                    if(timeTableInfo.mClasscatalogId <= 0)
                    {
                        timeTableInfo.mClasscatalogId = timeTableInfo.mId;
                    }

                    timeTableInfo.mRid = json.optInt("rid");
                    timeTableInfo.mClassId = json.optInt("classid");
                    timeTableInfo.mDemoClass = json.optInt("democlass");
                    timeTableInfo.mTotalNumber = json.optInt("totalnumber");
                    timeTableInfo.mTeacherHelpId = json.optInt("teacherhelpid"); //虚拟场景id
                    timeTableInfo.mStudentHelpId = json.optInt("studenthelpid");
                    timeTableInfo.mTeacherHelp = json.optString("teacherhelp"); //ppt地址
                    timeTableInfo.mStudentHelp = json.optString("studenthelp");
                    // The mobile courseware address keeps teacherhelp up to its last "v/", then
                    // adds "liveroom/cw?v=" and the text after the last "/". For example,
                    // "h/v/abc" gives "h/liveroom/cw?v=abc". The value must contain "v/",
                    // otherwise substring(0, -1) throws outside the JSONException catch.
                    if(timeTableInfo.mTeacherHelp != null && !timeTableInfo.mTeacherHelp.isEmpty())
                    {
                        timeTableInfo.mPptMUrl = timeTableInfo.mTeacherHelp.substring(0,timeTableInfo.mTeacherHelp.lastIndexOf("v/")) + "liveroom/cw?v=" + timeTableInfo.mTeacherHelp.substring(timeTableInfo.mTeacherHelp.lastIndexOf("/") + 1);
                    }
                    timeTableInfo.mPptUrl = timeTableInfo.mTeacherHelp; //ppt 地址
                    // Becomes the text "0" when teacherhelpid is missing, since optInt defaults to
                    // 0.
                    timeTableInfo.mScenesId =String.valueOf(timeTableInfo.mTeacherHelpId);
                    timeTableInfo.mStudentNums = json.optString("studentnums");
                    timeTableInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename"));
                    timeTableInfo.mClassPeriodName = UrlCodec.decode(json.optString("classperiodname"));
                    timeTableInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    timeTableInfo.mClassName = UrlCodec.decode(json.optString("classname"));
                    timeTableInfo.mCatalogName = UrlCodec.decode(json.optString("catalogname"));
                    timeTableInfo.mCatalog_Index = UrlCodec.decode(json.optString("catalog_index"));
                    timeTableInfo.mUserId = json.optString("userid");
                    // A matched nickname wins. The explicit "" default lets the isEmpty check
                    // below fall back to the user's own name.
                    timeTableInfo.mStudentName = UrlCodec.decode(json.optString("studentname","")); //如果有匹配就显示匹配的昵称
                    if(timeTableInfo.mStudentName.isEmpty())
                    {
                        timeTableInfo.mStudentName = userInfo.mName;//默认显示用户自己
                    }
                    // The avatar always comes from the signed-in user rather than from the row,
                    // and is run through UrlCodec.decode before the prefix is added.
                    timeTableInfo.mStudentFaceimg = UrlCodec.decode(userInfo.mAvatarImage);//默认显示用户自己
                    timeTableInfo.mStudentFaceimgPath = mImgPrefix + timeTableInfo.mStudentFaceimg;//默认显示用户自己

                    timeTableInfo.mLessonFaceImg = mImgPrefix + json.optString("lessonfaceimg");
                    timeTableInfo.mPlanStartTime = json.optString("planstarttime");
                    // planstarttime must be at least ten characters long. The first ten become the
                    // date, and the five characters ending three before the end become the time.
                    // For example, a 19-character "yyyy-MM-dd HH:mm:ss" value gives "yyyy-MM-dd"
                    // and "HH:mm". Shorter or missing values make substring throw outside the
                    // JSONException catch.
                    timeTableInfo.mPlanStartDate = timeTableInfo.mPlanStartTime.substring(0,10);
                    timeTableInfo.mPlanStartTime = timeTableInfo.mPlanStartTime.substring(timeTableInfo.mPlanStartTime.length()  - 8,timeTableInfo.mPlanStartTime.length()  - 3);
                    timeTableInfo.mPlanEndTime = json.optString("planendtime");
                    // Same split as the start time: a ten-character date and a five-character time
                    // from a value of the same layout.
                    timeTableInfo.mPlanEndDate = timeTableInfo.mPlanEndTime.substring(0,10);
                    timeTableInfo.mPlanEndTime = timeTableInfo.mPlanEndTime.substring(timeTableInfo.mPlanEndTime.length() - 8,timeTableInfo.mPlanEndTime.length() - 3);
                    timeTableInfo.mStartTime = json.optString("starttime");
                    timeTableInfo.mEndTime = json.optString("endtime");
                    timeTableInfo.mMp3FileName = json.optString("mp3filename","");
                    // A missing statusflag is treated as 0.
                    timeTableInfo.mStatus = json.optInt("statusflag",0);
                    // The replay page address combines the room id, the resolved catalog id and
                    // the decoded catalog index. It relies on the catalog-id fallback above having
                    // already run.
                    timeTableInfo.mPlayUrlPath = "https://edu.eduapp.example/liveroom/review.html?rid="+timeTableInfo.mRid+"&catalogid="+ timeTableInfo.mClasscatalogId+"&catalogindex="+timeTableInfo.mCatalog_Index;
                    timeTableInfo.mTodayDate = mTodayDate;
                    // This is an exact string comparison, so mTodayDate must use the same
                    // ten-character date layout as planstarttime for any row to count as today.
                    timeTableInfo.mIsToday = timeTableInfo.mPlanStartDate.equals(timeTableInfo.mTodayDate); //是否是今天上的课程
                    timeTableInfos.add(timeTableInfo);
                }
                return jsonTimeTableData.length();
            }
            catch (JSONException e)
            {
                // The exception is logged and shown; rows added before the failing element stay in
                // the caller's list.
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
                return -1;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
            return -1;
        }
    }
    /**
     * A schedule variant not tied to the signed-in user: it sets no default student name or
     * avatar, falls back to "catalogid" rather than "id" for the catalog, and splits plan times
     * only when they are present. It also reads the confirmation, edit-count and expiry flags.
     */
    public int parseTimeTables(Context context, JSONArray jsonTimeTableData,ArrayList<TimeTableInfo> timeTableInfos,String mImgPrefix,String mTodayDate)
    {
        JSONObject json;
        if(jsonTimeTableData.length() > 0 )
        {
            try
            {
                int Len = jsonTimeTableData.length();
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonTimeTableData.getJSONObject(index);
                    TimeTableInfo timeTableInfo = new TimeTableInfo();
                    timeTableInfo.mId = json.optInt("id");
                    timeTableInfo.mClasscatalogId = json.optInt("classcatalogid",0); //章节目录id catalogid
                    // A 0 covers both a missing key and an explicit 0. In either case "catalogid"
                    // is tried next, and it also defaults to 0.
                    if(timeTableInfo.mClasscatalogId == 0)
                    {
                        timeTableInfo.mClasscatalogId = json.optInt("catalogid",0); //章节目录id catalogid
                    }
                    timeTableInfo.mRid = json.optInt("rid");
                    timeTableInfo.mLessonId = json.optInt("lessonid");
                    timeTableInfo.mClassId = json.optInt("classid");
                    timeTableInfo.mClassName = UrlCodec.decode(json.optString("classname",""));
                    timeTableInfo.mLessonName = UrlCodec.decode(json.optString("lessonname",""));
                    timeTableInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename",""));
                    timeTableInfo.mLessonFaceImg = mImgPrefix + json.optString("lessonfaceimg","");
                    timeTableInfo.mCatalogName = UrlCodec.decode(json.optString("catalogname"));
                    timeTableInfo.mDemoClass = json.optInt("democlass");
                    timeTableInfo.mCatalog_Index = json.optString("catalog_index");
                    timeTableInfo.mPlanStartTime = json.optString("planstarttime","");
                    // optString returns the text "null" for a JSON null, so both that and "" are
                    // skipped. In that case mPlanStartTime keeps the raw text and mPlanStartDate
                    // is not assigned here.
                    if(!timeTableInfo.mPlanStartTime.equals("null") && !timeTableInfo.mPlanStartTime.isEmpty() )
                    {
                        timeTableInfo.mPlanStartDate = timeTableInfo.mPlanStartTime.substring(0,10);
                        timeTableInfo.mPlanStartTime = timeTableInfo.mPlanStartTime.substring(timeTableInfo.mPlanStartTime.length() - 8,timeTableInfo.mPlanStartTime.length() - 3);
                    }
                    timeTableInfo.mPlanEndTime = json.optString("planendtime","");
                    if(!timeTableInfo.mPlanEndTime.equals("null") && !timeTableInfo.mPlanEndTime.isEmpty())
                    {
                        // Same ten-plus-five character split as the start time, applied only when
                        // an end time is present.
                        timeTableInfo.mPlanEndDate = timeTableInfo.mPlanEndTime.substring(0,10);
                        timeTableInfo.mPlanEndTime = timeTableInfo.mPlanEndTime.substring(timeTableInfo.mPlanEndTime.length() - 8,timeTableInfo.mPlanEndTime.length() - 3);
                    }
                    timeTableInfo.mStudentNums = json.optString("studentnums","");
                    timeTableInfo.mTotalNumber = json.optInt("totalnumber");
                    timeTableInfo.mStudentName = UrlCodec.decode(json.optString("studentname"));
                    timeTableInfo.mStatus = json.optInt("status");  //课程状态
                    timeTableInfo.mIsConfirm = json.optInt("isconfirm");
                    timeTableInfo.mEditNums = json.optInt("editnums");
                    timeTableInfo.mIsExpired = json.optInt("isexpired");
                    timeTableInfo.mUpDateTime = json.optString("updatetime","");
                    timeTableInfo.mTodayDate = mTodayDate;
                    // As in the per-user variant, this is exact string equality against the date
                    // cut from planstarttime.
                    timeTableInfo.mIsToday = timeTableInfo.mPlanStartDate.equals(timeTableInfo.mTodayDate); //是否是今天上的课程

                    timeTableInfo.mTeacherHelpId = json.optInt("teacherhelpid");
                    timeTableInfo.mStudentHelpId = json.optInt("studenthelpid");
                    timeTableInfo.mTeacherHelp = json.optString("teacherhelp");
                    timeTableInfo.mStudentHelp = json.optString("studenthelp");

                    // The "null" text check matches the plan-time guards above. A real value is
                    // still expected to contain "v/" for the substring cut to work.
                    if(!timeTableInfo.mTeacherHelp.equals("null") && timeTableInfo.mTeacherHelp != null && !timeTableInfo.mTeacherHelp.isEmpty())
                    {
                        timeTableInfo.mPptMUrl = timeTableInfo.mTeacherHelp.substring(0,timeTableInfo.mTeacherHelp.lastIndexOf("v/")) + "liveroom/cw?v=" + timeTableInfo.mTeacherHelp.substring(timeTableInfo.mTeacherHelp.lastIndexOf("/") + 1);
                    }
                    timeTableInfo.mPptUrl = timeTableInfo.mTeacherHelp; //ppt 地址
                    timeTableInfo.mScenesId =String.valueOf(timeTableInfo.mTeacherHelpId);
                    timeTableInfos.add(timeTableInfo);


                }
                // On success the count equals the rows appended in this call.
                return jsonTimeTableData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
                return -1;
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
            return -1;
        }
    }

    /**解析课程子章节封面**/
    public int parseLessonCovers(Context context, JSONArray jsonLessonCoverData,ArrayList<LessonCoverInfo> lessonCoverInfos,String mImgPrefix)
    {
        // Every field is kept as a string, including numeric-looking ones such as level and
        // maintype. faceimg is stored both raw and prefixed, while only the prefixed small image
        // is kept.
        if(jsonLessonCoverData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonCoverData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonLessonCoverData.getJSONObject(index);
                    LessonCoverInfo lessonCoverInfo = new LessonCoverInfo();
                    lessonCoverInfo.mId = json.optString("id");
                    lessonCoverInfo.mAddTime = json.optString("addtime");
                    lessonCoverInfo.mDescription = json.optString("description");
                    lessonCoverInfo.mFaceimg = json.optString("faceimg");
                    lessonCoverInfo.mFaceimgPath = mImgPrefix + json.optString("faceimg");
                    lessonCoverInfo.mLevel = json.optString("level");
                    lessonCoverInfo.mLevelName = json.optString("levelname");
                    lessonCoverInfo.mMainType = json.optString("maintype");
                    lessonCoverInfo.mName = json.optString("name");
                    lessonCoverInfo.mSmallFaceimgPath = mImgPrefix + json.optString("smallfaceimg");
                    lessonCoverInfo.mSourceId = json.optString("sourceid");
                    lessonCoverInfo.mSubType = json.optString("subtype");
                    lessonCoverInfos.add(lessonCoverInfo);
                }
                // The -1 below is shared by the empty-array branch and the catch.
                return jsonLessonCoverData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }
    /**解析课程评论**/
    public int parseComments(Context context, JSONArray jsonLessonCommentData,ArrayList<CommentInfo> commentInfos,String mFaceImgPre)
    {
        // Appends one CommentInfo per element; it returns the array length, or -1 on an empty
        // array or error.
        if(jsonLessonCommentData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonCommentData.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonLessonCommentData.getJSONObject(index);
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.mCommentId = json.optInt("commentid");
                    commentInfo.mUserId = json.optString("userid");
                    // Ids are read as ints and turned back into strings, so a missing id becomes
                    // "0" rather than an empty string.
                    commentInfo.mLessonId = String.valueOf(json.optInt("lessonid"));
                    commentInfo.mClassId =String.valueOf(json.optInt("classid"));
                    commentInfo.mRid = String.valueOf(json.optInt("rid"));
                    // A comment without a usable score is shown as 5.
                    commentInfo.mScore = (float)json.optDouble("score",5);
                    // Image names are prefixed without going through UrlCodec, unlike
                    // parseLessonComments.
                    commentInfo.mFaceImg = mFaceImgPre + json.optString("faceimg");
                    commentInfo.mSmallFaceImg = mFaceImgPre + json.optString("smallfaceimg");
                    commentInfo.mReplyNums = json.optInt("replynums");
                    commentInfo.mNickName = UrlCodec.decode(json.optString("nickname"));
                    commentInfo.mParentId = json.optInt("parentid");
                    commentInfo.mParentNickName = UrlCodec.decode(json.optString("parentnickname"));
                    commentInfo.mContent = UrlCodec.decode(json.optString("content"));
                    commentInfo.mAddTime = json.optString("addtime");
                    commentInfos.add(commentInfo);
                }
                return jsonLessonCommentData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析课件**/
    public int parseCoursewares(Context context, JSONArray jsonCourseWareData,ArrayList<WareInfo> wareInfos,String mImgPrefix,String path,String mpath)
    {
        // Parses courseware items and also saves each one to the local database as it goes. It
        // returns the array length, or -1 on an empty array or JSONException.
        if(jsonCourseWareData.length() > 0 )
        {
            try
            {
                JSONObject jsonCourseWareInfo;
                int Len = jsonCourseWareData.length();
                for(int index = 0 ; index < Len ; index ++)
                {
                    jsonCourseWareInfo = jsonCourseWareData.getJSONObject(index);
                    WareInfo wareInfo = new WareInfo();
                    wareInfo.warecode = UrlCodec.decode(jsonCourseWareInfo.optString("code"));
                    wareInfo.warename = UrlCodec.decode(jsonCourseWareInfo.optString("coursewarename"));
                    wareInfo.uid = jsonCourseWareInfo.optString("userid");
                    // The scene id is preferred. A missing or zero sceneid falls back to
                    // coursewareid, and the id stays 0 only when both are absent.
                    wareInfo.wareid = jsonCourseWareInfo.optInt("sceneid");  //sceneId
                    if(wareInfo.wareid == 0)
                    {
                        wareInfo.wareid = jsonCourseWareInfo.optInt("coursewareid");  //sceneId
                    }
                    wareInfo.rid = jsonCourseWareInfo.optInt("rid");
                    // The cover path is set only for a non-empty faceimg, so items without one
                    // keep the bean's initial coverimgpath instead of a bare prefix.
                    if(!jsonCourseWareInfo.optString("faceimg").equals(""))
                    {
                        wareInfo.coverimgpath = mImgPrefix + jsonCourseWareInfo.optString("faceimg");
                    }
                    wareInfo.warediscription = jsonCourseWareInfo.optString("introduce");
                    wareInfo.sortnum = jsonCourseWareInfo.optInt("sortnum");
                    wareInfo.createtime = jsonCourseWareInfo.optString("createtime_time");
                    wareInfo.status = jsonCourseWareInfo.optInt("status");
                    wareInfo.imgprefix = mImgPrefix;
                    wareInfo.path = path;
                    wareInfo.mpath = mpath;

                    // The preview address is mpath, then "v=", then the decoded ware code; for
                    // example, "p?" gives "p?v=c1". mpath must therefore already end with whatever
                    // separator the address needs.
                    wareInfo.mPreViewPath = mpath + "v=" +wareInfo.warecode;
                    wareInfos.add(wareInfo);
                    // Each ware is written to the database right after parsing. If a later element
                    // throws, the earlier items are already stored even though the method returns
                    // -1.
                    WareDao.getInstance(context).saveWare(wareInfo);
                }
                return  jsonCourseWareData.length();
            }
            catch (JSONException e)
            {
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonCourseWareData data is empty");
        }
        return -1;
    }

    /**解析课程学生评论**/
    public int parseLessonComments(Context context, JSONArray jsonLessonCommentArray,ArrayList<LessonCommentInfo> lessonComentInfos,String mFaceImgPre)
    {
        // Appends one LessonCommentInfo per element. It differs from parseComments in score type,
        // image decoding and time trimming.
        if(jsonLessonCommentArray.length() > 0 )
        {
            try
            {
                int Len = jsonLessonCommentArray.length();
                JSONObject json;
                for(int index = 0; index < Len; index ++)
                {
                    json = jsonLessonCommentArray.getJSONObject(index);
                    LessonCommentInfo lessonCommentInfo = new LessonCommentInfo();
                    lessonCommentInfo.mUserId = json.optString("userid");
                    lessonCommentInfo.mFaceImgPre = mFaceImgPre;
                    lessonCommentInfo.mLessonId = json.optInt("lessonid");
                    lessonCommentInfo.mCommentId = json.optInt("commentid");
                    lessonCommentInfo.mParentId = json.optInt("parentid");
                    lessonCommentInfo.mReplayNums = json.optInt("replynums");
                    // The score is read as an int here; a fractional 4.5 is truncated to 4,
                    // whereas parseComments keeps it as a float.
                    lessonCommentInfo.mScore = json.optInt("score");
                    // The image name goes through UrlCodec.decode before the stored prefix is
                    // added.
                    lessonCommentInfo.mFaceImg = lessonCommentInfo.mFaceImgPre + UrlCodec.decode(json.optString("faceimg"));
                    lessonCommentInfo.mSmallFaceImg = lessonCommentInfo.mFaceImgPre + UrlCodec.decode(json.optString("smallfaceimg"));
                    lessonCommentInfo.mContent = UrlCodec.decode(json.optString("content"));
                    lessonCommentInfo.mNickName = UrlCodec.decode(json.optString("nickname"));
                    lessonCommentInfo.mParentNickName = UrlCodec.decode(json.optString("parentnickname"));
                    // Keeps only the first five characters of addtime. A value shorter than five
                    // characters throws StringIndexOutOfBoundsException, which escapes the
                    // JSONException catch.
                    lessonCommentInfo.mAddTime = json.optString("addtime").substring(0,5);
                    lessonComentInfos.add(lessonCommentInfo);
                }
                return jsonLessonCommentArray.length();
            } catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }


    /**把课程介绍Json数据解析成List**/
    public int parseIntroduces(Context context, String introduceJsonData,ArrayList<IntroduceInfo> introduceInfos,String mImgPrefix)
    {
        // The list is cleared before parsing, so after any failure it is empty or partly filled,
        // and never holds entries from a previous call.
        introduceInfos.clear();
        try
        {
            // The whole string must be a JSON array. Anything else throws here, and the outer
            // catch silently returns 0.
            JSONArray jsonIntroduces = new JSONArray(introduceJsonData);
            if(jsonIntroduces.length() > 0 )
            {
                try
                {
                    JSONObject json;
                    int Len = jsonIntroduces.length();
                    for(int index = 0; index < Len; index ++)
                    {
                        json = jsonIntroduces.getJSONObject(index);
                        IntroduceInfo introduceInfo = new IntroduceInfo();
                        // An element is either an image (it needs image, width and height) or text
                        // (it needs text). A missing required key throws, shows a toast and stops
                        // the loop, keeping the items parsed so far.
                        introduceInfo.mIsImage = json.optBoolean("isImage");
                        if(introduceInfo.mIsImage)
                        {
                            introduceInfo.mImageMd5Path = json.getString("image");
                            introduceInfo.mImgWidth = json.getInt("width");
                            introduceInfo.mImgHeight = json.getInt("height");
                            introduceInfo.mImgPrefix = mImgPrefix;
                            // The full image URL is the caller's prefix followed by the raw image
                            // name, with no decoding.
                            introduceInfo.mImagePath = introduceInfo.mImgPrefix + introduceInfo.mImageMd5Path;
                        }
                        else
                        {
                            introduceInfo.mContent = json.getString("text");
                        }
                        introduceInfos.add(introduceInfo);
                    }

                }
                catch (Exception e)
                {
                    StoreUtils.showToast(context,e.toString());
                    Log.d("www.eduapp.example","Util.getIntroduceInfos() " + e.toString());
                }
            }
            // Returns the array length even when the inner loop stopped early, so the count can
            // exceed the number of items added.
            return jsonIntroduces.length();
        }
        catch (Exception e)
        {

        }
        return 0;
    }

    /**解析课程优惠券列表**/
    public int parseCoupons(Context context, JSONArray jsonYouHuiDate,ArrayList<CouponInfo> couponInfos,int mIsMine)
    {
        // The whole body is inside a try that returns 0 on any exception, such as a null array. An
        // empty array also returns 0, through its length.
        try
        {
            if(jsonYouHuiDate.length() > 0 )
            {
                try
                {
                    // With mIsMine 1, a blank CouponInfo is placed ahead of the real coupons, but
                    // only when the array has items. The return value still counts only the array
                    // elements.
                    if(mIsMine == 1)
                    {
                        CouponInfo couponInfo = new CouponInfo();
                        couponInfos.add(couponInfo);
                    }

                    JSONObject json;
                    int Len = jsonYouHuiDate.length();
                    for(int index = 0; index < Len; index ++)
                    {
                        json = jsonYouHuiDate.getJSONObject(index);
                        CouponInfo couponInfo = new CouponInfo();
                        couponInfo.mLessonId = json.optInt("lessonid");
                        couponInfo.mClassId = json.optInt("classid");
                        couponInfo.mDeadline = json.optString("deadline");
                        // Coupon text fields are copied without UrlCodec.decode, unlike the
                        // matching fields in the class and order parsers.
                        couponInfo.mClassModeName = json.optString("classmodename");
                        couponInfo.mClassName = json.optString("classname");
                        couponInfo.mLessonName = json.optString("lessonname");
                        // Read with optInt, so a fractional discount such as 9.5 becomes 9.
                        couponInfo.mDiscountMoney = json.optInt("discountmoney");
                        // "code" is preferred; when it is absent or empty, "discountcodeid" is
                        // used, and both default to "".
                        couponInfo.mDiscountCodeId =  json.optString("code","");
                        if(couponInfo.mDiscountCodeId.isEmpty())
                        {
                            couponInfo.mDiscountCodeId =  json.optString("discountcodeid","");
                        }
                        couponInfo.mUserOwnNumber = json.optInt("userownnumber");
                        couponInfo.mUsedNumber = json.optInt("usednumber");
                        couponInfo.mTotalNumber = json.optInt("totalnumber");
                        couponInfo.mAddTime = json.optString("addtime");
                        couponInfos.add(couponInfo);
                    }

                }
                catch (Exception e)
                {
                    // On a failure the coupons added so far stay in the list, and the array length
                    // is still returned below.
                    StoreUtils.showToast(context,e.toString());
                    Log.d("www.eduapp.example","Util.getIntroduceInfos() " + e.toString());
                }
            }
            return jsonYouHuiDate.length();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**解析教师列表**/
    public int parseTeachers(Context context,JSONArray jsonLessonData,ArrayList<TeacherInfo> teacherInfos,String mImgPre,int introduceFlag)
    {
        // Appends one TeacherInfo per element, optionally expanding each introduce text. It
        // returns the array length, or -1 on an empty array or JSONException.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    TeacherInfo teacherInfo = new TeacherInfo();
                    teacherInfo.mImgPre = mImgPre;
                    teacherInfo.mRid = json.optInt("rid");
                    teacherInfo.mUserId = json.optString("userid");
                    teacherInfo.mTypeName = json.optString("typename");
                    teacherInfo.mTeacherName = UrlCodec.decode(json.optString("teachername"));
                    teacherInfo.mSex = UrlCodec.decode(json.optString("sex"));
                    teacherInfo.mShortIntroduce = UrlCodec.decode(json.optString("short_introduce"));
                    teacherInfo.mIntroduce =  UrlCodec.decode(json.optString("introduce"));
                    // Both face images get the same prefix, which is also stored as mImgPre for
                    // later use.
                    teacherInfo.mFaceimg = mImgPre + json.optString("faceimg");
                    teacherInfo.mSamllFaceimg = mImgPre + json.optString("smallfaceimg");
                    teacherInfo.mMainType = json.optInt("maintype");
                    teacherInfo.mSubtype = json.optInt("subtype");
                    teacherInfo.mScore = json.optInt("score");
                    teacherInfo.mViewCounts = json.optInt("viewcounts");
                    teacherInfo.mAttendancerate = json.optInt("attendancerate");
                    // These optional profile fields default to "" before decoding, so a teacher
                    // with missing details still gets empty strings.
                    teacherInfo.mArea = UrlCodec.decode(json.optString("area",""));
                    teacherInfo.mTeacherRealName = UrlCodec.decode(json.optString("realname",""));
                    teacherInfo.mWeChat = json.optString("wxaccount","");
                    teacherInfo.mGraduateSchool = UrlCodec.decode(json.optString("graduateschool",""));
                    teacherInfo.mCertificate = UrlCodec.decode(json.optString("certificate",""));
                    teacherInfo.mLabel = UrlCodec.decode(json.optString("label",""));
                    teacherInfo.mEducation = UrlCodec.decode(json.optString("education",""));
                    teacherInfo.mTeacherAge = json.optString("teacherage","");
                    teacherInfo.mLessonList = UrlCodec.decode(json.optString("lessonlist",""));
                    teacherInfo.mUndergraduateGraduateSchool = UrlCodec.decode(json.optString("undergraduateschool",""));
                    // Errors while expanding introduce are ignored so that a bad description
                    // doesn't drop the teacher. parseIntroduces already catches its own errors, so
                    // this try is an extra layer.
                    if(introduceFlag == 1)
                    {
                        try
                        {
                            parseIntroduces(context,teacherInfo.mIntroduce,teacherInfo.mIntroduceInfos,mImgPre);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    teacherInfos.add(teacherInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析教师列表**/
    public int parseTeacherList(Context context,JSONArray jsonLessonData,ArrayList<TeacherInfo> teacherInfos,String mImgPre,int introduceFlag)
    {
        // Reads a different response shape from parseTeachers: the user id comes from "id", the
        // name from "uname" without decoding, and one headimg fills both the large and small face
        // images.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    TeacherInfo teacherInfo = new TeacherInfo();
                    teacherInfo.mImgPre = mImgPre;
                    teacherInfo.mUserId = json.optString("id");
                    teacherInfo.mTeacherName = json.optString("uname");
                    teacherInfo.mSex = json.optString("sex");
                    teacherInfo.mFaceimg = mImgPre + json.optString("headimg");
                    teacherInfo.mSamllFaceimg = mImgPre + json.optString("headimg");
                    teacherInfo.mPhone = json.optString("phone");

                    teacherInfos.add(teacherInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }


    /**解析老师个人信息**/
    public int parseTeacherUser(Context context, JSONObject jsonLessonData,TeacherInfo teacherInfo,int introduceFlag)
    {


        // Reads a single profile object rather than an array, so there is no empty check and the
        // method always returns 1.
        teacherInfo.mRid = jsonLessonData.optInt("bindrid");
        // The image prefix comes from the response's own headimgpath rather than from a parameter,
        // and it is stored on the teacher before the face path is built from it.
        teacherInfo.mImgPre = jsonLessonData.optString("headimgpath");
        teacherInfo.mUserId = jsonLessonData.optString("userid");
        teacherInfo.mTeacherName = UrlCodec.decode(jsonLessonData.optString("uname"));
        teacherInfo.mSex = jsonLessonData.optString("sex");
        teacherInfo.mIdentity = jsonLessonData.optInt("identity");
        teacherInfo.mFaceimg = teacherInfo.mImgPre + jsonLessonData.optString("headimg");
        teacherInfo.mCSPhone = jsonLessonData.optString("cs_phone");
        teacherInfo.mCSWeChat = jsonLessonData.optString("cs_wx");
        teacherInfo.mPhone = jsonLessonData.optString("phone");
        teacherInfo.mWeChat = jsonLessonData.optString("wx");

        // The profile has a single head image, so the small face image reuses the full one.
        teacherInfo.mSamllFaceimg = teacherInfo.mFaceimg;

        return 1;

    }

    /**解析教师证书类型**/
    public int parseCertificateTypes(Context context,JSONArray jsonLessonData,ArrayList<CertificateTypeInfo> certificateTypeInfos,String mImagePre)
    {
        // An empty array returns 1 with no message, which is the same code a one-item list
        // produces, so callers can't tell the two apart by the return value.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();

                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json;
                    json = jsonLessonData.getJSONObject(index);
                    CertificateTypeInfo certificateTypeInfo = new CertificateTypeInfo();
                    certificateTypeInfo.mImagePre = mImagePre;
                    certificateTypeInfo.mName = json.optString("name");
                    certificateTypeInfo.mId = json.optString("id");
                    certificateTypeInfos.add(certificateTypeInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            return  1;
        }
        return -1;
    }

    /**标签**/
    public int parseLabelTypes(Context context,JSONArray jsonLessonData,ArrayList<LabelTypeInfo> labelTypeInfos,String mImagePre)
    {
        // Builds two levels: each label type gets its own LabelInfo list from a nested "list"
        // array. An empty top-level array returns 1 without a message, as parseCertificateTypes
        // does.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();

                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json;
                    json = jsonLessonData.getJSONObject(index);
                    LabelTypeInfo typeInfo = new LabelTypeInfo();
                    typeInfo.mName = UrlCodec.decode(json.optString("name"));
                    typeInfo.mId = json.optString("id");
                    // optJSONArray returns null when "list" is absent or not an array, so every
                    // type element is expected to carry one. The type name is decoded, but the
                    // label names inside the list are not.
                    JSONArray array = json.optJSONArray("list");
                    for(int i = 0 ; i < array.length() ; i ++)
                    {
                        JSONObject jo = array.getJSONObject(i);
                        LabelInfo labelInfo = new LabelInfo();
                        labelInfo.mName = jo.optString("name");
                        labelInfo.mId = jo.optString("id");
                        typeInfo.mLabelInfos.add(labelInfo);
                    }
                    labelTypeInfos.add(typeInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            return  1;
        }
        return -1;
    }

    /**解析管理员列表**/
    public int parseManagers(Context context,JSONArray jsonLessonData,ArrayList<ManagerInfo> managerInfos,String mImgPre)
    {
        // Appends one ManagerInfo per element. Role flags are copied as ints and nothing here
        // branches on them.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    ManagerInfo managerInfo = new ManagerInfo();
                    managerInfo.mUserId = json.optString("userid");
                    managerInfo.mFaceimg = mImgPre + json.optString("headimg");
                    managerInfo.mManagerName = UrlCodec.decode(json.optString("name"));
                    managerInfo.mIsCreate = json.optInt("iscreator");
                    managerInfo.mIsManager = json.optInt("ismanager");
                    managerInfo.mIsTeacher = json.optInt("isteacher");
                    managerInfos.add(managerInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析课程列表**/
    public int parseClasses(Context context, JSONArray jsonLessonData,ArrayList<ClassInfo> classInfos, TeacherInfo teacherInfo,String mImgPre,int introduceFlag)
    {
        // Appends one ClassInfo per element, optionally expanding introduce text, then lets
        // StoreUtils build the date data for each class.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    ClassInfo classInfo = new ClassInfo();
                    // When a TeacherInfo is given, the same object is attached to every class, so
                    // changing it through one class shows in all of them.
                    if(teacherInfo != null)
                        classInfo.mTeacherInfo = teacherInfo;
                    classInfo.mImgPre = mImgPre;
                    classInfo.mClassId = json.optInt("id");

                    // Some responses use "classid" instead of "id". A 0 from the first read,
                    // whether missing or explicit, triggers the fallback.
                    if(classInfo.mClassId == 0)
                    {
                        classInfo.mClassId = json.optInt("classid");
                    }
                    classInfo.mRid = json.optInt("rid");
                    classInfo.mLessonId = json.optInt("lessonid");
                    classInfo.mClassName =  UrlCodec.decode(json.optString("classname"));
                    classInfo.mClassMode = json.optInt("classmode");
                    classInfo.mIntroduce = UrlCodec.decode(json.optString("introduce"));
                    if(introduceFlag == 1)
                    {
                        parseIntroduces(context,classInfo.mIntroduce,classInfo.mIntroduceInfos,mImgPre);
                    }

                    classInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename"));
                    classInfo.mClassPeriodName = UrlCodec.decode(json.optString("classperiodname")); //开班日期
                    // The start date is cut to its first ten characters only when the raw value is
                    // longer than eight; otherwise mStartDate is not assigned here.
                    if(json.optString("startdate").length() > 8)
                    {
                        classInfo.mStartDate =  json.optString("startdate").substring(0,10);
                    }
                    classInfo.mEndDate =  json.optString("enddate");
                    // Times longer than five characters are cut to five, for example "09:30:00"
                    // becomes "09:30". Shorter or missing times leave the field unassigned.
                    if(json.optString("starttime").length() > 5)
                        classInfo.mStartTime = json.optString("starttime").substring(0,5);
                    if(json.optString("endtime").length() > 5)
                        classInfo.mEndTime = json.optString("endtime").substring(0,5);
                    classInfo.mDemoClass = json.optInt("democlass");
                    classInfo.mEnrollNums = json.optInt("enrollnums");
                    classInfo.mClassPeriodId  = json.optInt("classperiod");
                    classInfo.mUnitPrice = StoreUtils.formatNumber(json.optDouble("unitprice"));
                    classInfo.mTotalPrice = StoreUtils.formatNumber(json.optDouble("totalprice"));
                    classInfo.mActualPrice = StoreUtils.formatNumber(json.optDouble("actualprice"));
                    classInfo.mDiscount = json.optString("discount");
                    classInfo.mTotalNumber = json.optInt("totalnumber");
                    classInfo.mIsPublish = json.optInt("ispublish");
                    classInfo.mClassCycle = json.optString("classcycle");
                    classInfo.mClassHour = json.optInt("classhour");
                    classInfo.out_trade_no = json.optString("out_trade_no");
                    classInfo.mUserId = json.optString("userid");
                    classInfo.mUserName = UrlCodec.decode(json.optString("username"));
                    classInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    classInfo.mTypeName = UrlCodec.decode(json.optString("typename"));
                    classInfo.mRoomName = UrlCodec.decode(json.optString("roomname"));
                    classInfo.mPhone = json.optString("phone");
                    classInfo.mUserId = json.optString("userid");
                    classInfo.mRoomFaceimg = mImgPre + json.optString("roomfaceimg");
                    classInfo.mLessonFaceImg = mImgPre +json.optString("lessonfaceimg");
                    // Read with optLong, so a fractional payment such as 99.9 is stored as 99.
                    classInfo.mPayoney = json.optLong("paymoney");
                    classInfo.mAddTime = json.optString("addtime");

                    // democlass 0 goes to StoreUtils.buildEnrollDates, and any other value goes to
                    // buildClassDates. Both calls come after every field is copied, so whatever
                    // they read from classInfo is already set.
                    if(classInfo.mDemoClass == 0)
                    {
                        StoreUtils.buildEnrollDates(classInfo);
                    }
                    else
                    {
                        StoreUtils.buildClassDates(classInfo);
                    }
                    classInfos.add(classInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析作业班级**/
    public int parseWorkClasses(Context context, JSONArray jsonLessonData,ArrayList<WorkClassInfo> classInfos,String mImgPre)
    {
        // Appends one WorkClassInfo per element, including its teacher and the students listed
        // inside it. It returns the array length, or -1 on an empty array or JSONException.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    WorkClassInfo classInfo = new WorkClassInfo();
                    classInfo.mImgPre = mImgPre;
                    classInfo.mClassId = json.optInt("classid");
                    classInfo.mRid = json.optInt("rid");
                    classInfo.mLessonId = json.optInt("lessonid");
                    classInfo.mClassName =  UrlCodec.decode(json.optString("classname"));
                    classInfo.mClassMode = json.optInt("classmode");
                    classInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename"));
                    classInfo.mClassHour = json.optInt("classhour");
                    classInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    classInfo.mLessonFaceImg = mImgPre + json.optString("faceimg");
                    classInfo.mPersonalType = json.optInt("personaltype");
                    // The teacher id and name are written into the nested mTeacherInfo of the new
                    // bean, so that object must already exist when WorkClassInfo is constructed.
                    classInfo.mTeacherInfo.mUserId = json.optString("userid");

                    classInfo.mTeacherInfo.mTeacherName = json.optString("username");

                    // The studentname key holds an array of objects with username and userid. A
                    // missing or empty array just leaves mStudentInfos empty.
                    JSONArray jsonArray = json.optJSONArray("studentname");
                    if(jsonArray !=  null && jsonArray.length() > 0)
                    {
                        for(int studentIndex = 0; studentIndex < jsonArray.length(); studentIndex ++)
                        {
                            JSONObject data =  jsonArray.getJSONObject(studentIndex);
                            StudentInfo studentInfo = new StudentInfo();
                            studentInfo.mUserName = UrlCodec.decode(data.optString("username"));
                            studentInfo.mUserId = data.optString("userid");
                            classInfo.mStudentInfos.add(studentInfo);
                        }
                    }

                    classInfos.add(classInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }
    /**解析课程订单**/
    public int parseOrders(Context context, JSONArray jsonLessonData,ArrayList<OrderInfo> orderInfos,String mImgPre,int introduceFlag)
    {
        // Appends one OrderInfo per element, optionally expanding its introduce text. It returns
        // the array length, or -1 on an empty array or JSONException.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.mImgPre = mImgPre;
                    orderInfo.mClassId = json.optInt("classid");
                    orderInfo.mRid = json.optInt("rid");
                    orderInfo.mLessonId = json.optInt("lessonid");
                    orderInfo.mClassName =  UrlCodec.decode(json.optString("classname"));
                    orderInfo.mClassMode = json.optInt("classmode");
                    orderInfo.mIntroduce = UrlCodec.decode(json.optString("introduce"));
                    if(introduceFlag == 1)
                    {
                        parseIntroduces(context,orderInfo.mIntroduce,orderInfo.mIntroduceInfos,mImgPre);
                    }
                    orderInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename",""));
                    orderInfo.mClassPeriodName = UrlCodec.decode(json.optString("classperiodname","")); //开班日期
                    // Start date, start time and end time are cut to 10, 5 and 5 characters
                    // without a length check, so each must be at least that long. A shorter value
                    // throws StringIndexOutOfBoundsException outside the JSONException catch.
                    orderInfo.mStartDate =  json.optString("startdate").substring(0,10);
                    orderInfo.mEndDate =  json.optString("enddate");
                    orderInfo.mStartTime = json.optString("starttime").substring(0,5);
                    orderInfo.mEndTime = json.optString("endtime").substring(0,5);
                    orderInfo.mDemoClass = json.optInt("democlass");
                    orderInfo.mEnrollNums = json.optInt("enrollnums");
                    // An explicit 0 default, so a missing period and an explicit 0 look the same
                    // to callers.
                    orderInfo.mClassPeriodId  = json.optInt("classperiod",0);
                    orderInfo.mUnitPrice = StoreUtils.formatNumber(json.optDouble("unitprice"));
                    orderInfo.mTotalPrice = StoreUtils.formatNumber(json.optDouble("totalprice"));
                    orderInfo.mActualPrice = StoreUtils.formatNumber(json.optDouble("actualprice"));
                    orderInfo.mDiscount = json.optString("discount");
                    orderInfo.mTotalNumber = json.optInt("totalnumber");
                    orderInfo.mIsPublish = json.optInt("ispublish");
                    orderInfo.out_trade_no = json.optString("out_trade_no");
                    orderInfo.mUserId = json.optString("userid");
                    orderInfo.mUserName = UrlCodec.decode(json.optString("username"));
                    orderInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    orderInfo.mTypeName = UrlCodec.decode(json.optString("typename"));
                    orderInfo.mRoomName = UrlCodec.decode(json.optString("roomname"));
                    orderInfo.mPhone = json.optString("phone");
                    orderInfo.mUserId = json.optString("userid");
                    orderInfo.mRoomFaceimg = mImgPre + json.optString("roomfaceimg");
                    orderInfo.mLessonFaceImg = mImgPre +json.optString("lessonfaceimg");
                    // paymoney is read as a double, so 99.9 reaches formatting with its fraction.
                    orderInfo.mPayMoney = StoreUtils.formatTwoDecimals(json.optDouble("paymoney"));
                    orderInfo.mAddTime = json.optString("addtime");
                    orderInfos.add(orderInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析试听课程申请记录**/
    public int parseAuditionClassApplies(Context context, JSONArray jsonLessonData,ArrayList<AuditionClassApplyInfo> classInfos,String mImgPre)
    {
        // Appends one AuditionClassApplyInfo per trial-class request, with the same fixed-length
        // date and time cuts as parseOrders.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    AuditionClassApplyInfo classInfo = new AuditionClassApplyInfo();
                    classInfo.mImgPre = mImgPre;
                    classInfo.mClassId = json.optInt("classid");
                    classInfo.mRid = json.optInt("rid");
                    classInfo.mLessonId = json.optInt("lessonid");
                    classInfo.mClassName =  UrlCodec.decode(json.optString("classname"));
                    classInfo.mClassMode = json.optInt("classmode");
                    classInfo.mClassModeName = UrlCodec.decode(json.optString("classmodename",""));
                    classInfo.mClassPeriodName = UrlCodec.decode(json.optString("classperiodname","")); //开班日期
                    classInfo.mStartDate =  json.optString("startdate").substring(0,10);
                    classInfo.mEndDate =  json.optString("enddate");
                    classInfo.mStartTime = json.optString("starttime").substring(0,5);
                    classInfo.mEndTime = json.optString("endtime").substring(0,5);
                    classInfo.mDemoClass = json.optInt("democlass");
                    classInfo.mClassPeriodId  = json.optInt("classperiod",0);
                    classInfo.mTotalPrice = StoreUtils.formatNumber(json.optDouble("totalprice"));
                    classInfo.mTotalNumber = json.optInt("totalnumber");
                    classInfo.out_trade_no = json.optString("out_trade_no");
                    classInfo.mUserId = json.optString("userid");
                    classInfo.mUserName = UrlCodec.decode(json.optString("username"));
                    classInfo.mLessonName = UrlCodec.decode(json.optString("lessonname"));
                    classInfo.mTypeName = UrlCodec.decode(json.optString("typename"));
                    classInfo.mRoomName = UrlCodec.decode(json.optString("roomname"));
                    classInfo.mPhone = json.optString("phone");
                    classInfo.mUserId = json.optString("userid");
                    classInfo.mLessonFaceImg = mImgPre +json.optString("lessonfaceimg");
                    classInfo.mPayMoney = StoreUtils.formatTwoDecimals(json.optDouble("paymoney"));
                    classInfo.mAddTime = json.optString("addtime");
                    // isconfirm goes through Integer.valueOf on its string form, so a missing key
                    // ("") or non-integer text throws NumberFormatException, which is not caught
                    // here.
                    classInfo.mIsConfirm = Integer.valueOf(json.optString("isconfirm"));
                    classInfo.mCatalog_Index = json.optString("catalog_index");
                    classInfos.add(classInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }
    /**解析课时数**/
    public int parseClassHour(Context context, JSONArray jsonLessonData,ClassHourInfo classHourInfo)
    {
        // Fills a single ClassHourInfo, and each element overwrites the same fields. With three
        // elements, the last one's values remain while 3 is returned.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    classHourInfo.mId = json.optInt("id");
                    classHourInfo.mClassId = json.optInt("classid");
                    classHourInfo.mPersonalType = json.optInt("personaltype");
                    classHourInfo.mClassNums = json.optInt("classnums");
                    classHourInfo.mUserName = UrlCodec.decode(json.optString("username"));
                    classHourInfo.mClassName = UrlCodec.decode(json.optString("classname"));
                    classHourInfo.mClassHour = json.optInt("classhour");
                    classHourInfo.mFinishedClassHour = json.optInt("finishedclasshour");
                    classHourInfo.mUpdateTime = json.optString("updatetime");
                    classHourInfo.mClassCycle = json.optString("classcycle");
                    classHourInfo.mClassIndex = json.optInt("classindex");
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }
    /**解析作业**/
    public int parseWorks(Context context, JSONArray jsonLessonData,ArrayList<WorkInfo> workInfos,String mPathPre)
    {
        // Appends one WorkInfo per assignment. The question items stay as JSON text until
        // parseWorkQuestion expands them.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    WorkInfo workInfo = new WorkInfo();
                    workInfo.mId = json.optInt("id");
                    workInfo.mRid = json.optInt("rid");
                    workInfo.mWorkTitle = UrlCodec.decode(json.optString("title"));
                    workInfo.mClassId = json.optInt("classid");
                    workInfo.mLessonId = json.optInt("lessonid");
                    workInfo.mClassMode = json.optInt("classmode");
                    workInfo.mMainType = json.optInt("maintype");
                    workInfo.mSubType = json.optInt("subtype");
                    workInfo.mThirdType = json.optInt("thirdtype");
                    workInfo.mLevel = json.optInt("level");
                    workInfo.mWorkLevel = json.optInt("worklevel");
                    workInfo.mAnswerNum = json.optInt("answernum");
                    workInfo.mReViewNum = json.optInt("reviewnum");
                    workInfo.mTeacher_UserId = json.optString("teacherid");
                    workInfo.mTeacherName = UrlCodec.decode(json.optString("teachername"));
                    workInfo.mProgressName = UrlCodec.decode(json.optString("progressname"));
                    workInfo.mProgress = json.optInt("progress");
                    workInfo.mIsOpen = json.optInt("isopen");
                    workInfo.mIsLock = json.optInt("islock");
                    workInfo.mAddTime = json.optString("addtime");
                    workInfo.mUpdateTime = json.optString("updatetime");
                    // The resource prefix and the decoded question JSON are kept on the WorkInfo,
                    // so parseWorkQuestion can expand the items later without the original
                    // response.
                    workInfo.mPathPre = mPathPre;
                    workInfo.mWork_Question = UrlCodec.decode(json.optString("question"));
                    workInfos.add(workInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }

    /**解析作业题目**/
    public int parseWorkQuestion(Context context, WorkInfo workInfo)
    {
        // Expands the stored question JSON into mList_Question, using the work's id as the source
        // id that picks the local document folder. It returns 0 for a null WorkInfo and after
        // parsing, and -1 only when the call itself throws, for example when the stored question
        // text is null.
        int Len = 0;
        if(workInfo == null)
            return Len;
        try
        {
            parseWorkItems(context,workInfo.mWork_Question,workInfo.mList_Question,workInfo.mPathPre,workInfo.mId);
            return  Len;
        }
        catch (Exception e)
        {
            Log.d("www.eduapp.example",e.toString());
            StoreUtils.showLoadingDialog(context,e.toString());
        }
        return -1;
    }
    /**作业提交内容**/
    public int parseWorkContents(Context context, JSONArray jsonLessonData,ArrayList<WorkContentInfo> workContentInfos,String mPathPre,int sourceId)
    {
        // Appends one WorkContentInfo per submission and expands its reply items immediately,
        // using the caller's sourceId for any document downloads.
        if(jsonLessonData.length() > 0 )
        {
            try
            {
                int Len = jsonLessonData.length();
                for(int index = 0; index < Len; index ++)
                {
                    JSONObject json = jsonLessonData.getJSONObject(index);
                    WorkContentInfo workContentInfo = new WorkContentInfo();
                    workContentInfo.mId = json.optInt("id");
                    workContentInfo.mClassId = json.optInt("classid");
                    workContentInfo.mHomeWorkId = json.optInt("homeworkid");
                    workContentInfo.mUserId = json.optString("userid");
                    workContentInfo.mUserName = UrlCodec.decode(json.optString("username"));
                    workContentInfo.mReply = UrlCodec.decode(json.optString("reply"));
                    // parseWorkItems catches its own errors, so a malformed reply leaves
                    // mList_RePly empty or partial without failing the submission.
                    parseWorkItems(context,workContentInfo.mReply,workContentInfo.mList_RePly,mPathPre,sourceId);
                    workContentInfo.mIsAnswer = json.optInt("isanswer");
                    workContentInfo.mIsReView  = json.optInt("isreview");
                    workContentInfo.mPoint = json.optInt("point");
                    workContentInfo.mUpdateTime = json.optString("updatetime");
                    workContentInfo.mAddTime = json.optString("addtime");
                    workContentInfos.add(workContentInfo);
                }
                return jsonLessonData.length();
            }
            catch (JSONException e)
            {
                Log.d("www.eduapp.example",e.toString());
                StoreUtils.showLoadingDialog(context,e.toString());
            }
        }
        else
        {
            StoreUtils.showLoadingDialog(context,"jsonLessonData data is empty");
        }
        return -1;
    }
    /**解析作业Item**/
    public void parseWorkItems(Context context, String itemJson,ArrayList<WorkItemInfo> workItemInfos,String mResousePrePath,int sourceId)
    {
        // The list is cleared first, and an empty string ends parsing there with the list empty.
        workItemInfos.clear();
        if(itemJson.isEmpty())
            return;
        try
        {
            // The text must be a JSON array. Any exception below, including a non-object element
            // for which optJSONObject gives null, stops the loop; it is logged and shown, and the
            // items already added are kept.
            JSONArray jsonIntroduces = new JSONArray(itemJson);
            JSONObject json;
            int Len = jsonIntroduces.length();
            for(int index = 0; index < Len; index ++)
            {
                json = jsonIntroduces.optJSONObject(index);
                WorkItemInfo workItemInfo = new WorkItemInfo();
                // Every item parsed here starts marked online and carries the shared resource
                // prefix. listtype 1 marks a teacher entry, and any other value a student entry.
                workItemInfo.mIsOnLine = true;
                workItemInfo.mResousePrePath = mResousePrePath;
                workItemInfo.mInfoType = json.optInt("infotype");
                workItemInfo.mAddTime = json.optString("time","");
                workItemInfo.mIsTeacher = json.optInt("listtype") == 1;
                // infotype picks the payload: 1 is text, 2 an image with its size, 3 voice with
                // its duration and cleared play flags, and 4 a document with local download state.
                // Any other value keeps only the common fields.
                switch (workItemInfo.mInfoType)
                {
                    case 1:
                        workItemInfo.mTextContent =json.optString("text");
                        break;
                    case 2:
                        workItemInfo.mResouseMd5Path = json.optString("image");
                        workItemInfo.mResousePath = workItemInfo.mResousePrePath + workItemInfo.mResouseMd5Path;
                        workItemInfo.mImageWidth = json.optInt("imagewidth");
                        workItemInfo.mImageHeigh = json.optInt("imageheight");
                        break;
                    case 3:
                        workItemInfo.mVoiceIsPlayed = false;
                        workItemInfo.mVoiceIsPlaying = false;
                        workItemInfo.mResouseMd5Path = json.optString("mp3");
                        workItemInfo.mResousePath = workItemInfo.mResousePrePath + workItemInfo.mResouseMd5Path;
                        workItemInfo.mVoiceSecond = json.optInt("mp3sec");
                        break;
                    case 4:
                        workItemInfo.mDocumentName = json.optString("filename");
                        workItemInfo.mDocumentSize = json.optLong("filesize",0);
                        // The download target is the item's file name inside the document folder
                        // for this source id. A name that resolves outside that folder makes
                        // resolveDocumentPath throw IOException, which the catch below turns into
                        // a message and an early stop.
                        workItemInfo.mResousePathDownload = resolveDocumentPath(PathUtils.getDocumentPath(context,sourceId), workItemInfo.mDocumentName);
                        File file = new File(workItemInfo.mResousePathDownload);
                        if(file.exists())
                        {
                            workItemInfo.mCompleteSize = file.length();
                            // Download progress is the percentage of the file already on disk; for
                            // example, 512 of 2048 bytes gives 25. A missing filesize is read as 0
                            // by optLong.
                            workItemInfo.mProValue = (int)(workItemInfo.mCompleteSize * 100 / workItemInfo.mDocumentSize);
                        }
                        // The server copy has its own path under the resource prefix, separate
                        // from the local download path computed above.
                        workItemInfo.mResouseMd5Path = json.optString("filepath");
                        workItemInfo.mResousePath = workItemInfo.mResousePrePath + workItemInfo.mResouseMd5Path;
                        break;
                }
                // Items of every infotype are added, including ones whose type matched no case.
                workItemInfos.add(workItemInfo);
            }

        }
        catch (Exception e)
        {
            Log.d("www.eduapp.example",e.toString());
            StoreUtils.showLoadingDialog(context,e.toString());
        }
    }

    /**拼接文档下载路径，并确保其位于文档目录之内**/
    private static String resolveDocumentPath(String baseDir, String fileName) throws IOException
    {
        // The path is joined by plain concatenation, so baseDir must end with a separator.
        // "/d/docs/" + "a.pdf" passes, but "/d/docs" + "a.pdf" gives "/d/docsa.pdf", which fails
        // the check below.
        String path = baseDir + fileName;
        // Canonical paths resolve ".", ".." and symbolic links before the comparison. The
        // separator added to the base keeps a sibling folder such as "/d/docs2" from matching
        // "/d/docs".
        String basePath = new File(baseDir).getCanonicalPath() + File.separator;
        // For example, "../a.pdf" under "/d/docs/" resolves to "/d/a.pdf" and is rejected.
        // getCanonicalPath can also throw IOException itself, which reaches the caller the same
        // way.
        if (!new File(path).getCanonicalPath().startsWith(basePath))
        {
            throw new IOException("Invalid document name: " + fileName);
        }
        // Returns the joined path as built, not its canonical form, so callers see the name as the
        // server sent it.
        return path;
    }



}
