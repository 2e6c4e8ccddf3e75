/*
 * Base fragment that tracks whether its activity has been created and whether it is marked
 * visible, and calls the subclass's loadData when it becomes visible. Subclasses check
 * mViewCreated and mIsVisibleToUser before doing any work.
 */
package com.norrorix.education.store.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {
    public boolean mViewCreated = false;
    public boolean mIsVisibleToUser;
    protected Bundle savedState;
    public final int invalidPosition = -999;
    public boolean sLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mIsVisibleToUser follows getUserVisibleHint(), not the argument passed in.
        if (getUserVisibleHint()) {
            mIsVisibleToUser = true;
            onVisible();
        } else {
            mIsVisibleToUser = false;
            onInvisible();
        }
    }

    /**
     * A setUserVisibleHint call can reach loadData before onActivityCreated, so loadData has to
     * cope with views that do not exist yet.
     */
    protected void onVisible() {
        loadData();
    }

    protected abstract void loadData();

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mViewCreated = true;
        // Visibility is assumed true once the activity exists, so a fragment that never receives a
        // visibility hint still loads.
        mIsVisibleToUser = true;
        savedState = bundle;
        if (savedState != null) {
            // sLoaded belongs to this fragment instance, so restoring it affects only this fragment.
            sLoaded = savedState.getBoolean("mIsLoaded");
        }
    }

    protected void onInvisible() {

    }
}
