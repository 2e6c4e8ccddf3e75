package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;

/**
 * Serializable page record tying a page id and page number to its rid and wareid, with creation
 * time and text strings.
 */
public class PageInfo implements Serializable{

	public int rid;
	public int wareid;
	public int pageid;
	public int pagenum;
	public String create_time = "";
	public String content_text = "";
}
