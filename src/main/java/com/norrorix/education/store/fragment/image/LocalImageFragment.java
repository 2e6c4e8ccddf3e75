/*
 * Lists the device's image folders in a RecyclerView, building the list on a background task from
 * a media cursor the fragment keeps between loads. On recreation the list is rebuilt from JSON
 * entries in the preferences, while the bundle carries only its size, the loaded flag and
 * lastCount. The cursor is queried again, with the old one closed first, whenever the page becomes
 * visible and when a result for request code 10 arrives. In the second case the list reloads only
 * if the count grew past lastCount.
 */
package com.norrorix.education.store.fragment.image;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import com.norrorix.education.store.adapter.image.ImageCategoryAdapter;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.GsonUtil;
import com.norrorix.education.store.utils.ImageHelper;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;

import java.util.ArrayList;

@SuppressWarnings({"unchecked"})
public class LocalImageFragment extends Fragment
{
	private RecyclerView recyclerView;
	private RelativeLayout loadView;
	private AnimationDrawable loadAnim;
	private ArrayList<ImageInfo> images = new ArrayList<>();
	private View rootView;
	private boolean loaded = false;
	// Media cursor shared by the visibility, result and load paths; each path that queries it
	// again closes the previous one first.
	private Cursor cursor = null;
	// Cursor count at the last load, compared against a fresh query to decide whether new images
	// appeared.
	private int lastCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		}
		else
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
			{
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	// Rebuilds the image list from the JSON entries stored in the preferences
	private void loadImages(int size)
	{
		ArrayList<ImageInfo> restored = new ArrayList<>();
		// Each entry is read from the key mImageList plus its index; a size of 0 yields an empty
		// list.
		for (int index = 0; index < size; index++)
		{
			String json = PreferenceUtils.getInstance().getString2(getContext(), "mImageList" + index, "");
			restored.add(new Gson().fromJson(json, new TypeToken<ImageInfo>(){}.getType()));
		}
		images = restored;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list itself goes to the preferences as JSON, only its size goes to the bundle
		if (images.size() > 0)
		{
			// Entries go under mImageList0, mImageList1 and so on, matching the keys loadImages
			// reads.
			for (int i = 0; i < images.size(); i++)
			{
				String imageInfo = GsonUtil.toJson(images.get(i));
				GsonUtil.fromJson(imageInfo, ImageInfo.class);
				PreferenceUtils.getInstance().putString(getContext(), "mImageList" + i, imageInfo);
			}
			// The size is saved only for a non-empty list; a missing size reads back as 0 on
			// restore.
			outState.putInt("mImageListSize", images.size());
		}
		
		outState.putBoolean("isLoaded", loaded);
		outState.putInt("lastCount", lastCount);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Reload the images whenever the page becomes visible after its views are set up
		if (isVisibleToUser && recyclerView != null)
		{
			// The old cursor is closed before the new query replaces it, and a load starts only if
			// the query returned a cursor.
			if (cursor != null)
			{
				cursor.close();
			}
			cursor = ImageHelper.getInstance().queryImages(getActivity(), "");
            if (cursor != null)
            {
            	loadData();
            }
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initArgs();
		initViews();
		initRecyclerView();
		// Without saved state the folders load immediately; if the earlier load never finished, it
		// is simply started again.
		if (savedInstanceState == null)
		{
			loadData();
		}
		else
		{
			//加载完毕，从保存的实例状态中还原数据
			loaded = savedInstanceState.getBoolean("isLoaded");
			if (loaded)
			{
				loadImages(savedInstanceState.getInt("mImageListSize"));
				lastCount = savedInstanceState.getInt("lastCount");
				setupAdapter();
			}
			else
			{
				loadData();
			}
		}
	}
	
	private void initArgs()
	{
		
	}
	
	private void initViews()
	{
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
		ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
		loadAnim = (AnimationDrawable) loadImg.getDrawable();
	}
	
	private void initRecyclerView()
	{
		recyclerView.addOnScrollListener(new RecyclerScrollListener());
	}
	
	private void loadData()
	{
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>()
		{
			@Override
			protected void onPreExecute()
			{
				// The old list is cleared before the loader replaces the view.
				images.clear();
				
				recyclerView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				if (!loadAnim.isRunning())
				{
					loadAnim.start();
				}
			}
			
			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params)
			{
				// A cursor left by setUserVisibleHint or onActivityResult is reused; the query
				// runs here only when none exists, and lastCount becomes 0 if it still fails.
				if(cursor == null)
				{
					cursor = ImageHelper.getInstance().queryImages(getActivity(), "");
				}
				lastCount = cursor == null ? 0 : cursor.getCount();
				return ImageHelper.getInstance().getImageFolders(getActivity(), cursor);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result)
			{
				images = result;
				loaded = true;
				
				recyclerView.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.GONE);
				if (loadAnim.isRunning())
				{
					loadAnim.stop();
				}
				
				setupAdapter();
			}
		}.execute();
	}
	
	private void setupAdapter()
	{
		// Every load sets a new adapter and layout manager over the current images list.
		recyclerView.setAdapter(new ImageCategoryAdapter(getActivity(), recyclerView, images));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled; any other result does nothing here.
		if(requestCode == 10)
		{
			// Reload only when new images have appeared since the last load
			if (cursor != null)
			{
				cursor.close();
			}
			cursor = ImageHelper.getInstance().queryImages(getActivity(), "");
			// Example: with lastCount 120, a new query returning 123 rows reloads, while 120 or
			// fewer keeps the current list.
			if(cursor != null && cursor.getCount() > lastCount)
			{
				loadData();
			}
		}
	}
}
