package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;

/**
 * One document found by PdfWareFragment's scan: its absolute path, file name and length in bytes.
 * isImported starts at 0.
 */
public class PdfFile implements Serializable{

	public String 	filepath = "";
	public String 	name = "";
	public long length;
	public int isImported;
}
