/*
 * Shows a modal popup centred over a parent view, with a web view that loads a preview URL. The
 * constructor inflates the layout and shows the popup at once, sized to the largest 1.52:1 box
 * that fits the screen. Dismissing it, including through the close button, tells AnimationActivity
 * to show its save button again. Link navigation inside the page reloads the given URL instead of
 * following the link.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.edit.AnimationActivity;
import com.norrorix.education.store.courseedit.util.CommonUtils;

public class PreviewPopup {
    Context context;
    PopupWindow popupWindow;
    View rootView;
    ImageView closeButton;
    WebView webView;
    String url;
    ViewGroup parent;

    public PreviewPopup(Context context, String url, ViewGroup parent) {
        this.context = context;
        this.url = url;
        this.parent = parent;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.previewlayout, null);
        closeButton = (ImageView) rootView.findViewById(R.id.img_close);
        webView = (WebView) rootView.findViewById(R.id.web_preview);
        showPopup();
    }

    void showPopup() {
        int screenW = CommonUtils.getScreenWidth(context);
        int screenH = CommonUtils.getScreenHeight(context);
        int ratioW,ratioH;
        float ratio = 1.52f;
        // Fits the box inside the screen. A 1920x1080 screen (about 1.78) is wider than 1.52, so
        // the height stays 1080 and the width becomes 1641; a 1280x1000 screen (1.28) keeps width
        // 1280 and gets height 842.
        if ((float)screenW/screenH < ratio) {
            ratioW = screenW;
            ratioH = (int)(screenW/ratio);
        } else {
            ratioH = screenH;
            ratioW = (int)(screenH*ratio);
        }

        // The true argument makes the popup focusable, so it takes key and touch input while
        // shown.
        popupWindow = new PopupWindow(rootView, ratioW, ratioH, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, not only the close button, so the save button returns
                // however the popup is closed.
                AnimationActivity.getInstance().showSaveButton();
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        initWebView();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    void initWebView() {
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the original url for any navigation request, and returning true stops the
                // WebView from opening the requested page itself.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
