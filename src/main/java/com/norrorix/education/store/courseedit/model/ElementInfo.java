package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable description of one placed element: its size and play size, left/top position, a
 * float angle in degreee, x/y offsets, an image path, text and content strings with TextData, and
 * a list of CourseItem. The fixed serialVersionUID of 1 keeps stored forms readable after
 * compatible field changes.
 */
public class ElementInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int type; 
	public int width;
	public int height;
	public int playwidth;
	public int playheight;
	public int left;
	public int top;
	public float degreee;
	public float yDis;
	public float xDis;
	public String imgPath = "";
	public TextData data;
	public String text = "";
	public String content = "";
	public int position;
	//课件列表
	public ArrayList<CourseItem> list = new ArrayList<CourseItem>();
}
