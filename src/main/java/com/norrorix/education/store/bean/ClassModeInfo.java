/*
 * Pairs a class mode id with a display name that starts empty.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

public class ClassModeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mModeId;
	public String mClassName;

	public ClassModeInfo() {
		mClassName = "";
	}
}
