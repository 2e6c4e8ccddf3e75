package com.norrorix.education.store.courseedit.model;

/**
 * One lesson from a QueryLesson list entry. MyWareFragment's parse stores image paths with
 * imgprefix already prepended and stores lessonName and typeName URL-decoded. Counts are ints, and
 * scores and prices are doubles.
 */
public class LessonDetail {
    
    public	int 	id;
	public	int 	rid;
	public	String 	lessonName	= "";
	public	String 	faceImg	= "";
	public	String 	smallFaceImg	= "";
	public	String 	introduce = "";
	public	double 	lessonScore;
	public	int 	sortNum;
	public	int 	mainType;
	public	int 	subType;
	public	int 	makeMoney;
	public	int 	thirdType;
	public	String 	typeName = "";
	public	int 	enrollCounts;
	public	int 	payUserCounts;
	public	int 	viewCounts;
	public	String 	teacherUserId = "";
	public	int 	demoClassNums;
	public	double 	demoClassTotalPrice;
	public	double 	demoClassUnitPrice;
	public	double 	orderClassTotalPrice;
	public	double 	orderClassUnitPrice;
	public	double 	demoClassMinPrice;
	public	double 	orderClassMinPrice;
	public	String 	demoClassEnrollDate = "";
	public	String 	orderClassEnrollDate = "";
	public	String 	playDemoUrl = "";
	public	String 	addTime = "";
    /**
     * The parse in MyWareFragment never sets this field, so it stays 0 there.
     */
    public  int     index;
}
