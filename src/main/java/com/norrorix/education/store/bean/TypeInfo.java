/*
 * Describes a type node whose mTypes list holds child TypeInfo objects of the same class, so
 * instances form a tree that serializes as one.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TypeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
    public int mTypeId = 0,mParentId = 0,mThirdTypeId = 0;
    public String mTypeName = "",mFaceImg = "";
    public ArrayList<TypeInfo> mTypes = new ArrayList<TypeInfo>();
}
