package com.norrorix.education.store.utils;

import android.content.Context;

import java.io.File;

public class PathControlUtil {
	
	public final static String mPackages_Dir = "demoapp/education/";
	
	/**
	 * 设置内部SDcard路径
	 * @param mContext
	 */
	public static void setParentPath(Context mContext,String mParentPath){
		SharedPreferenceUtil.getIntance().insertStringData(mContext, "mParentPath",
				mParentPath);
	}
	
	/**
	 * 获取内部SDcard路径
	 * @param mContext
	 * @return
	 */
	public static String getParentPath(Context mContext){
		return SharedPreferenceUtil.getIntance().getStringData(mContext, "mParentPath",
				"");
	}
	
	/**
	 * Every directory getter returns a path ending in "/" so file names can be appended directly.
	 */
	public static String getmPackage_Dir(Context mContext){
		return getParentPath(mContext)+mPackages_Dir;
	}
	
	/**
	 * 获取apk路径
	 * @param mContext
	 * @return
	 */
	public static String getmApkPath(Context mContext){
		return getParentPath(mContext)+"demoapp/demoapp_mv.apk";
	}
	
	/**
	 * 获取绘本数据路径
	 * @param mContext
	 * @return
	 */
	public static String getmComicFile(Context mContext){
		return getParentPath(mContext)+"demoapp/mcomics/";
	}
	
	/**
	 * 缓存路径
	 * @param mContext
	 * @return
	 */
	public static String getmCache_Dir(Context mContext){
		return getmPackage_Dir(mContext)+"cache/";
	}
	
	public static String getmRecorder_Dir(Context mContext){
		return getmPackage_Dir(mContext)+"datas/recorder/";
	}
	
	/**
	 * 获取音乐路径
	 * @param mContext
	 * @return
	 */
	public static String getMusics_Dir(Context mContext){
		return getmPackage_Dir(mContext)+"datas/musics/";
	}
	
	/**
	 * 获取课程背景图片路径
	 * @param mContext
	 * @return
	 */
	public static String getBgImg_Dir(Context mContext){
		return getmPackage_Dir(mContext)+"datas/bgimg/";
	}
	
	/**
	 * 课程导出路径
	 * @param mContext
	 * @return
	 */
	public static String getmExport_Dir(Context mContext){
		// Sits beside the demoapp folder under the parent path, not inside the package directory.
		return getParentPath(mContext)+"demoappDownload/";
	}
	
	/**
	 * 图片路径
	 * @param mContext
	 * @return
	 */
	public static String getmImgPath(Context mContext){
		return getmPackage_Dir(mContext)+"images"+File.separator;
	}
	
	/**
	 * 动态路径
	 * @param mContext
	 * @return
	 */
	public static String getmDynamicPath(Context mContext){
		return getmPackage_Dir(mContext)+"attach/";
	}

	/**
	 * 获取录音临时路径
	 * @param mContext
	 * @return
     */
	public static String getTEMP_FILE(Context mContext){
		// Resolves to the parent path plus "demoapp/education/datas/recorder/temp/".
		return getmRecorder_Dir(mContext)+"temp/";
	}
}
