/*
 * Process-wide registry of running APK downloads, keyed by download URL. It pairs each DLThread
 * with the ApkDownloader that owns it. ApkDownloader.download() registers a pair, and the
 * downloader's handler removes it when the download finishes or stops on an error.
 */
package com.norrorix.education.store.utils.thread.download;

import java.util.HashMap;

public class ApkDownloadManager {

	//存放下载线程
	private HashMap<String, ApkDownloader.DLThread> tmap = null;
	//存放下载Downloader
	private HashMap<String, ApkDownloader> dmap = null;
	//唯一实例
	private static ApkDownloadManager instance = null;
	
	private ApkDownloadManager(){
		tmap = new HashMap<String, ApkDownloader.DLThread>();
		dmap = new HashMap<String, ApkDownloader>();
	}
	
	/**
	 * Lazily creates the single instance. The method is synchronized so that concurrent first
	 * calls share one object.
	 */
	public static synchronized ApkDownloadManager getInstantce(){
		if(instance == null){
			instance = new ApkDownloadManager();
		}
		return instance;
	}
	/**
	 * 下载完成或者取消下载时清除下载线程
	 * 
	 * @param key
	 */
	public synchronized void removeThreadByKey(String key) {
		tmap.remove(key);
		dmap.remove(key);
	}
	/**
	 * 返回参数key指向的下载线程，同时删除下载管理
	 * 
	 * @param key
	 * @return 下载线程
	 */
	public synchronized ApkDownloader.DLThread removeAndReturnThreadByKey(String key){
		ApkDownloader.DLThread t = tmap.get(key);
		// Both maps are cleared for the key. The returned thread is the one stored before removal,
		// or null if there was none.
		removeThreadByKey(key);
		return t;
	}
	/**
	 * 添加到下载管理中
	 * 
	 * @param key
	 * @param t
	 * @param d
	 */
	public synchronized void addThread(String key, ApkDownloader.DLThread t, ApkDownloader d){
		tmap.put(key, t);
		dmap.put(key, d);
	}
	/**
	 * 指定的url是否已在下载管理中
	 * @param url
	 * @return
	 */
	public boolean isExist(String url){
		// A URL counts as present only when both maps hold it.
		if(tmap.containsKey(url)){
			return dmap.containsKey(url);
		}else{
			return false;
		}
	}
	public int getdownCount(){
		// Counts downloaders; addThread always registers each one together with its thread.
		return dmap.size();
	}
	/**
	 * 返回实际的下载线程
	 * 
	 * @param key
	 * @return
	 */
	public ApkDownloader.DLThread getThreadByKey(String key) {
		return tmap.get(key);
	}
	/**
	 * 返回实际执行的下载，定义了下载相关的数据
	 * 
	 * @param key
	 * @return
	 */
	public ApkDownloader getDownloaderByKey(String key){
		return dmap.get(key);
	}
	
}
