/*
 * Groups LabelInfo entries under one type name and id, all starting empty, so callers can walk the
 * list without a null check.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 老师证书类型
 * 
 */
public class LabelTypeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mName;//类型名称
	public String mId;//类型编号
	public ArrayList<LabelInfo> mLabelInfos;//该类型下的所有具体证书类型
	
	public LabelTypeInfo(){
		mName="";
		mId="";
		mLabelInfos=new ArrayList<LabelInfo>();
	}
}
