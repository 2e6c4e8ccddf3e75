package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable courseware record with ids, code, paths, name, description, creator, status and
 * paging fields, plus its PageInfo pages in infos. The serialVersionUID is fixed at 1.
 */
public class WareInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public int rid;
	public int wareid;
	public String warecode = "";
	public String coverimgpath = "";
	public String imgprefix = "";
	public String path = "";
	public String mpath="";
	public String mPreViewPath = "";  //预览地址
	public String warename = "";
	public String warediscription = "";
	public String uid = "";
	public String createtime= "";
	public int sortnum;
	public int status;
	public int currentpage;
	public int firstpageid;
	
	
	public int isimpoered;
	
	public ArrayList<PageInfo> infos = new ArrayList<PageInfo>();
	
	/**
	 * Starts false. No shown code sets or reads it.
	 */
	public boolean mHadAdd = false;
}
