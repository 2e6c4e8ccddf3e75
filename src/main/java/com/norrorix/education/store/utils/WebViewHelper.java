/*
 * Creates one WebView with JavaScript on and keeps navigation inside it: the client reloads every
 * requested URL in the same view. addView places the view in a container, and loadUrl starts the
 * first page.
 */
package com.norrorix.education.store.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 创建一个 WebView，加入到指定容器并加载网页；页面内的链接仍在该 WebView 中打开
 */
public class WebViewHelper {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewHelper(Context context) {
		webView = new WebView(context);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The load above does the navigation. Returning true tells the system the URL is
				// handled, so it is not passed anywhere else.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void addView(ViewGroup container, ViewGroup.LayoutParams params) {
		container.addView(webView, params);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
