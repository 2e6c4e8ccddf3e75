/*
 * Lists the device's images in a vertical RecyclerView, loading them off the main thread in an
 * AsyncTask while a looping animation covers the list. The query cursor is opened once and kept in
 * mCursor, and mLastCount records how many rows it had. When a result with request code 10 comes
 * back, the fragment reloads only if the cursor now reports more rows than before. The loaded list
 * and the counters go into the saved state, so a recreated fragment can show the old list without
 * querying again.
 */
package com.norrorix.education.store.fragment.img;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.img.ImageCategoryAdapter;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.ImageUtil;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;

import java.util.ArrayList;

public class ImageCategoryFragment extends Fragment {

	private RelativeLayout mLoad_View;
	private RecyclerView mRecycler_View;

	private View mView;

	/**
	 * Each finished load replaces this list rather than filling it, and onPreExecute clears the
	 * current list first.
	 */
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

	//线程执行完成之前来回切换问题
	private boolean mIsLoaded = false;

	//防止重复加载
	private Cursor mCursor = null;
	/**
	 * Row count of the cursor at the last load, or 0 when no cursor could be opened.
	 */
	private int mLastCount;

	private AnimationDrawable mAnimationDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			// Inflated without a parent, so the layout params on the XML root are not applied.
			// Later calls detach this same view and return it again.
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		} else {
			ViewGroup group = (ViewGroup) mView.getParent();
			if (group != null) {
				group.removeView(mView);
			}
		}
        return mView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("imageList", mImageList);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("lastCount", mLastCount);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		getIntentData();
        initUI();
        addEventListener();
		// A fresh start always loads. A restored fragment reuses the saved list only if a load had
		// finished before saving; otherwise it loads again.
		if (savedInstanceState == null) {
			getDatas();
		} else {
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			if (mIsLoaded) {
				mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				// mCursor is not saved, so after recreation it stays null until the next load or a
				// request-code-10 result opens a new one.
				mLastCount = savedInstanceState.getInt("lastCount");
				showUI();
			} else {
				getDatas();
			}
		}
    }

	private void getIntentData() {

	}

    private void initUI() {
        mRecycler_View = (RecyclerView)mView.findViewById(R.id.recycler_view);

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
    }

	private void addEventListener() {
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener());
	}

	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
			@Override
			protected void onPreExecute() {
				// Clearing here empties the list the current adapter holds, while the list itself
				// is hidden behind the loading view.
				mImageList.clear();
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params) {
				// An already open cursor is reused, so a repeated load reads the same query
				// result. onActivityResult is where a fresh cursor is swapped in.
				if (mCursor == null) {
					mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
				}
				mLastCount = mCursor == null ? 0 : mCursor.getCount();
				return ImageUtil.getIntance().getImages(getActivity(), mCursor);
			}

			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result) {
				mImageList = result;
				mIsLoaded = true;

				mRecycler_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				showUI();
			}
		}.execute();
	}

    private void showUI() {
        // A new adapter and a new layout manager are set on every call.
        mRecycler_View.setAdapter(new ImageCategoryAdapter(getActivity(), mRecycler_View, mImageList));
        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: with 40 rows at the last load and 42 now, getDatas runs. With 40 or fewer, the
		// current list stays, but the new cursor is still kept for the next load.
		if (requestCode == 10) {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
			if (mCursor != null) {
				if (mCursor.getCount() > mLastCount) {
					getDatas();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing and then nulling the cursor means a later load opens a new cursor rather than
		// touching a closed one.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}


}
