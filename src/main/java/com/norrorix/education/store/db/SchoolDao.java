/*
 * Stores and reads school records in t_schools through the shared DBHelper. Each SchoolInfo field
 * maps to one column by a fixed name, and insert, update and read all use the same names, so
 * renaming a column means changing all three and SqlUtil.T_School. Inserting first deletes any row
 * with the same schoolid, so writes made through insertSchool leave at most one row per id. All
 * public methods are synchronized on the instance they are called on.
 */
package com.norrorix.education.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrorix.education.store.bean.SchoolInfo;

public class SchoolDao {
	
	/**
	 * The field is static, so every instance uses the helper fetched by the most recent
	 * constructor call.
	 */
	private static DBHelper mDBHelper;
	private static SchoolDao mIntance;

	public SchoolDao(Context context) {
		mDBHelper = DBHelper.getInstance(context);
	}

	/**
	 * The instance is created lazily, and the context from the first call is the one used to fetch
	 * DBHelper.
	 */
	public static SchoolDao getInstan(Context context) {
		if (mIntance == null) {
			mIntance = new SchoolDao(context);
		}
		return mIntance;
	}

	public synchronized void insertSchool(SchoolInfo schoolInfo) {
		Log.d("aaa", "SchoolDao.insertSchool");
		// Removing the old row first means a second insert for the same schoolid replaces that row
		// instead of adding a duplicate.
		deleteSchoolBySchoolId(schoolInfo.mSchoolId);
		ContentValues cv = new ContentValues();

		cv.put("schoolid", schoolInfo.mSchoolId);
		cv.put("schoolcode", schoolInfo.mSchoolCode);
		cv.put("schoolname", schoolInfo.mSchoolName);
		cv.put("schooltype", schoolInfo.mSchoolType);
		cv.put("schoolheadpath", schoolInfo.mSchoolHeadPath);
		cv.put("schoolcoverpath", schoolInfo.mSchoolCoverPath);
		// The column is spelled "shoolintroduce" in the table definition, in update and in the
		// reader, so the spelling must match in all of them.
		cv.put("shoolintroduce", schoolInfo.mSchoolIntroduce);
		cv.put("sharepercent", schoolInfo.mSharePercent);
		cv.put("schoolidentity", schoolInfo.mSchoolIdentity);
		cv.put("vipschool", schoolInfo.mVipSchool);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// "_id" is the nullColumnHack, which lets SQLite insert a row even if no other value were
		// supplied.
		db.insert("t_schools", "_id", cv);
	}

	/**
	 * 根据 schoolid 删除学校
	 * @param schoolId
	 */
	public synchronized void deleteSchoolBySchoolId(String schoolId) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_schools", "schoolid=?", new String[] { schoolId });
	}

	public synchronized void updateSchoolBySchoolId(SchoolInfo schoolInfo) {
		ContentValues cv = new ContentValues();
		cv.put("schoolid", schoolInfo.mSchoolId);
		cv.put("schoolcode", schoolInfo.mSchoolCode);
		cv.put("schoolname", schoolInfo.mSchoolName);
		cv.put("schooltype", schoolInfo.mSchoolType);
		cv.put("schoolheadpath", schoolInfo.mSchoolHeadPath);
		cv.put("schoolcoverpath", schoolInfo.mSchoolCoverPath);
		cv.put("shoolintroduce", schoolInfo.mSchoolIntroduce);
		cv.put("sharepercent", schoolInfo.mSharePercent);
		cv.put("schoolidentity", schoolInfo.mSchoolIdentity);
		cv.put("vipschool", schoolInfo.mVipSchool);

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Rows are matched on schoolid and every column is rewritten, including schoolid itself;
		// if no row has that id, nothing changes.
		db.update("t_schools", cv, "schoolid=?",
				new String[] { String.valueOf(schoolInfo.mSchoolId) });
	}

	/**
	 * 根据 schoolid 得到学校信息
	 * 
	 * @param schoolId
	 */
	public synchronized SchoolInfo getSchoolBySchoolId(String schoolId) {
		Log.d("aaa", "SchoolDao.getUserByUserId");
		// When no row matches, this blank SchoolInfo is returned, so callers get an empty object
		// rather than null.
		SchoolInfo schoolInfo = new SchoolInfo();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_schools where schoolid=?",
				new String[] { schoolId });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// If several rows share the id, the last row in the query's result order is read.
				cursor.moveToLast();
				// Each column read has its own try block, so a missing or unreadable column only
				// leaves that field at its default and logs, while the others are still filled.
				try {
					schoolInfo.mSchoolId = cursor.getString(cursor
							.getColumnIndex("schoolid"));
				} catch (Exception e) {
					Log.d("norrorix.com", "SchoolDao.schoolid" + e.toString());
				}

				try {
				    schoolInfo.mSchoolCode = cursor.getString(cursor
				            .getColumnIndex("schoolcode"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.schoolcode" + e.toString());
				}

				try {
					schoolInfo.mSchoolName = cursor.getString(cursor
							.getColumnIndex("schoolname"));
				} catch (Exception e) {
					Log.d("norrorix.com", "SchoolDao.schoolname" + e.toString());
				}

				try {
					schoolInfo.mSchoolType = cursor.getInt(cursor
							.getColumnIndex("schooltype"));
				} catch (Exception e) {
					Log.d("norrorix.com", "SchoolDao.schooltype" + e.toString());
				}

				try {
				    schoolInfo.mSchoolHeadPath = cursor.getString(cursor
				            .getColumnIndex("schoolheadpath"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.schoolheadpath" + e.toString());
				}

				try {
				    schoolInfo.mSchoolCoverPath = cursor.getString(cursor
				            .getColumnIndex("schoolcoverpath"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.schoolcoverpath" + e.toString());
				}

				try {
				    schoolInfo.mSchoolIntroduce = cursor.getString(cursor
				            .getColumnIndex("shoolintroduce"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.shoolintroduce" + e.toString());
				}

				try {
				    schoolInfo.mSharePercent = cursor.getInt(cursor
				            .getColumnIndex("sharepercent"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.sharepercent" + e.toString());
				}

				try {
				    schoolInfo.mSchoolIdentity = cursor.getInt(cursor
				            .getColumnIndex("schoolidentity"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.schoolidentity" + e.toString());
				}

				try {
				    schoolInfo.mVipSchool = cursor.getInt(cursor
				            .getColumnIndex("vipschool"));
				} catch (Exception e) {
				    Log.d("norrorix.com", "SchoolDao.vipschool" + e.toString());
				}

			}
			// The cursor is closed whether or not a row matched.
			cursor.close();
		}
		return schoolInfo;
	}

	/**
	 * 删除所有学校
	 */
	public synchronized void deleteAllSchools() {
		// A null where clause deletes every row in the table.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.delete("t_schools", null, null);
	}
}
