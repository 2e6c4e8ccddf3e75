package com.norrorix.education.store.courseedit.model;

import java.util.ArrayList;

/**
 * Holds one school's reply: room name, image prefix, the already prefixed face image, rid and its
 * lessons. MyWareFragment fills and reuses it.
 */
public class FolderInfo {
    
    public	String 	roomName	= "";
    public	String 	imagePrefix = "";
    public  String  roomFaceImg = "";
    public	int 	rid;
    public  ArrayList<LessonDetail> lessons = new ArrayList<LessonDetail>();
}
