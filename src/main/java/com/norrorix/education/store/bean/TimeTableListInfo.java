/*
 * Wraps a list of timetable entries in one Serializable object; the list starts empty rather than
 * null, so callers can add to it at once.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeTableListInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public ArrayList<TimeTableInfo> mTimetables = new ArrayList<TimeTableInfo>();
}
