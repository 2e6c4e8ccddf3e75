/*
 * Holds upload endpoint strings: paired check and upload entries for images, voice, music and
 * video, plus entries for the user avatar and zip uploads. The constructor sets all eleven fields
 * to empty strings, so none start null.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class DynamicInterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mCheckImage;// 上传图片验证接口
	public String mUploadImage;// 上传图片接口
	public String mCheckVoice;// 上传音频验证接口
	public String mUploadVoice;// 上传音频接口
	public String mCheckMusic;// 上传音频
	public String mUploadMusic;// 上传音频
	public String mCheckVideo;// 上传视频验证接口
	public String mUploadVideo;// 上传视频接口
	public String mUpdateUser;// 用户头像上传接口
	public String mUploadZip;// 上传压缩包
	public String mUpdateZip;// 上传zip

	public DynamicInterInfo() {
		mCheckImage="";
		mUploadImage="";
		mCheckVoice="";
		mUploadVoice="";
		mCheckMusic="";
		mUploadMusic="";
		mCheckVideo="";
		mUploadVideo="";
		mUploadZip = "";
		mUpdateZip = "";
		mUpdateUser="";
	}
}
