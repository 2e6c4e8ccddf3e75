package com.norrorix.education.store.courseedit.model;

import com.norrorix.education.store.courseedit.Ui.ImageOrTextView;

import java.util.ArrayList;

/**
 * One page of content: a title, an index, a selected flag and the ImageOrTextView items placed on
 * it. It holds views and is not Serializable.
 */
public class PageContent {

	public String title = "";
	public int index;
	public boolean selected = false;
	public ArrayList<ImageOrTextView> items = new ArrayList<ImageOrTextView>();
}
