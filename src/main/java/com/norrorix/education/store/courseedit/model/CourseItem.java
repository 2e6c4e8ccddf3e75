package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;

/**
 * Serializable record of one course item: an id, a name, an isChoose flag, two double time values
 * and a cat string, with both strings defaulting to empty.
 */
public class CourseItem implements Serializable {
	public int id;
	public String name = "";
	public int isChoose;
	public double totaltime;
	public double delaytime;
	public String cat = "";
}
