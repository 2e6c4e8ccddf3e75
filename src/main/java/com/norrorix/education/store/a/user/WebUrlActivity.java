/*
 * Full-screen page that loads one URL into a WebView under a title bar. start packs a string
 * resource id and the URL into the Intent. initUI relies on getIntentData having filled titleId
 * and url, and addEventListener relies on initUI having found backView. Back presses walk the
 * WebView history first and close the page only when none is left.
 */
package com.norrorix.education.store.a.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 网页页面：标题栏显示传入的标题，下面的 WebView 打开传入的地址（服务条款、隐私政策、购买须知、关于我们等）。
 * 页面内的链接仍在本页打开，返回键先回退网页历史。
 */
public class WebUrlActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView titleText;
    private WebView webView;
    private int titleId;
    private String url = "";

    /**
     * The extra keys must match the ones read in getIntentData; a titleId of 0 leaves the layout's
     * title unchanged.
     */
    public static void start(Context context, int titleId, String url) {
        Intent intent = new Intent(context, WebUrlActivity.class);
        intent.putExtra("mTitleId", titleId);
        intent.putExtra("mUrl", url);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_web_url;
    }

    @Override
    protected void getIntentData() {
        titleId = getIntent().getIntExtra("mTitleId", 0);
        // Null when the caller put no URL; initUI then loads nothing.
        url = getIntent().getStringExtra("mUrl");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        if (titleId != 0) {
            titleText.setText(titleId);
        }
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView,
                // which is what gives onBackPressed a history to step back through.
                view.loadUrl(url);
                return true;
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void addEventListener() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                // The title bar's back button behaves exactly like the system back key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // webView is null after onDestroy, so a late back press just finishes the page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            StoreUtils.finishWithRightTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
