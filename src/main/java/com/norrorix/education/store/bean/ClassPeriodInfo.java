/*
 * Holds one class period's id and name with a selection flag, starting unselected with an empty
 * name.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class ClassPeriodInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mPeriodId;
	public String mPeriodName;
	public boolean mIsSelected;
	public ClassPeriodInfo() {
		mPeriodName = "";
		mIsSelected=false;
	}
}
