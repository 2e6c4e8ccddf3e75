/*
 * Shows the images of one folder in a grid with sticky date headers. Images load off the main
 * thread and are grouped by add date before the adapter is built. The folder and file paths come
 * from the fragment arguments. On recreation the loaded list and the grid's scroll state come back
 * from the bundle instead of being reloaded. The host must be an ImageShowActivity, which receives
 * this fragment's handler to request grid refreshes, and the adapter reports the chosen image
 * through setSelectedImage.
 */
package com.norrorix.education.store.fragment.image;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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
import com.norrorix.education.store.adapter.image.ImageShowAdapter;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.ImageHelper;
import com.norrorix.education.store.utils.filter.ImageSelectListener2;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ImageGridFragment extends Fragment implements ImageSelectListener2
{
	private ImageShowActivity activity;
	private StickyGridHeadersGridView gridView;
	private RelativeLayout loadView;
	private AnimationDrawable loadAnim;
	private ImageShowAdapter adapter;
	private ArrayList<ImageInfo> images = new ArrayList<>();
	/**
	 * Holds the image most recently passed to setSelectedImage, null until then.
	 */
	public ImageInfo selectedImage = null;
	private String dirPath = "", filePath = null;
	private boolean loaded = false;
	/**
	 * sectionMap maps each add date to its section number, nextSection is the next number to
	 * assign starting at 1, and sectionCounts holds per-section image counts built by
	 * groupSections.
	 */
	private int[] sectionCounts;
	private Map<String, Integer> sectionMap = new HashMap<>();
	private int nextSection = 1;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_show, container, false);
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
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("imageList", images);
		outState.putBoolean("isLoaded", loaded);
		if (gridView != null)
		{
			//保存当前滚动位置
			outState.putParcelable("keepPos", gridView.onSaveInstanceState());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initArgs();
		initViews();
		initScrollListener();
		
		// A fresh start loads from storage; a recreated fragment reuses the saved list only if it
		// had finished loading, otherwise it loads again.
		if (savedInstanceState == null)
		{
			loadData();
		}
		else
		{
			loaded = savedInstanceState.getBoolean("isLoaded");
			if (loaded)
			{
				images = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
				// Sections are recomputed because they are derived from the list, and the grid
				// state is restored after the adapter is set so the position applies to a filled
				// grid.
				groupSections();
				setupAdapter();
				Parcelable gridViewState = savedInstanceState.getParcelable("keepPos");
	            if (gridViewState != null)
	            {
	            	gridView.onRestoreInstanceState(gridViewState);
	            }
			}
			else
			{
				loadData();
			}
		}
	}
	
	private void initArgs()
	{
		Bundle arguments = getArguments();
		dirPath = arguments.getString("dirPath");
		filePath = arguments.getString("filePath");
	}
	
	private void initViews()
	{
		gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.grid_view);
		loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
		ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
		loadAnim = (AnimationDrawable) loadImg.getDrawable();
	}
	
	private void initScrollListener()
	{
		//设置滚动监听，优化加载  
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	
	private void loadData()
	{
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>()
		{
			@Override
			protected void onPreExecute()
			{
				gridView.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				if (!loadAnim.isRunning())
				{
					loadAnim.start();
				}
			}
			
			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params)
			{
				// Runs on a background thread; the helper is given dirPath and filePath and
				// returns the list to show.
				return ImageHelper.getInstance().getImagesInFolder(getActivity(), dirPath, filePath);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result)
			{
				images = result;
				loaded = true;
				
				gridView.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.GONE);
				if (loadAnim.isRunning())
				{
					loadAnim.stop();
				}
				
				// groupSections fills mSection and mPosition on the images before the adapter is
				// built over the same list.
				groupSections();
				setupAdapter();
			}
		}.execute();
	}
	
	// Gives every image a section number per add date and marks every second image of a section
	private void groupSections()
	{
		int i = 0;
		sectionMap.clear();
		nextSection = 1;
		ListIterator<ImageInfo> iter = images.listIterator();
		while (iter.hasNext())
		{
			String date = iter.next().mAddTime;
			if (!sectionMap.containsKey(date))
			{
				// previous() returns the element next() just gave, so its mSection can be set; the
				// following next() restores the cursor, and without it the loop would keep
				// returning the same element.
				iter.previous().mSection = nextSection;
				iter.next();
				sectionMap.put(date, nextSection);
				nextSection++;
			}
			else
			{
				iter.previous().mSection = sectionMap.get(date);
				iter.next();
			}
		}
		
		// nextSection reaches 2 only if the list had an image. In this pass i is an image's
		// ordinal within its section, and even ordinals get mPosition 1: for dates A,A,A,B,B the
		// second A and second B are marked, and sectionCounts[0] becomes 3 when B starts. A count
		// is stored only when the next section begins, so the array has one slot fewer than there
		// are sections, and images of one date must sit next to each other.
		if (nextSection >= 2)
		{
			sectionCounts = new int[nextSection - 2];
			int section = 1;
			for (int index = 0; index < images.size(); index++)
			{
				if (section == images.get(index).mSection)
				{
					++i;
					if (i % 2 == 0)
					{
						images.get(index).mPosition = 1;
					}
				}
				else
				{
					sectionCounts[section - 1] = i;
					++section;
					i = 1;
				}
			}
		}
	}
	
	private void setupAdapter()
	{
		adapter = new ImageShowAdapter(getActivity(), this, gridView, images, filePath);
		gridView.setAdapter(adapter);
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					if (adapter != null)
					{
						// Message 1 redraws the grid from the current list; it is ignored until an
						// adapter exists.
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
		// The cast requires the host activity to be an ImageShowActivity; handing it the handler
		// lets it trigger grid refreshes.
		activity = (ImageShowActivity) context;
		activity.setHandler(handler);
	}

	@Override
	public void setSelectedImage(ImageInfo imageInfo)
	{
		selectedImage = imageInfo;
	}
}
