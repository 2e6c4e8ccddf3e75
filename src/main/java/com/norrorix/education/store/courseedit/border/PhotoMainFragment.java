/*
 * Hosts two child fragments in content_view: the CategoryFragment folder list as tab 0 and a
 * PhotoShowFragment for one folder as tab 1. selectTab sets the tab and calls showTab. showTab
 * opens one transaction that hides both children, then adds or shows the chosen one. The static
 * instance lets getInstance reach the most recently created fragment. tabIndex, type and position
 * are static, so every instance shares them.
 */
package com.norrorix.education.store.courseedit.border;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.R;

import java.util.List;

public class PhotoMainFragment extends Fragment {

	private View rootView;
	private FragmentTransaction transaction;
	private CategoryFragment firstFragment;
	private PhotoShowFragment secondFragment;
	private String[] tabTitles = new String[] { "FIRST", "SECOND"};
	private static int tabIndex;
	private static int type;
	private String folderName;
	private static int position;
	private static PhotoMainFragment instance;

	public static PhotoMainFragment getInstance()
	{
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle arguments)
	{
		if (rootView == null)
		{
			instance = this;
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.photomain_fragment, null);
			readArguments();
			// Each fresh view starts on the folder list whatever tab was used before.
			if (tabIndex != 0) 
			{
				tabIndex = 0;
			}
			
			// After a restore the child manager may already hold the children. Looking them up by
			// the tags "FIRST" and "SECOND" reuses them instead of adding duplicates.
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			if (fragments != null && fragments.size() > 0)
			{
				firstFragment = (CategoryFragment) getChildFragmentManager().findFragmentByTag(tabTitles[0]);
				secondFragment = (PhotoShowFragment) getChildFragmentManager().findFragmentByTag(tabTitles[1]);
			}
			
			showTab(secondFragment != null);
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
		// position falls back to -1 when the key is absent, and type falls back to 0.
		position = mArguments.getInt("position", -1);
		type = mArguments.getInt("type");
	}
	
	public int getTabIndex()
	{
		return tabIndex;
	}
	
	public void showTab(boolean recreate)
	{
		transaction = getChildFragmentManager().beginTransaction();
		hideFragments();
		switch (tabIndex)
		{
			case 0:
				if(firstFragment == null)
				{
					firstFragment = new CategoryFragment();
					transaction.add(R.id.content_view, firstFragment, tabTitles[0]);
				} 
				else 
				{
					transaction.show(firstFragment);
				}
				break;
			case 1:
				// When recreate is false, the old photo fragment is removed and a new one is built
				// with the current folderName. selectTab always passes false, so every switch to
				// tab 1 rebuilds the grid for the chosen folder.
				if(!recreate)
				{
					if(secondFragment != null)
					{
						transaction.remove(secondFragment);
					}
					secondFragment = null;
				}
				if(secondFragment == null)
				{
					secondFragment = new PhotoShowFragment();
					Bundle fragmentArguments = new Bundle();
					fragmentArguments.putString("foldername", folderName);
					fragmentArguments.putInt("type", type);
                    fragmentArguments.putInt("position", position);
					secondFragment.setArguments(fragmentArguments);
					transaction.add(R.id.content_view, secondFragment, tabTitles[1]);
				} 
				else 
				{
					transaction.show(secondFragment);
				}
				break;
		}
		transaction.commit();
	}

	/**
	 * Runs inside the open transaction and needs transaction set first, which showTab does.
	 */
	private void hideFragments() //隐藏所有标签页的内容
	{
		if (firstFragment != null)
		{
			transaction.hide(firstFragment);
		}
		if (secondFragment != null) 
		{
			transaction.hide(secondFragment);
		}
	}
	
	public void selectTab(int index, String folderName)
	{
		if (index == 1) 
		{
			tabIndex = 1;
			this.folderName = folderName;
			showTab(false);
		}
		else
		{
			tabIndex = 0;
			showTab(false);
		}
	}
}
