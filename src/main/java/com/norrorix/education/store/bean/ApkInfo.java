/*
 * Serializable record of one apk update download: its path, total size, bytes received so far and
 * progress, with the path starting empty.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

/**
 * app 绑定类
 *
 */
public class ApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String apkPath;//apk更新下载地址
    public long apkSize;//apk大小
    public int proValue;//当前apk下载的进度
    public long completeSize;//当前apk已经下载的大小
    
    public ApkInfo(){
    	apkPath="";
    }
}
