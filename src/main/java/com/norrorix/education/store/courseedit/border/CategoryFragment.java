/*
 * Lists the device's photo folders. The first onCreateView inflates the layout and starts a worker
 * thread that asks ImageScanner for the folder map. The thread sends the map's "mPhotoList" value
 * to the handler, which swaps it into items and builds a new PhotoFolderAdapter for the ListView.
 * Later onCreateView calls reuse the cached view and do not scan again.
 */
package com.norrorix.education.store.courseedit.border;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.adapter.PhotoFolderAdapter;
import com.norrorix.education.store.courseedit.model.PhotoItem;
import com.norrorix.education.store.courseedit.util.ImageScanner;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryFragment extends Fragment {
	
	private View rootView;
	int lastCount;
	private ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
	private PhotoFolderAdapter adapter;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle arguments)
	{
		// The view is built once and kept. A view can have only one parent, so on reuse it is
		// detached from its old parent before it is returned.
		if (rootView == null) 
		{
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.category_fragment, null);
			listView = (ListView) rootView.findViewById(R.id.listView);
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
	
	void loadPhotos()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Runs off the UI thread. The result map is read by two keys: "mLastCount" as an
				// Integer and "mPhotoList" as the folder list.
				HashMap<String, Object> result = ImageScanner.getInstance().getImageFolders(getActivity());
				lastCount = (Integer) result.get("mLastCount");
				Message message = Message.obtain();
				message.obj = result.get("mPhotoList");
				// The handler was created when the fragment was constructed, so handleMessage runs
				// on that thread's looper and not on this worker thread.
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			items.clear();
			// The old list is emptied, then the field points at the scanned list, so the adapter
			// built next sees only the new folders.
			items = (ArrayList<PhotoItem>) msg.obj;
			if (items.size() > 1) 
			{
			}
			
			showAdapter();
		};
	};
	
	void showAdapter()
	{
		// Each delivery makes a new adapter over the current items reference rather than notifying
		// the old one.
		adapter = new PhotoFolderAdapter(items, getActivity());
		listView.setAdapter(adapter);
	}
}
