/*
 * Holds one catalogue entry of a class: catalogue id, name and index plus the class id, with the
 * name starting empty and the ints at 0.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class ClassContentInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int mCatalogId;
	public String mCatalogName;
	public int mCatalogIndex;
	public int mClassId;
	public ClassContentInfo(){
		mCatalogName="";
	}
}
