/*
 * Builds the app's storage paths as plain strings from one base path kept in preferences under
 * "mParentPath". Most paths hang off getEducationPath, while the comics path is its sibling under
 * "9man". If setParentPath has never run, getParentPath yields "" and every result becomes
 * relative, such as "9man/education/". Directory getters end with a separator, and no directory is
 * created on disk.
 */
package com.norrorix.education.store.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {
	/**
	 * Stored through PreferenceUtils, which keeps this key in its own preferences file.
	 */
	public static void setParentPath(Context paramContext, String paramstring) {

		PreferenceUtils.getInstance().putString(paramContext, "mParentPath",paramstring);
	}
	//获取父目录
	public static String getParentPath(Context paramContext) {

		// The stored value is joined directly to the subpaths, so it needs a trailing separator.
		// For example, "/sdcard/" gives "/sdcard/9man/education/".
		return PreferenceUtils.getInstance().getString2(paramContext, "mParentPath",
				"");
	}
	//获取根目录（9man/education）
	public static String getEducationPath(Context paramContext){
		return getParentPath(paramContext) + "9man/education/";
	}
	//获取APP存储地址
	public static String getApkPath(Context paramContext) {
		return getEducationPath(paramContext) + "apk/";
	}

	//获取漫画本存储地址
	public static String getComicsPath(Context paramContext){
		return getParentPath(paramContext) + "9man/mcomics/";
	}
	/**
	 * 缓存地址
	 */
	public static String getCachePath(Context paramContext){
		return getEducationPath(paramContext) + "cache/";
	}
	/**
	 * 音乐存储地址
	 */
	public static String getMusicsPath(Context paramContext) {

		return getEducationPath(paramContext) + "datas/musics/";

	}
	public static String getBgImagePath(Context paramContext)
	  {
	    return getEducationPath(paramContext) + "datas/bgimg/";
	  }
	/**
	 * 课件存储图片地址
	 */
	public static String getImagesPath(Context paramContext) {
		// On Android File.separator is "/", so this matches the other getters.
		return getEducationPath(paramContext) + "images" + File.separator;
	}
	/**
	 * 附件存储地址
	 */
	public static String getAttachPath(Context paramContext){
		return getEducationPath(paramContext) + "attach/";
	}
	/**
	 * 课件地址  
	 */
	public static String getCoursewareFilePath(Context paramContext,String prefix,String courseId, String suffix) {

		// Returns a file path, not a folder, and it sits under "datas/courseware/" rather than the
		// "courseware/" of getCoursewarePath. For example, prefix "c", id "7" and suffix ".zip"
		// give ".../datas/courseware/c7.zip".
		return getEducationPath(paramContext) + "datas/courseware/" + prefix + courseId + suffix;

	}
	/**
	 * 课件地址
	 */
	public static String getCoursewarePath(Context paramContext) {

		return getEducationPath(paramContext) + "courseware/";

	}
	/**
	 * 回放录音地址
	 */
	public static String getReplayPath(Context paramContext){
		return getEducationPath(paramContext) + "replay/";
	}
	/**
	 * 回放录音存放地址(按roomInfoId区分)
	 */
	public static String getReplayVoicePath(Context paramContext, int roomInfoId){

		// Gives one folder per room. For example, roomInfoId 3 gives ".../replay/voice/3/".
		return getReplayPath(paramContext) + "voice/"+ roomInfoId + "/";
	}

	/**
	 * 回放文本存放地址
	 */
	public static String getReplayTextPath(Context paramContext,String prefix,String courseId, String suffix){
		// prefix is used twice, as the folder and as the file name prefix, e.g. ("a", "12",
		// "_b") gives ".../replay/text/a/a12_b.txt".
		return getReplayPath(paramContext) + "text/" + prefix + "/" +prefix +courseId + suffix + ".txt";
	}
	/**
	 * 上传作业
	 */
	public static String getHomeworkPath(Context paramContext){
		return getEducationPath(paramContext) + "homework/";
	}

	/**
	 * 默认保存录音的地址
	 */
	public static String getHomeworkVoicePath(Context paramContext){
		return getHomeworkPath(paramContext) + "voice/";
	}
	
	/**
	 * Holds local documents, kept apart from the per-task folders of getDocumentPath.
	 */
	public static String getLocalDocumentPath(Context paramContext){	
		return getHomeworkPath(paramContext) + "document/local/";
	}

	/**
	 * 上传作业时的课堂文件
	 */
	public static String getDocumentPath(Context paramContext, int taskId){
		// Gives one folder per task. For example, taskId 12 gives ".../homework/document/12/".
		return getHomeworkPath(paramContext) + "document/" + taskId + "/";
	}

	public static String getHomeworkPhotoPath(Context paramContext){
		return getHomeworkPath(paramContext) + "photo/";
	}
}
