/*
 * Creates and upgrades the app's SQLite database at version 74, holding users, APK download state,
 * schools, courseware and courseware pages. getInstance hands out one shared helper, and onCreate
 * builds all five tables with create-if-not-exists. onUpgrade drops every table but t_users and
 * rebuilds them, so an upgrade keeps user rows and loses the rest.
 */
package com.norrorix.education.store.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DatabaseHelper instance = null;

    public DatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade the next time an older
        // database is opened.
        super(context, "jiumaneducation.db", null, 74);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses if not exists, so onCreate can run again from onUpgrade without
        // failing on t_users, which onUpgrade keeps.
        String sql_users = "create table if not exists t_users(_id integer PRIMARY KEY AUTOINCREMENT," +
                "userid text," +
                "realuserid text," +
                "account text,password integer," +
                "identity integer," +
                "adid integer," +
                "name text," +
                "address text," +
                "avatarimage text," +
                "avatarimagepath text," +
                "avatarimagepre text," +
                "sex text," +
                "phone text," +
                "wechat text," +
                "reallypassword text," +
                "time text," +
                "unionid text," +
                "bindmobile integer," +
                "hasownerroom integer,hasotherroom integer,bindrid integer, expired integer)";

        // completesize and apksize are declared text, so under SQLite's text affinity the longs
        // ApkDao writes are stored as text, and cursor.getLong converts them back.
        String sql_apks = "create table if not exists t_apks(_id integer PRIMARY KEY AUTOINCREMENT," +
                "apkpath text," +
                "provalue integer," +
                "completesize text," +
                "apksize text," +
                "isregular integer)";

        String sql_schools = "create table if not exists t_schools(_id integer PRIMARY KEY AUTOINCREMENT," +
                "schoolid text," +
                "schoolcode text," +
                "schoolname text," +
                "schooltype integer," +
                "schoolheadpath text," +
                "schoolcoverpath text," +
                "shoolintroduce text," +
                "sharepercent integer," +
                "schoolidentity integer," +
                "vipschool integer)";

        String sql_ware = "create table if not exists t_ware(_id integer PRIMARY KEY AUTOINCREMENT," +
                "wareid integer," +
                "warecode text," +
                "warename text," +
                "firstpageid integer," +
                "coverimgpath text," +
                "imgprefix text," +
                "path text," +
                "mpath text," +
                "warediscription text," +
                "rid integer," +
                "uid text," +
                "sortnum integer," +
                "createtime text," +
                "status integer," +
                "currentpage integer," +
                "isimpoered integer)";

        String sql_page = "create table if not exists t_page(_id integer PRIMARY KEY AUTOINCREMENT," +
                "pageid integer," +
                "wareid integer," +
                "pagenum integer," +
                "rid integer," +
                "content_text text," +
                "create_time text)";

        db.execSQL(sql_users);
        db.execSQL(sql_apks);
        db.execSQL(sql_schools);
        db.execSQL(sql_ware);
        db.execSQL(sql_page);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Four tables are dropped along with their data, while t_users is kept so stored accounts
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS t_schools");
        db.execSQL("DROP TABLE IF EXISTS t_apks");
        db.execSQL("DROP TABLE IF EXISTS t_ware");
        db.execSQL("DROP TABLE IF EXISTS t_page");
        // Databases older than version 20 get the realuserid column added to the kept t_users
        // table before onCreate runs, and its create-if-not-exists then leaves t_users untouched.
        if (oldVersion < 20) {
            String sql = "alter table t_users add column realuserid text";
            db.execSQL(sql);
        }
        // Recreates the four dropped tables empty.
        onCreate(db);
    }
}
