/*
 * Shows the images of one folder in a sticky-header grid. The arguments give the folder, a media
 * type and a selected position, all read once. A worker thread asks ImageScanner for the folder's
 * images and messages the handler. The handler groups the photos into sections by mAddTime, marks
 * grid positions, and sets a CoursePhotoAdapter.
 */
package com.norrorix.education.store.courseedit.border;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.adapter.CoursePhotoAdapter;
import com.norrorix.education.store.courseedit.model.PhotoItem;
import com.norrorix.education.store.courseedit.util.ImageScanner;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class PhotoShowFragment extends Fragment {
	
	private View rootView;
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	private StickyGridHeadersGridView gridView;
	
	private int[] sectionCounts;
	private int sectionCount;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private String folderName;
	/**
	 * Static, so every instance shares it, and each readArguments overwrites the value.
	 */
	private static int selectedPosition;
	private static int mediaType;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle arguments)
	{
		if (rootView == null)
		{
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photoshow_fragment, null);
			gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridView);
			readArguments();
			loadPhotos();
		} 
		else
		{
			ViewGroup tmpParent = (ViewGroup) rootView.getParent();
			if (tmpParent != null) 
			{
				tmpParent.removeView(rootView);
			} 
		}
		
		return rootView;
	}
	
	void readArguments()
	{
		Bundle mArguments = getArguments();
		String pathname = mArguments.getString("foldername");
		// The folder name always ends with "/": "DCIM/Camera" becomes "DCIM/Camera/", and "x/"
		// stays as it is.
		folderName = pathname.endsWith("/") ? pathname : pathname + "/";
		mediaType = mArguments.getInt("type");
        selectedPosition = mArguments.getInt("position", -1);
	}
	
	void loadPhotos()
	{
		// The scan keeps the application's context, which stays when the screen is left.
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = ImageScanner.getInstance().getImagesInDir(context, folderName);
				handler.sendMessage(message);
			}
		}).start();
	}
	
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			// A screen left before the scan ended has no grid to fill.
			if (getActivity() == null) return;
			photos = (ArrayList<PhotoItem>) msg.obj;
			assignSections();
			computeSectionPositions();
			showGrid();
		}
	};
	
	/**
	 * Sections are numbered in the order their mAddTime first appears. Times A, A, B, A give
	 * sections 0, 0, 1, 0 and sectionCount 2. The first photo is always in section 0.
	 */
	private void assignSections()
	{
		ListIterator<PhotoItem> iterator = photos.listIterator();
		while (iterator.hasNext())
		{
			PhotoItem photo = iterator.next();
			String time = photo.mAddTime;
			if (!sectionMap.containsKey(time)) 
			{
				photo.mSection = sectionCount;
				sectionMap.put(time, sectionCount);
				sectionCount++;
			}
			else 
			{
				photo.mSection = sectionMap.get(time);
			}
		}
	}
	
	private void computeSectionPositions()
	{
		// The array has sectionCount - 2 slots. With exactly two sections it is empty, so nothing
		// is stored and sectionStart stays 1. The 2nd, 4th and later photos of section 1 then get
		// mPosition 1.
		if (sectionCount >= 2)
		{
			sectionCounts = new int[sectionCount - 2];
			int sectionStart = 1;
			int count = 0;
			for (int i = 0; i < photos.size(); i++)
			{
				if(sectionStart == photos.get(i).mSection)
				{
					count++;
					if (count % 2 == 0)
					{
						photos.get(i).mPosition = 1;
					}
				} 
				else
				{
					// This guard keeps sectionStart - 1 inside the array. Once the array is full,
					// photos outside the tracked section are passed over.
					if (sectionCounts.length > 0 && sectionStart < sectionCounts.length + 1)
					{
						sectionCounts[sectionStart - 1] = count;
						sectionStart++;
						count = 1;
					}
				} 
			}
		}
	}
	
	void showGrid()
	{
		CoursePhotoAdapter adapter = new CoursePhotoAdapter(getActivity(), photos, mediaType, selectedPosition);
		gridView.setAdapter(adapter);
	}
}
