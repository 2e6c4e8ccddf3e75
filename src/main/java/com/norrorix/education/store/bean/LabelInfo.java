/*
 * Starts with an empty name and id and not chosen. LabelTypeInfo holds these in its list, and
 * mIsChoose marks the selected ones.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

/**
 * 
 * 老师证书类型对应的具体证书子类型
 * 
 */
public class LabelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mName;//类型名称
	public String mId;//类型编号
	public boolean mIsChoose;//是否被选择
	public LabelInfo(){
		mName="";
		mId="";
		mIsChoose=false;
	}
}
