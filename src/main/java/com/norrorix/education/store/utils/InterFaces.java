/*
 * Holds the server endpoint addresses as constants; most are built by joining a base address with
 * a path or query string, so a change to a base moves every endpoint built on it.
 */
package com.norrorix.education.store.utils;

public class InterFaces {

	public final static String mIndexAppUrl = "http://edu.demoapp.example:8081/indexapp.php";

	public final static String mPrefixs = "http://it.demoapp.example:8080/travel/json/";

	/**
	 * Joined with mPrefixs when the class is initialized.
	 */
	public final static String mLoginByWx = mPrefixs + "loginbywx";

	public final static String mRechargeAlipay = mPrefixs + "rechargealipay";

	/*********************版本检测****************/
	public final static String mCheckVersionUrl = "http://www.demoapp.example:8080/comicv2/v20/apk/check_version.json";
	
	
	//关于我们
	public final static String mAboutUsUrl= "http://www.demoapp.example:8080/comicv2/about.html";
	
	
	//购买须知
	public final static String mNotes_To_Buy = mIndexAppUrl+"?c=Room&a=OrderMessage";
	
	//上传文件接口
	public final static String mUpload_File = mIndexAppUrl+"?c=Upload&a=UploadFile";
	
	//领取云播室活动
	public final static String EarnCoinAction_ShareAlbumToWXTimeline = mIndexAppUrl+"EarnCoinAction_ShareAlbumToWXTimeline";
	
	
}
