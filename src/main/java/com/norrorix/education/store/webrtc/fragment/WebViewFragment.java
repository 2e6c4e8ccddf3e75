/*
 * Hosts a WebView that shows a paged presentation and drives it through the page's eqxiu
 * JavaScript object. loadPPT records a document and calls gotoSite to load its URL; when loading
 * finishes, getMaxPage reads the page count and a delayed runnable calls lockPage. switchNextPage,
 * switchPrevPage and setCurrentPage change the one-based currentPage, then call applyJavaScript
 * with a zero-based index. On KitKat and later its callback takes the index the script reports,
 * updates the ContentFragment tagged webview_board and, when this user has write control,
 * broadcasts the new page through MutiCallActivity.
 */
package com.norrorix.education.store.webrtc.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.webrtc.draw.MessagePacket;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WebViewFragment extends Fragment implements View.OnClickListener{
	public MutiCallActivity mutiCallActivity;
	public String url = "http://www.presentation.example:8081/v/U80406BF7REH6527";
	public String sceneID = "";
	public int currentPage = 1;
	/**
	 * Zero means the count is unknown, either not yet read or reported as null; the paging methods
	 * then treat the document as unbounded.
	 */
	public int maxPage = 0;
	public String pptName = "测试";
	/**
	 * Keyed by file ID, holding the URL and page first seen for each document.
	 */
	private HashMap<String,pptPage> pptPageHashMap = new HashMap<String,pptPage>();

	private WebView webView;
	private int oldPage;
	/**
	 * Direction of the last step, read in applyJavaScript's callback to choose the packet's
	 * detailtype.
	 */
	private boolean bNextPage;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Runs eqxiu.setlockPage(1) in the page; evaluateJavascript needs KitKat, so older releases
	 * run the script as a javascript: URL. It does nothing until onCreateView has set webView.
	 */
	public void lockPage(){
		if (webView != null) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript("javascript:eqxiu.setlockPage(1)", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
					}
				});
			} else {
				webView.loadUrl("javascript:eqxiu.setlockPage(1)");
			}
		}
		
	}
	public void switchNextPage() {
		if (webView != null) {
			oldPage = currentPage;
			// With maxPage 0 the page just increments; with maxPage 5 and currentPage 5 the else
			// branch wraps to page 1. The script gets currentPage - 1 because goPage takes a
			// zero-based index.
			if (maxPage == 0|| currentPage < maxPage) {
				bNextPage = true;
				currentPage++;
				applyJavaScript(currentPage-1,true);
			}else if(maxPage > 0){
				currentPage = 1;
				bNextPage = true;
				applyJavaScript(currentPage-1,true);
			}
		}
	}

	public void switchPrevPage() {
		if (webView != null) {
			oldPage = currentPage;
			// Stepping back from page 1 wraps to maxPage only when the count is known; with
			// maxPage 0 nothing happens.
			if (currentPage > 1) {
				currentPage--;
				bNextPage = false;
				applyJavaScript(currentPage-1,true);
			}else if(maxPage > 0){
				currentPage = maxPage;
				bNextPage = false;
				applyJavaScript(currentPage-1,true);
			}
		}
	}
	/**
	 * A result of null becomes 0. This runs only on KitKat and later, so on older releases maxPage
	 * stays 0.
	 */
	private void getMaxPage(){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript("eqxiu.totalPages()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					if(s.compareToIgnoreCase("null") == 0){
						maxPage = 0;
					}else{
						maxPage = Integer.parseInt(s);
					}
				}
			});
		}
	}
	/**
	 * isNeedNotify is true for local navigation and false for setCurrentPage, so a page set from
	 * outside is not broadcast again.
	 */
	private void applyJavaScript(int toPage, final boolean isNeedNotify){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final String script = "eqxiu.goPage("+toPage+")";

			webView.evaluateJavascript(script, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					// A result of null or -1 means goPage reported no page, so currentPage keeps
					// the value the caller set.
					if(s.equals("null") || s.equals("-1")){
						
					}else{
						ContentFragment cf = (ContentFragment)getFragmentManager().findFragmentByTag("webview_board");
						// The reported index wins over the caller's value; for example, a result
						// of 2 sets page 3 here and in the board fragment.
						currentPage = Integer.valueOf(s)+1;
						cf.setCurrentPage(currentPage);

						if (mutiCallActivity.mCurUserSetting.mControlWrite) {
							if(isNeedNotify){
								MessagePacket msgPacket = new MessagePacket();
								msgPacket.datatype = 2;
								// detailtype 4 marks a forward step and 3 a backward one.
								if (bNextPage)
									msgPacket.detailtype = 4;
								else
									msgPacket.detailtype = 3;
								msgPacket.sceneID = sceneID;

								mutiCallActivity.mTimeTableInfo.mPageId = currentPage;
								mutiCallActivity.mTimeTableInfo.mCover = 0;
								msgPacket.hbpage = currentPage;
								msgPacket.hbtype = MutiCallActivity.BOARD_PPT;
								msgPacket.mutiCallActivity = mutiCallActivity;
								String strSendMsg = msgPacket.jsonSetCurrentPagePacket();
								//ppt加入同步所有人功能
								
								mutiCallActivity.sendMessageToAll(strSendMsg);
								if (mutiCallActivity.mCurUserSetting.mIdentity.equals("2")) {
									mutiCallActivity.pptPaging(currentPage);
								}
							}

						}
						mutiCallActivity.refreshPttButtonContent();

					}
				}
			});
		}else {

			// No result comes back on older releases, so currentPage stays as the caller set it
			// and nothing is broadcast.
			webView.loadUrl("javascript:eqxiu.goPage("+toPage+")");
		}
		// Runs right after the page request, before the asynchronous callback.
		lockPage();
	}
	public int getCurrentPage(){
		return currentPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.contentfragment, container, false);
		webView = (WebView) root.findViewById(R.id.id_pptview);
		initWebView();
		return root;
	}
	
	/**
	 * Pages below 1, and calls made before the view exists, are ignored.
	 */
	public void setCurrentPage(int page){
		if(webView != null && page >= 1){
				oldPage = currentPage;
				currentPage = page;
				applyJavaScript(page - 1,false);
		}
	}
	public void loadPPT(String fileID, String httpurl, String fileName,int curpage){
		// A null or empty file ID or URL leaves the current document loaded.
		if(fileID == null || httpurl == null || fileID.length() == 0 || httpurl.length() == 0){
			return;
		}
		// Only the first call for a file ID fills the map; later calls for that ID leave its entry
		// unchanged.
		if(!pptPageHashMap.containsKey(fileID)){
			pptPage page = new pptPage();
			page.currentPage = curpage;
			page.url = httpurl;
			page.sceneID = fileID;
			pptPageHashMap.put(fileID, page);
		}
		
		sceneID = fileID;
		url = httpurl;
		currentPage = curpage;
		pptName = fileName;
		
		gotoSite();
	}
	
	public void gotoSite() {
		
		// Page 1 loads the URL as given; with currentPage 3 the stored url gains &toPage=3 before
		// loading.
		if(currentPage > 1){
			url = url + "&toPage=" + currentPage;
 		}
		
		webView.loadUrl(url);
		lockPage();
	}

	private Handler mHandler = new Handler() {
	};
	
	private void initWebView() {
		   
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e("WebView>>>>>>>",""+newProgress);
				super.onProgressChanged(view, newProgress);

			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}



			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}


			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			
		});

		// Loads whatever document the fields hold when the view is created; loadPPT returns early
		// if sceneID or url is empty.
		loadPPT(sceneID,url, pptName,currentPage);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The setter is public from Jelly Bean on; before that it is looked up by reflection, and
		// any failure is only printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView. getSettings().setAllowUniversalAccessFromFileURLs(false);
		} else {
			try {
				Method m = webView.getSettings().getClass().getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (null!=m) {
					m.invoke(webView.getSettings(), false);
				}
			} catch (NoSuchMethodException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A back press goes back in the WebView's history when there is one; otherwise the
				// event is left for the activity.
				boolean flag = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					webView.goBack();
					Toast.makeText(getActivity(), "ok", Toast.LENGTH_SHORT).show();
					flag = true;
				}
				return flag;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				

				// get max page
				
				getMaxPage();
				mHandler.postDelayed(mRunnable, 1000);				
			}
	
		});
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			lockPage();
		}

	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Assumes onCreateView has run, since webView is used without a null check.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroy();
	}
}
