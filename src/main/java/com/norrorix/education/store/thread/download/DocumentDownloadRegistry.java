/*
 * Process-wide singleton that pairs each running document download thread with its downloader
 * under the resource URL. The downloader's handler uses it to drop both once the thread reports
 * completion or an error. Every method except contains is synchronized on the single instance.
 */
package com.norrorix.education.store.thread.download;

import java.util.HashMap;

import com.norrorix.education.store.thread.download.DocumentDownloader.DocumentDownloadThread;

public class DocumentDownloadRegistry {
	
	private HashMap<String, DocumentDownloadThread> threads;
	private HashMap<String,DocumentDownloader> downloaders;
	private static DocumentDownloadRegistry instance = null;
	
	private DocumentDownloadRegistry() {
		threads = new HashMap<String, DocumentDownloadThread>();
		downloaders = new HashMap<String, DocumentDownloader>();
	}
	
	public static synchronized DocumentDownloadRegistry getInstance() {
		if (instance == null) {
			instance = new DocumentDownloadRegistry();
		}
		return instance;
	}
	
	public synchronized void remove(String url) {
		threads.remove(url);
		downloaders.remove(url);
	}
	
	public synchronized DocumentDownloadThread take(String url) {
		DocumentDownloadThread t = threads.get(url);
		remove(url);
		return t;
	}
	
	public synchronized void put(String url, DocumentDownloadThread t, DocumentDownloader downloader) {
		threads.put(url, t);
		downloaders.put(url,downloader);
	}
	
	/**
	 * True only when both maps hold the URL; put always fills both maps together, so they normally
	 * agree.
	 */
	public boolean contains(String url) {
		return threads.containsKey(url) && downloaders.containsKey(url);
	}

}
