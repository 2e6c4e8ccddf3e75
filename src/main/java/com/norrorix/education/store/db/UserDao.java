/*
 * Keeps user records in t_users through the shared DBHelper. Writes delete and then insert by
 * userid, and reads take the last matching row into a UserInfo. insertUser stamps the time column
 * from DateUtil.currentDateHourMinute, so the stored time is when the row was saved, not a value
 * taken from UserInfo. updatePhoneByUserId picks its row by the logged-in uid from
 * Util.getLoginUid, not by an id argument. All public methods are synchronized on the instance
 * they are called on.
 */
package com.norrorix.education.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.Util;

public class UserDao {

	/**
	 * The field is static, so every instance uses the helper fetched by the most recent
	 * constructor call.
	 */
	private static DBHelper mDBHelper;
	private static UserDao mIntance;

	public UserDao(Context context) {
	    mDBHelper = DBHelper.getInstance(context);
			}

	/**
	 * The instance is created lazily, and only the first call's context reaches DBHelper.
	 */
	public static UserDao getInstan(Context context) {
		if (mIntance == null) {
			mIntance = new UserDao(context);
		}
		return mIntance;
	}

	/**
	 * 插入用户数据
	 * 
	 * @param userInfo
	 */
	public synchronized void insertUser(UserInfo userInfo) {
		// Deleting first keeps at most one row per userid for users written through this method.
		deleteUserByUserId(userInfo.mUserId);
		ContentValues cv = new ContentValues();

		cv.put("userid", userInfo.mUserId);
		cv.put("account", userInfo.mAccount);
		cv.put("password", userInfo.mPassword);
		// The save time comes from DateUtil, not from userInfo.mTime.
		cv.put("time", DateUtil.currentDateHourMinute());
		cv.put("name", userInfo.mName);
		cv.put("avatarimage", userInfo.mAvatarImage);
		cv.put("avatarimagepath", userInfo.mAvatarImagePath);
		cv.put("avatarimagepre",userInfo.mAvatarImagePre);
		cv.put("address", userInfo.mAddress);
		cv.put("sex", userInfo.mSex);
		cv.put("phone", userInfo.mPhone);
		cv.put("wechat", userInfo.mWeChat);
		cv.put("bindmobile", userInfo.mBindmobile);
		cv.put("expired", userInfo.mExpired);
		cv.put("hasownerroom", userInfo.mHasOwnerRoom);
		cv.put("hasotherroom", userInfo.mHasOtherRoom);
		cv.put("bindrid",userInfo.mBindrId);
		cv.put("unionid", userInfo.mUnionId);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.insert("t_users", "_id", cv);
	}

	/**
	 * 根据 userid 删除用户
	 * 
	 * @param userId
	 */
	public synchronized void deleteUserByUserId(String userId) 
	{
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// String.valueOf turns a null id into the text "null", so a null argument only matches
		// rows whose userid is that literal text.
		db.delete("t_users", "userid=?", new String[] { String
				.valueOf(userId) });
	}

	/**
	 * 更新当前登录用户的手机号
	 * 
	 * @param context
	 * @param phone
     */
	public synchronized void updatePhoneByUserId(Context context,
			String phone)
            {
		// Only the phone column changes; the context is used only to look up the logged-in uid
		// that picks the row.
		ContentValues cv = new ContentValues();
		cv.put("phone", phone);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.update("t_users", cv, "userid=?", new String[]
		        {
				String.valueOf(Util.getLoginUid(context))});
    }

	/**
	 * 根据 userid 得到用户
	 * 
	 * @param userId
	 */
	public synchronized UserInfo getUserByUserId(String userId) {
		// When no row matches, this blank UserInfo is returned instead of null.
		UserInfo user = new UserInfo();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_users where userid=?",new String[] 
		        { userId });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// If several rows share the userid, the last row in the query's result order is
				// the one read.
				cursor.moveToLast();
				// Each column has its own try block, so one failing read leaves only that field at
				// its default while the rest are still filled.
				try {
				    user.mUserId = cursor.getString(cursor.getColumnIndex("userid"));
				} catch (Exception e) {
				    Log.d("aaa","userid"+e.toString());
				}

				try {
				    user.mAccount = cursor.getString(cursor.getColumnIndex("account"));
				} catch (Exception e) {
				    Log.d("aaa","account"+e.toString());
				}

				try {
				    user.mPassword = cursor.getInt(cursor.getColumnIndex("password"));
				} catch (Exception e) {
				    Log.d("aaa","password"+e.toString());
				}

				try {
				    user.mName = cursor.getString(cursor.getColumnIndex("name"));
				} catch (Exception e) {
				    Log.d("aaa","name"+e.toString());
				}

				try{
				    user.mTime = cursor.getString(cursor.getColumnIndex("time"));
                } catch (Exception e)
                {
                    Log.d("aaa","name"+e.toString());
                }

				try {
				    user.mAddress = cursor.getString(cursor.getColumnIndex("address"));
				} catch (Exception e) {
				    Log.d("aaa","address"+e.toString());
				}

				try {
				    user.mSex = cursor.getString(cursor.getColumnIndex("sex"));
				} catch (Exception e) {
				    Log.d("aaa","sex"+e.toString());
				}

				try {
				    user.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
				} catch (Exception e) {
				    Log.d("aaa","phone"+e.toString());
				}


				try {
				    user.mUnionId = cursor.getString(cursor.getColumnIndex("unionid"));
				} catch (Exception e) {
				    Log.d("aaa","phone"+e.toString());
				}

				try {
				    user.mWeChat = cursor.getString(cursor.getColumnIndex("wechat"));
				} catch (Exception e) {
				    Log.d("aaa","wechat"+e.toString());
				}

				try {
                    user.mBindmobile = cursor.getInt(cursor.getColumnIndex("bindmobile"));
                } catch (Exception e) {
                    Log.d("aaa","bindmobile"+e.toString());
                }

                try {
                    user.mExpired = cursor.getInt(cursor.getColumnIndex("expired"));
                } catch (Exception e) {
                    Log.d("aaa","expired"+e.toString());
                }

				try {
                    user.mHasOwnerRoom = cursor.getInt(cursor.getColumnIndex("hasownerroom"));
                } catch (Exception e) {
                    Log.d("aaa","hasownerroom"+e.toString());
                }

                try {
                    user.mHasOtherRoom = cursor.getInt(cursor.getColumnIndex("hasotherroom"));
                } catch (Exception e) {
                    Log.d("aaa","hasotherroom"+e.toString());
                }

                try {
                    user.mBindrId = cursor.getInt(cursor.getColumnIndex("bindrid"));
                } catch (Exception e) {
                    Log.d("aaa","bindrid"+e.toString());
                }

				try {
				    user.mAvatarImagePath = cursor.getString(cursor.getColumnIndex("avatarimagepath"));
				} catch (Exception e) {
				    Log.d("aaa","avatarimagepath"+e.toString());
				}

				try {
				    user.mAvatarImagePre = cursor.getString(cursor.getColumnIndex("avatarimagepre"));
				} catch (Exception e) {
				    Log.d("aaa","avatarimagepath"+e.toString());
				}

				try {
				    user.mAvatarImage = cursor.getString(cursor.getColumnIndex("avatarimage"));
				} catch (Exception e) {
				    Log.d("aaa","avatarimage"+e.toString());
				}

			}
			// The cursor is closed whether or not a row matched.
			cursor.close();
		}
		return user;
	}

	/**
	 * 删除所有用户
	 */
	public synchronized void deleteAllUsers() {
		// A null where clause removes every stored user.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_users", null, null);
	}
}
