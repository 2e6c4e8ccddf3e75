/*
 * Keeps app-wide state in static members: an int switch value stored in preferences under
 * "mSwitchType", and one shared list of picked images. The helpers add to, remove from, test and
 * replace that list, matching images by mFilePath.
 */
package com.norrorix.education.store.bean;

import android.content.Context;

import com.norrorix.education.store.utils.PreferenceUtils;

import java.util.ArrayList;

public class DiyInfo {

	public static final int CHOOSE_TOPIC_COVER_IMG=0;//选择专题封面
	public static final int CHOOSE_USER_COVER_IMG=1;//选择用户封面
	public static final int Add_INTRODUCE_IMG=51;//添加介绍图片
	public static final int CHOOSE_IMG_LINE_ONE=50;//进入图片选择界面，可以单张选择
	public static final int Add_PICTURE_FRAGMENT_IMG=52;//添加图片
	public static final int Add_HomeWork_Create_Topic=53;//添加题目
	public static final int Add_HomeWork_Create_Answer=54;//添加答案
	public static final int Add_HomeWork_Edit=55;
	public static final int CHOOSE_IMG_LINE_LIST=90;//进入图片选择列表界面
	public static final int CHOOSE_TEACHER_CERTIFICATE=91;//选择老师证书
	
	//用于存储全局变量
	public static int getmSwitchType(Context context) {
		return PreferenceUtils.getInstance().getInt2(context, "mSwitchType", 0);
	}
	public static void setmSwitchType(Context context,int value) {
		PreferenceUtils.getInstance().putInt(context, "mSwitchType", value);
	}
				
	public static ArrayList<ImageInfo> mImageList=new ArrayList<ImageInfo>();//已选择的图片列表
	public static ArrayList<ImageInfo> getmImageList() {
		return mImageList;
	}
	/**
	 * No duplicate check is made here; call isExist first to keep one entry per path.
	 */
	public static void addImage(ImageInfo image){
		mImageList.add(image);
	}
	/**
	 * The image must already be listed. With no path match the index stays -1 and remove(-1)
	 * throws IndexOutOfBoundsException. With duplicates the loop ends on the last match, so only
	 * that entry is removed.
	 */
	public static void deleteImage(ImageInfo image){
		int mPos=-1;
		for(int i=0;i<mImageList.size();i++){
			if(mImageList.get(i).mFilePath.equals(image.mFilePath)){
				mPos=i;	
			}
		}
		mImageList.remove(mPos);
	}
	public static void clearImageList(){
		if(mImageList!=null&&mImageList.size()>0){
			mImageList.clear();
		}
	}
	/**
	 * The parameter hides the static field. The list is cleared before the copy, so passing the
	 * list from getmImageList leaves it empty, since both names then point at one object.
	 */
	public static void setmImageList(ArrayList<ImageInfo> mImageList) {
		DiyInfo.clearImageList();
		for(int i=0;i<mImageList.size();i++){
			DiyInfo.addImage(mImageList.get(i));
		}
	}
	
	
	
	public static boolean isExist(ImageInfo image){
		boolean isExist=false;
		for(int i=0;i<mImageList.size();i++){
			if(mImageList.get(i).mFilePath.equals(image.mFilePath)){
				isExist=true;
				break;
			}
		}
		return isExist;
	}
	

}
