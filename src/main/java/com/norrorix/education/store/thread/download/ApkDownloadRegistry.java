/*
 * Keeps one process-wide record of each running package download thread, paired with the
 * downloader that started it and keyed by a string. This lets the finish and failure handlers drop
 * both entries with the same key that was used to register them.
 */
package com.norrorix.education.store.thread.download;

import java.util.HashMap;

import com.norrorix.education.store.thread.download.ApkDownloader.ApkDownloadThread;

public class ApkDownloadRegistry {
	
	private HashMap<String, ApkDownloadThread> threads;
	private HashMap<String, ApkDownloader> downloaders;
	private static ApkDownloadRegistry instance = null;
	
	private ApkDownloadRegistry() {
		threads = new HashMap<String, ApkDownloadThread>();
		downloaders = new HashMap<String, ApkDownloader>();
	}
	
	public static synchronized ApkDownloadRegistry getInstance() {
		if (instance == null) {
			instance = new ApkDownloadRegistry();
		}
		return instance;
	}
	
	public synchronized void remove(String uid) {
		threads.remove(uid);
		downloaders.remove(uid);
	}
	
	/**
	 * Returns the thread stored under the key, or null if there is none, and removes the key from
	 * both maps in the same synchronized step.
	 */
	public synchronized ApkDownloadThread take(String uid) {
		ApkDownloadThread t = threads.get(uid);
		remove(uid);
		return t;
	}
	
	public synchronized void put(String uid, ApkDownloadThread t, ApkDownloader d) {
		threads.put(uid, t);
		downloaders.put(uid, d);
	}
	
	public boolean contains(String uid) {
		return threads.containsKey(uid) && downloaders.containsKey(uid);
	}

}
