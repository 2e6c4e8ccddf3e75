/*
 * Holds the URL, scene ID and starting page recorded for one document.
 */
package com.norrorix.education.store.webrtc.fragment;

class pptPage {
	String url;
	String sceneID;
	int currentPage;
}
