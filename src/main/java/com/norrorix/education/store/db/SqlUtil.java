/*
 * Holds the CREATE TABLE statements for the local database, each with an auto-increment _id key
 * and "if not exists", so running one against an existing table does nothing. DBHelper.onCreate
 * runs only the user, APK and school statements. Column names here must match the strings the DAO
 * classes pass to ContentValues and getColumnIndex.
 */
package com.norrorix.education.store.db;

public class SqlUtil {

	/**
	 * bindmobile, hasownerroom, hasotherroom, bindrid and expired are integer columns that UserDao
	 * reads back with getInt.
	 */
	public static final String T_User = "create table if not exists t_users(_id integer PRIMARY KEY AUTOINCREMENT,userid text,account text,password text,name text,address text,avatarimage text,avatarimagepath text,avatarimagepre text,sex text,phone text,wechat text,time text,unionid text,bindmobile integer,hasownerroom integer,hasotherroom integer,bindrid integer, expired integer)";
	
	public static final String T_Image = "create table if not exists t_images(_id integer PRIMARY KEY AUTOINCREMENT,filepath text,md5path text,filename text,draftname text,groupname text,addtime text)";
	
	public static final String T_Mp4 = "create table if not exists t_mp4s(_id integer PRIMARY KEY AUTOINCREMENT,chapterid integer,userid integer,downloadurl text,shareurl text,coverimage text,title text,content text,filepath text,filesize text,completesize text,provalue integer,isregular integer)";
	
	public static final String T_APK = "create table if not exists t_apks(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,provalue integer,completesize text,apksize text,isregular integer)";

	/**
	 * SchoolDao reads and writes these columns, including the "shoolintroduce" spelling.
	 */
	public static final String T_School="create table if not exists t_schools(_id integer PRIMARY KEY AUTOINCREMENT,schoolid text,schoolcode text,schoolname text,schooltype integer,schoolheadpath text,schoolcoverpath text,shoolintroduce text,sharepercent integer,schoolidentity integer,vipschool integer)";
}
