/*
 * Keeps one APK download record in table t_apks, holding its path, its total size, the bytes done
 * and a progress value. saveApk empties the table before inserting, getApk and hasApk read the
 * record back, and updateProgress rewrites the progress columns. Every method is synchronized on
 * the instance, so calls from different threads run one at a time.
 */
package com.norrorix.education.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.education.store.bean.ApkInfo;

public class ApkDao {
    private static DatabaseHelper dbHelper;
    private static ApkDao instance = null;

    private ApkDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static ApkDao getInstance(Context context) {
        if (instance == null) {
            instance = new ApkDao(context);
        }
        return instance;
    }

    //保存apk下载地址
    public synchronized void saveApk(ApkInfo info) {
        // Clearing first keeps at most one row, which lets getApk, hasApk and updateProgress work
        // without a WHERE clause.
        clearApks();
        ContentValues values = new ContentValues();
        values.put("apkpath", info.apkPath);
        // A new record starts with zero bytes done and zero progress.
        values.put("completesize", 0);
        values.put("provalue", 0);
        values.put("apksize", info.apkSize);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("t_apks", "_id", values);
    }

    //清除apk下载地址
    public synchronized void clearApks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("t_apks", null, null);
    }

    //获取apk下载的地址,包括下载进度值，完成的大小
    public synchronized ApkInfo getApk() {
        // When the table has no row, this fresh ApkInfo is returned unfilled rather than null.
        ApkInfo info = new ApkInfo();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from t_apks";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                info.apkPath = cursor.getString(cursor.getColumnIndex("apkpath"));
                info.apkSize = cursor.getLong(cursor.getColumnIndex("apksize"));
                info.proValue = cursor.getInt(cursor.getColumnIndex("provalue"));
                info.completeSize = cursor.getLong(cursor.getColumnIndex("completesize"));
            }
            cursor.close();
        }
        return info;
    }

    //更新apk的下载进度
    public synchronized void updateProgress(long completeSize, int proValue) {
        ContentValues values = new ContentValues();
        values.put("completesize", completeSize);
        values.put("provalue", proValue);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With no WHERE clause, every row in t_apks is updated, which is the single row saveApk
        // left.
        db.update("t_apks", values, null, null);
    }


    //是否有了apk的下载地址
    public synchronized boolean hasApk() {
        boolean hasApk = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from t_apks";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // A row whose apksize is 0 counts as no APK, so hasApk is true only once a nonzero
                // size has been saved.
                if (cursor.getLong(cursor.getColumnIndex("apksize")) != 0) {
                    hasApk = true;
                }
            }
            cursor.close();
        }
        return hasApk;
    }


}
