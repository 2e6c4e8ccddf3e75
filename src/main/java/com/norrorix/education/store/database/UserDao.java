/*
 * Stores user profiles in the SQLite table t_users and reads them back. saveUser replaces the row
 * for a userid by deleting and then inserting, and the two update methods change one column of the
 * row for the current login id. findUser maps the last matching row into a UserInfo field by
 * field. All access goes through one static DatabaseHelper, and callers normally reach the DAO
 * through getInstance.
 */
package com.norrorix.education.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;

public class UserDao {
	/**
	 * Static, so every UserDao shares it; each constructor call replaces it with what
	 * DatabaseHelper.getInstance returns for that context.
	 */
	private static DatabaseHelper helper;
	private static UserDao instance;
	
	public UserDao(Context context){
        helper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Builds the cached DAO on the first call; later calls return it and ignore their context. The
	 * null check has no lock around it.
	 */
	public static UserDao getInstance(Context context){
		if (instance == null) {
			instance = new UserDao(context);
		}
		return instance;
	}
	
	/**
	 * Keeps one row per userid along this path: the old row is deleted first, then a full row is
	 * inserted. deleteUser can run here under the same lock because Java monitors are reentrant.
	 * No transaction joins the two steps, so a failed insert leaves the user without a row.
	 */
	public synchronized void saveUser(UserInfo userData) {
		deleteUser(userData.mUserId);

		ContentValues values = new ContentValues();
		values.put("realuserid", userData.mRealUserId);
		values.put("userid", userData.mUserId);
		values.put("identity", userData.mIdentity);
		values.put("account", userData.mAccount);
		values.put("password", userData.mPassword);
		values.put("reallypassword", userData.mReallyPassword);
		// The time column records when the row was written; it is not copied from userData.
		values.put("time", DateUtil.currentDateHourMinute());
		values.put("name", userData.mName);
		values.put("avatarimage", userData.mAvatarImage);
		values.put("avatarimagepath", userData.mAvatarImagePath);
		values.put("avatarimagepre", userData.mAvatarImagePre);
		values.put("address", userData.mAddress);
		values.put("sex", userData.mSex);
		values.put("phone", userData.mPhone);
		values.put("wechat", userData.mWeChat);
		values.put("bindmobile", userData.mBindmobile);
		values.put("expired", userData.mExpired);
		values.put("hasownerroom", userData.mHasOwnerRoom);
		values.put("hasotherroom", userData.mHasOtherRoom);
		values.put("bindrid", userData.mBindrId);
		values.put("unionid", userData.mUnionId);
		values.put("adid", userData.mAdId);
		// insert returns the new row id or -1 on error, and the result is ignored. The "_id"
		// argument only applies when values is empty, which never happens here.
		helper.getWritableDatabase().insert("t_users","_id",values);
	}
	
	public synchronized void deleteUser(String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// String.valueOf turns a null id into the text "null", so the delete then matches only
		// rows whose userid is that text.
		db.delete("t_users", "userid=?", new String[]{String.valueOf(userId)});
	}
	
	/**
	 * 修改用户的拥有房间信息
	 * @param context
	 * @param hasownerroom
	 */
	public synchronized void updateOwnerRoom(Context context,int hasownerroom) {
		ContentValues values = new ContentValues();
		values.put("hasownerroom", hasownerroom);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Changes only the row whose userid equals the current login id; if there is none, nothing
		// is written and no row is created.
		db.update("t_users", values, "userid=?", new String[]{String.valueOf(StoreUtils.getLoginUid(context))});
	}
	
	/**
	 * 修改用户的身份
	 * @param context
	 * @param identity
	 */
	public synchronized void updateIdentity(Context context,int identity) {
		ContentValues values = new ContentValues();
		values.put("identity", identity);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same pattern as updateOwnerRoom; the context is used only to look up the login id.
		db.update("t_users", values, "userid=?", new String[]{String.valueOf(StoreUtils.getLoginUid(context))});
	}
	
	/**
	 * Never returns null: with a null cursor or no row, the caller gets the UserInfo exactly as
	 * its constructor built it.
	 */
	public synchronized UserInfo findUser(String userid) {
		UserInfo userData=new UserInfo();
		Cursor cursor = helper.getReadableDatabase().rawQuery("select * from t_users where userid=?", new String[]{userid});
		if(cursor!=null){
			if(cursor.getCount()>0){
				// If several rows share the userid, the last row the query returns wins;
				// saveUser's delete before insert normally leaves just one.
				cursor.moveToLast();
				// Each column has its own try, so a read that throws only leaves that one field at
				// its default and logs a debug line, and the rest still load.
				try {
					userData.mUserId=cursor.getString(cursor.getColumnIndex("userid"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "userid"+e.toString());
				}
				try {
					userData.mRealUserId=cursor.getString(cursor.getColumnIndex("realuserid"));
					// Only this field and mReallyPassword turn a stored NULL into an empty string;
					// the other String fields can come back null.
					if(userData.mRealUserId==null){
						userData.mRealUserId="";
					}
				} catch (Exception e) {
					Log.d("www.eduapp.example", "realuserid"+e.toString());
				}
				try {
					userData.mIdentity=cursor.getInt(cursor.getColumnIndex("identity"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "userid"+e.toString());
				}
				try {
					userData.mAccount=cursor.getString(cursor.getColumnIndex("account"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "account"+e.toString());
				}
				try {
					userData.mPassword=cursor.getInt(cursor.getColumnIndex("password"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "password"+e.toString());
				}
				try {
					userData.mReallyPassword=cursor.getString(cursor.getColumnIndex("reallypassword"));
					if(userData.mReallyPassword==null){
						userData.mReallyPassword="";
					}
				} catch (Exception e) {
					Log.d("www.eduapp.example", "reallypassword"+e.toString());
				}
				try {
					userData.mAdId=cursor.getInt(cursor.getColumnIndex("adid"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "adid"+e.toString());
				}
				try {
					userData.mName=cursor.getString(cursor.getColumnIndex("name"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "name"+e.toString());
				}
				try {
					userData.mTime=cursor.getString(cursor.getColumnIndex("time"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "name"+e.toString());
				}
				try {
					userData.mAddress=cursor.getString(cursor.getColumnIndex("address"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "address"+e.toString());
				}
				try {
					userData.mSex=cursor.getString(cursor.getColumnIndex("sex"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "sex"+e.toString());
				}
				try {
					userData.mPhone=cursor.getString(cursor.getColumnIndex("phone"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "phone"+e.toString());
				}
				try {
					userData.mUnionId=cursor.getString(cursor.getColumnIndex("unionid"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "phone"+e.toString());
				}
				try {
					userData.mWeChat=cursor.getString(cursor.getColumnIndex("wechat"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "wechat"+e.toString());
				}
				try {
					userData.mBindmobile=cursor.getInt(cursor.getColumnIndex("bindmobile"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "bindmobile"+e.toString());
				}
				try {
					userData.mExpired=cursor.getInt(cursor.getColumnIndex("expired"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "expired"+e.toString());
				}
				try {
					userData.mHasOwnerRoom=cursor.getInt(cursor.getColumnIndex("hasownerroom"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "hasownerroom"+e.toString());
				}
				try {
					userData.mHasOtherRoom=cursor.getInt(cursor.getColumnIndex("hasotherroom"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "hasotherroom"+e.toString());
				}
				try {
					userData.mBindrId=cursor.getInt(cursor.getColumnIndex("bindrid"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "bindrid"+e.toString());
				}
				try {
					userData.mAvatarImagePath=cursor.getString(cursor.getColumnIndex("avatarimagepath"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "avatarimagepath"+e.toString());
				}
				try {
					userData.mAvatarImagePre=cursor.getString(cursor.getColumnIndex("avatarimagepre"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "avatarimagepath"+e.toString());
				}
				try {
					userData.mAvatarImage=cursor.getString(cursor.getColumnIndex("avatarimage"));
				} catch (Exception e) {
					Log.d("www.eduapp.example", "avatarimage"+e.toString());
				}
			}
			// The per-field catches keep a failed read from skipping this close.
			cursor.close();
		}
		return userData;
	}
}
