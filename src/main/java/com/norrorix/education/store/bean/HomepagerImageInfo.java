/*
 * Holds one homepage image entry: the image shown, the link it opens and a title, all starting as
 * empty strings.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class HomepagerImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mFaceImg;//显示的图片
	public String mLinkUrl;//跳转路径
	public String mTitle;//标题
	public HomepagerImageInfo(){
		mFaceImg="";
		mLinkUrl="";
		mTitle="";
	}
}
