/*
 * Gives every page the same startup order: set the layout, bind views, read intent extras, build
 * the UI, then attach listeners.
 */
package com.norrorix.education.store.a;

import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * 页面基类：设置布局并绑定控件，然后依次调用 getIntentData、initUI、addEventListener。
 * 权限申请沿用 BaseFragmentActivity（hasPermission、requestPermission，允许后回调 doYourNeedDo）。
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind needs the inflated layout, so it must follow setContentView.
        setContentView(layoutView());
        ButterKnife.bind(this);
        // Intent data is read before initUI, so subclasses can use extras such as titles or ids
        // while building views.
        getIntentData();
        initUI();
        addEventListener();
    }

    /** 页面布局 id */
    protected abstract int layoutView();

    /** 读取启动页面时传入的数据 */
    protected abstract void getIntentData();

    /** 初始化控件 */
    protected abstract void initUI();

    /** 设置监听 */
    protected abstract void addEventListener();
}
