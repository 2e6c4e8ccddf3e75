/*
 * Orders ImageInfo objects by mLastModified descending, newest first, by comparing rhs against
 * lhs; other types fail the cast.
 */
package com.norrorix.education.store.utils;

import com.norrorix.education.store.bean.ImageInfo;

import java.util.Comparator;

public class ImageInfoComparator implements Comparator{

	public int compare(Object lhs, Object rhs) {
		return compareLastModified((ImageInfo)lhs, (ImageInfo)rhs);
	}

	public int compareLastModified(ImageInfo lhs, ImageInfo rhs) {
		return Long.valueOf(rhs.mLastModified).compareTo(Long.valueOf(lhs.mLastModified));
	}
}
