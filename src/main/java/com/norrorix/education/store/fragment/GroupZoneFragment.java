/*
 * Fragment that keeps one inflated view for its whole life and loads its content only once it is
 * both set up and visible. onActivityCreated reads the login user name and image options, marks
 * the fragment prepared and visible, and restores the loaded flag from saved state unless the
 * "isCover3" preference is set, then calls lazyLoad. lazyLoad either rebuilds the UI from restored
 * state or fetches data. onResume and every hidden-state change post message 1 to the handler.
 */
package com.norrorix.education.store.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.SharedPreferenceUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GroupZoneFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private Bundle mSavedInstanceState;
    /**
     * Class name plus creation time in milliseconds, so instances created in different
     * milliseconds get different tags.
     */
    private final String mTAG = GroupZoneFragment.class.getSimpleName() + System.currentTimeMillis();

    private DisplayImageOptions mOptions;
    /**
     * Fixed tag returned by getSelfTag, shared by every instance, unlike mTAG.
     */
    private final static String FragmentTAG = "tag.GroupZoneFragment";
    private String mUserName = "";
    /**
     * Set true only at the end of onActivityCreated, so lazyLoad returns early on any call made
     * before setup.
     */
    private boolean mIsPrepared = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance. Later calls detach the cached view from
        // its old parent first, since adding a view that still has a parent throws
        // IllegalStateException.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_teacher_background, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
        mIsVisible = true;
        mSavedInstanceState = savedInstanceState;
        // When this preference is true the saved bundle is dropped, so lazyLoad calls getData
        // instead of showUI even after a restore.
        boolean isCover = SharedPreferenceUtil.getIntance().getBooleanData(getContext(), "isCover3", false);
        if (isCover) {
            mSavedInstanceState = null;
        }
        if (mSavedInstanceState != null) {
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        }
        lazyLoad();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated to decide whether a restore can skip fetching.
        outState.putBoolean("isLoaded", mIsLoaded);
    }

    @Override
    protected void lazyLoad() {
        // Loading needs all four conditions: visible, attached to an activity, that activity not
        // finishing, and setup done.
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        // The bundle is cleared so the restored path runs only once. For example, after rotation
        // with isLoaded true, the first call shows the UI and any later call fetches.
        if (mSavedInstanceState != null && mIsLoaded) {
            mSavedInstanceState = null;
            showUI();
        } else {
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posted for both hiding and showing.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(1);
    }


    @Override
    public void getIntentData() {
        mUserName = Util.getLoginUserName(getContext());
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_add_white, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
    }


    @Override
    public void initUI() {

    }

    @Override
    public void addEventListener() {

    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps and any tap before data has loaded.
        if (Util.isFastDoubleClick()) {
            return;
        }
        if (!mIsLoaded) {
            return;
        }
        int id_ = view.getId();
    }


    private void getData() {

    }

    private void showUI() {

    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "GroupZoneFragment";
    }

    @Override
    public String getSelfTag() {
        return FragmentTAG;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

}
