/*
 * Shows the images of one directory in a grid with sticky section headers, grouping images that
 * share the same mAddTime value. The directory and file paths come from the fragment arguments.
 * getDatas loads the list in an AsyncTask; sortList then numbers the sections and marks alternate
 * items, and showUI hands the list to ImageShowAdapter. On attach the fragment gives its handler
 * to ImageShowActivity, and a message with what 1 redraws the grid. The saved state keeps the
 * list, the load flag and the grid's scroll state.
 */
package com.norrorix.education.store.fragment.img;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageShowActivity;
import com.norrorix.education.store.adapter.img.ImageShowAdapter;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.ImageUtil;
import com.norrorix.education.store.utils.filter.OneImageInfoFilter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class ImageShowFragment extends Fragment implements OneImageInfoFilter {

	// 分组
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	/**
	 * Maps each distinct mAddTime to the section number it first received in sortList.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	/**
	 * Holds the last ImageInfo passed to oneImageInfoFilter; showUI gives this fragment to the
	 * adapter as its filter.
	 */
	public ImageInfo mImageInfo = null;
	/**
	 * Next section number to hand out, starting at 1. It and mSectionMap are reset at the start
	 * of each call to sortList.
	 */
	private int mSection = 1;
	/**
	 * Item counts per section, written by sortList and indexed by section minus one. The last
	 * section's count is never stored, so the array has one slot fewer than there are sections.
	 */
	private int[] mSectionCount;

	private ImageShowActivity mActivity;
	private ImageShowAdapter mAdapter;

	// activity 传递过来的数据
	private String mDirPath = "";
	/**
	 * Both paths are read from the arguments in getIntentData, and mFilePath is also passed to the
	 * adapter.
	 */
	private String mFilePath = null;

	private StickyGridHeadersGridView mGrid_View;
	private RelativeLayout mLoad_View;

	private View mView;
	
	//线程执行完成之前来回切换问题
	private boolean mIsLoaded = false;

	private AnimationDrawable mAnimationDrawable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_show, container, false);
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
		if (mGrid_View != null) {
			outState.putParcelable("keepPos", mGrid_View.onSaveInstanceState());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			getDatas();
		} else {
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			if (mIsLoaded) {
				mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				// Section numbers are recomputed from the restored list before the adapter is
				// built.
				sortList();
				showUI();
				Parcelable keepPos = savedInstanceState.getParcelable("keepPos");
				// The grid state is restored after setAdapter, so it applies to the adapter's
				// items.
				if (keepPos != null) {
					mGrid_View.onRestoreInstanceState(keepPos);
				}
			} else {
				getDatas();
			}
		}
	}

	private void getIntentData() {
		Bundle mBundle = getArguments();
		// The fragment needs an arguments bundle; if getArguments returned null, this line would
		// throw.
		mDirPath = mBundle.getString("dirPath");
		mFilePath = mBundle.getString("filePath");
	}

	private void initUI() {
		mGrid_View = (StickyGridHeadersGridView) mView.findViewById(R.id.grid_view);

		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
	}

	private void addEventListener() {
		mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {
			@Override
			protected void onPreExecute() {
				mGrid_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params) {
				return ImageUtil.getIntance().getImagesByDirPath(getActivity(), mDirPath, mFilePath);
			}

			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result) {
				mImageList = result;
				mIsLoaded = true;

				mGrid_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				sortList();
				showUI();
			}
		}.execute();
	}

	/**
	 * Assigns section numbers and alternate-item marks in place, without reordering the list.
	 * Example: times A, A, A, B, B give sections 1, 1, 1, 2, 2. mSection ends at 3, mSectionCount
	 * gets one slot holding 3, and items 1 and 4 get mPosition 1.
	 */
	private void sortList() {
		int mCount = 0;
		mSectionMap.clear();
		mSection = 1;
		ListIterator<ImageInfo> mIt = mImageList.listIterator();
		while (mIt.hasNext()) {
			ImageInfo mImageInfo = mIt.next();
			String mTempTitle = mImageInfo.mAddTime;
			if (!mSectionMap.containsKey(mTempTitle)) {
				mImageInfo.mSection = mSection;
				mSectionMap.put(mTempTitle, mSection);
				mSection++;
			} else {
				mImageInfo.mSection = mSectionMap.get(mTempTitle);
			}
		}

		// The counting loop assumes the items of each section sit next to each other, since
		// mTempSection advances by only one at each change of section.
		if (mSection >= 2) {
			mSectionCount = new int[mSection - 2];
			int mTempSection = 1;

			for (int i = 0; i < mImageList.size(); i++) {
				if (mTempSection == mImageList.get(i).mSection) {
					mCount++;
					// Every second item of a section gets mPosition 1. The count starts at 1 on a
					// section's first item, which is never marked.
					if (mCount % 2 == 0) {
						mImageList.get(i).mPosition = 1;
					}
				} else {
					mSectionCount[mTempSection - 1] = mCount;
					mTempSection++;
					mCount = 1;
				}
			}
		}
	}

	private void showUI() {
		mAdapter = new ImageShowAdapter(getActivity(), this, mGrid_View, mImageList, mFilePath);
		mGrid_View.setAdapter(mAdapter);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter stays null until the first load finishes, so a message that arrives
				// earlier is ignored.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an ImageShowActivity, or this cast throws. The handler is handed over
		// before any load, so the activity can ask for a redraw at any time after attach.
		mActivity = (ImageShowActivity) context;
		mActivity.setHandler(mHandler);
	}

	@Override
	public void oneImageInfoFilter(ImageInfo info) {
		mImageInfo = info;
	}

}
