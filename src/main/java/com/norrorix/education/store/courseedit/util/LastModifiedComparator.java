/*
 * Orders PhotoItems by mLastModified, newest first; compare casts both arguments to PhotoItem.
 */
package com.norrorix.education.store.courseedit.util;

import com.norrorix.education.store.courseedit.model.PhotoItem;

import java.util.Comparator;

/**
 * 按照最后修改时间倒序比较图片的比较器，实现Comparator接口
 *
 */
public class LastModifiedComparator implements Comparator{
	 public int compareLastModified(PhotoItem obj1, PhotoItem obj2){
		// For example, times 5 and 9 give 1, so 9 sorts before 5.
		return obj1.mLastModified < obj2.mLastModified ? 1 : obj1.mLastModified == obj2.mLastModified ? 0 : -1;	 
	 }

	@Override
	public int compare(Object o1, Object o2) {		
		return compareLastModified((PhotoItem)o1,(PhotoItem)o2);
	}
}
