/*
 * Groups one certificate type with two image lists, all images of the type and the chosen subset.
 * The constructor creates both lists empty, sets the name, id and image prefix to empty strings
 * and presets mIsNormal to true.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CertificateTypeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String mName;//证书类型名称
	public String mId;//证书类型编号
	public ArrayList<ImageInfo> mImages;//该类型下的所有证书信息
	public ArrayList<ImageInfo> mChooseImages;//该类型下选择证书信息
	public String mImagePre;
	public boolean mIsNormal;
	public CertificateTypeInfo(){
		mName="";
		mId="";
		mIsNormal=true;
		mImagePre="";
		mImages=new ArrayList<ImageInfo>();
		mChooseImages=new ArrayList<ImageInfo>();
	}
}
