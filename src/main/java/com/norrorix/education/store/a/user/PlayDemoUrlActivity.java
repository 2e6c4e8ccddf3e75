/*
 * Plays a web page full screen in a QbSdk X5 WebView, with the page address passed in through the
 * "url" extra. getIntentData sets the window flags and computes a centred, fixed-ratio size that
 * initUI then applies to the WebView, so getIntentData must run first. initWebView loads the page,
 * either at once when the X5 core is already initialised or later from the PreInitCallback once
 * view setup succeeds. Lifecycle calls are forwarded to the WebView, back steps through its
 * history before closing, and onDestroy tears the view down and nulls it.
 */
package com.norrorix.education.store.a.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class PlayDemoUrlActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private WebView webView;
    /**
     * screenHeight is read from the display, while screenWidth is derived from that height.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout.LayoutParams layoutParams;

    /** 打开页面并播放 url 指向的网页（如课件预览地址） */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, PlayDemoUrlActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_play_demo_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // webView is bound in initUI, so these forwarding calls rely on initUI having run before
        // the first resume.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void getIntentData() {
        // 保持屏幕常亮，锁屏时显示并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 隐藏状态栏和虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        // Example: a height of 1080 gives a width of (int)(1080 × 1.52) = 1641, so the WebView is
        // 1641 × 1080 and centred in its parent.
        screenHeight = StoreUtils.getScreenHeight(this);
        screenWidth = (int) (screenHeight * 1.52);
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getSystemUiFlags() {
        int flags;
        // Hide the status bar and the navigation, sticky immersive on 4.4 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = 0;
        }
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.INVISIBLE;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return flags;
    }

    @Override
    public void initUI() {
        backView = (ImageView) findViewById(R.id.back_view);
        webView = (WebView) findViewById(R.id.about_webView);
        // Replaces the view's layout params with the centred fixed size that getIntentData built.
        webView.setLayoutParams(layoutParams);

        // Depending on QbSdk.isTbsCoreInited(), the page loads at once or later from m_initX5Listener. If that
        // callback reports failure, nothing is ever loaded.
        if (QbSdk.isTbsCoreInited())
            initWebView();
        else
            QbSdk.initX5Environment(this, m_initX5Listener);

    }

    private void initWebView() {
        // 设置背景透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WebSettings webSetting = webView.getSettings();
        // JavaScript, automatic window opening by scripts, file access and DOM storage are
        // switched on, and an app cache is placed under the app's files directory; support for
        // multiple windows is turned off.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setAppCachePath(getFilesDir().getPath());
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        webSetting.setDefaultTextEncodingName("utf-8");

        // Zoom support together with the built-in zoom controls allows pinch zoom, and
        // setUseWideViewPort makes the page honour its viewport meta tag.
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webView.setWebViewClient(webViewClient);
        // The page address comes in the "url" extra, which launch() sets.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Only onViewInitFinished acts. A successful init loads the page while the view still exists,
     * and the webView check skips loading if onDestroy has already nulled the field.
     */
    private QbSdk.PreInitCallback m_initX5Listener = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
        }

        @Override
        public void onViewInitFinished(boolean isSuccess) {
            if (isSuccess && webView != null)
                initWebView();

        }
    };

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view: {
                onBackPressed();
                break;
            }
        }
    }

    /**
     * An empty WebViewClient subclass, so every callback keeps its default behaviour; initWebView
     * installs it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
    };

    @Override
    public void onBackPressed() {
        // Back first pops the WebView's history, so each press returns one page; once no history
        // is left, the activity closes with the right-hand transition.
        if (webView.canGoBack())
            webView.goBack();
        else
            StoreUtils.finishWithRightTransition(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Teardown order: load an empty page, detach the view from its parent, then call
        // webView.destroy(). The field is nulled so the null check skips all of this on any later pass.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // super.onDestroy runs last, after the WebView has been torn down.
        super.onDestroy();
    }
}
