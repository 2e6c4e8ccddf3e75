/*
 * Shows a web page in a full-screen dialog. The constructor shows the AlertDialog, then initWindow
 * installs the layout, sizes it to the screen, and has a WebViewHelper add its view into the
 * rl_web container and load the given url. Outside touches do not close it, while cancelability is
 * left at the builder default.
 */
package com.norrorix.education.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.ScreenUtils;
import com.norrorix.education.store.utils.WebViewHelper;

public class WebDialog {
	private String tag = "trh"+getClass().getSimpleName();

	private AlertDialog dialog;

	private RelativeLayout webContainer;//web容器

	private Context context;

	String url;
	WebViewHelper webHelper;

	public WebDialog(Context context,String url) {
		this.url = url;
		this.context = context;
		synchronized (WebDialog.class) {
			// dialog is an instance field and is still null here, so each WebDialog builds its own
			// dialog, and the isShowing check finds it not yet shown.
			if (dialog == null) {
				dialog = new AlertDialog.Builder(context).create();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			initWindow();
		}
	}

	private void bindViews(Window window){
		webContainer = window.findViewById(R.id.rl_web);
	}

	private void initWindow(){
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_web);

		//设置全屏
		WindowManager.LayoutParams params = window.getAttributes();
		// Height and width come from ScreenUtils, so the window covers the whole screen.
		params.height = ScreenUtils.getScreenHeight();
		params.width = ScreenUtils.getScreenWidth();
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景

		bindViews(window);

		webHelper = new WebViewHelper(context);
		// The web view fills the container in both directions.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webHelper.addView(webContainer,layoutParams);
		// Loading starts only after the web view is attached to the container.
		webHelper.loadUrl(url);
	}
}
