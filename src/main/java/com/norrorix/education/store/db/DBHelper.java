/*
 * Opens the app's SQLite database at schema version 2. When the file is first created it runs the
 * user, APK and school statements from SqlUtil, and getInstance hands out one shared helper.
 */
package com.norrorix.education.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;
	
	/**
	 * The helper is created lazily on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}

	public DBHelper(Context context) {
		super(context, "jiumanmv.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(SqlUtil.T_User);
		database.execSQL(SqlUtil.T_APK);
		database.execSQL(SqlUtil.T_School);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
