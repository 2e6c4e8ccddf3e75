package com.norrorix.education.store.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Set from the user-visible hint, and forced to true once the activity is created.
     */
    public boolean mIsVisible;//是否可见
    public boolean mIsPrepared = false;//标志位，View已经初始化完成
    /**
     * Belongs to this fragment instance, so each BaseFragment keeps its own flag.
     */
    public boolean mIsLoaded = false;//防止多次加载的标志位
    protected Bundle mSavedInstanceState;

    /**
     * 子类需要重写此方法获取界面标题
     *
     * @param r Resources
     * @return 需要显示的标题文本
     */
    public abstract CharSequence getTitle(Resources r);

    /**
     * 子类初始化控件
     */
    public abstract void initUI();

    /**
     * 子类的控件监听事件
     */
    public abstract void addEventListener();

    /**
     * 子类获取Intent数据
     */
    public abstract void getIntentData();

    /**
     * Tag each subclass supplies to identify itself.
     */
    public abstract String getSelfTag();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists, so lazyLoad implementations should check
        // mIsPrepared before touching views.
        if (getUserVisibleHint()) {
            mIsVisible = true;
            onVisible();
        } else {
            mIsVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
        // Runs every time the fragment becomes visible, not just the first time. Subclasses use
        // mIsLoaded to avoid repeat loads.
        lazyLoad();
    }

    /**
     * 懒加载
     */
    protected abstract void lazyLoad();

    /**
     * 不可见
     */
    protected void onInvisible() {

    }

    protected static final String ARG_COLOR = "arg.Color";

    protected int getColor() {
        // Bundle.getInt returns 0 when ARG_COLOR was never put in the arguments.
        return getArguments().getInt(ARG_COLOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is ready from here on, so lazyLoad can proceed after this point.
        mIsPrepared = true;
        mIsVisible = true;
        mSavedInstanceState = savedInstanceState;
        if (mSavedInstanceState != null) {
            // Without saved state, this fragment's flag keeps its current value.
            mIsLoaded = mSavedInstanceState.getBoolean("mIsLoaded");
        }
    }

}
