/*
 * Finds office and PDF documents on external storage. Each onCreateView runs an AsyncTask that
 * sets scanning and walks the storage tree recursively, collecting matching files into tmpFiles.
 * When the task finishes or is cancelled it clears the flag and messages the handler. The handler
 * hides the loading animation, copies tmpFiles into pdfFiles, and refreshes the
 * LocalFileImportAdapter, or shows a toast when nothing was found. onBackPressed clears the flag
 * so the walk stops early.
 */
package com.norrorix.education.store.courseedit.border;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.adapter.LocalFileImportAdapter;
import com.norrorix.education.store.courseedit.model.PdfFile;

import java.io.File;
import java.util.ArrayList;

public class PdfWareFragment extends Fragment {

	private View rootView;
	private ArrayList<PdfFile> pdfFiles = new ArrayList<PdfFile>();
	/**
	 * Filled by the background walk. Only the handler copies it into pdfFiles, the list the
	 * adapter holds.
	 */
	private ArrayList<PdfFile> tmpFiles = new ArrayList<PdfFile>();
	private LocalFileImportAdapter adapter;
	private ListView listView;
	
	private RelativeLayout loadLayout;
	private AnimationDrawable loadAnimation;
	
	private LessonInfo lessonInfo = new LessonInfo();
	/**
	 * Set true when a walk starts. Clearing it makes scanDirectory return at its next file, and
	 * every level of the recursion unwinds.
	 */
	private boolean scanning = false;
	private FrameLayout frameLayout;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			scanning = false;
			loadAnimation.stop();
			loadLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			pdfFiles.clear();
			// The list is refilled in place because the adapter keeps this same list object, so
			// notifyDataSetChanged shows the new contents.
			pdfFiles.addAll(tmpFiles);
			
			if (pdfFiles.size() > 0)
			{
				if (adapter == null)
				{
					adapter = new LocalFileImportAdapter(getContext(), pdfFiles, lessonInfo);
					listView.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				
			}
			else
			{
				Toast.makeText(getContext(), "本地没有文件", Toast.LENGTH_SHORT).show();
				// When the scan finds nothing, an existing adapter is still notified so it shows
				// the now-empty list.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle arguments)
	{
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.fragment_pdfware, parent, false);
			listView = (ListView) rootView.findViewById(R.id.lv_pdf);
			frameLayout = (FrameLayout) rootView.findViewById(R.id.frame);
			lessonInfo = (LessonInfo) getArguments().getSerializable("mLessonInfo");
			initLoadingView();
		}
		else 
		{
			ViewGroup tmpParent = (ViewGroup) rootView.getParent();
			if (tmpParent != null) 
			{
				tmpParent.removeView(rootView);
			}
		}
		
		// A fresh scan starts on every view creation, including reuse of the cached view.
		startScan();
		
		return rootView;
	}
	
	void initLoadingView()
	{
		loadLayout = (RelativeLayout) rootView.findViewById(R.id.ll_load);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.loadImage);
		// The loadImage drawable must be an AnimationDrawable, or this cast throws.
		loadAnimation = (AnimationDrawable) imageView.getDrawable();
		loadAnimation.start();
	}
	
	void scanDirectory(File dir)
	{
		// listFiles gives null for a directory it cannot list. The for-each then throws, the catch
		// logs it, and only that directory is skipped.
		File[] childElements = dir.listFiles();
        try
		{
            for(File file:childElements)
			{
				if(!scanning)
				{
					return;
				}
				
				if (!file.isDirectory()) 
				{
					
					// The suffix match is case-sensitive, so "A.PDF" is not collected but "a.pdf"
					// is.
					if (file.getName().endsWith(".pdf") || file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")
							 || file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) 
					{
						PdfFile pdf = new PdfFile();
						pdf.filepath = file.getAbsolutePath();
						pdf.name = file.getName();
						pdf.length = file.length();
						tmpFiles.add(pdf);
					}
		        } 
				else if (file.isDirectory()) 
				{
					if(!scanning)
					{
						return;
					}
	                // The recursion goes as deep as the directory nesting. A catch at each level
	                // keeps one failing subtree from ending the whole walk.
	                scanDirectory(file);
		        }
	        }
        }
		catch (Exception e)
		{
            ThrowableExtension.printStackTrace(e);
        }
	}
	
	void startScan()
	{
		AsyncTask<String, Void, ArrayList<PdfFile>> scanner = new AsyncTask<String, Void, ArrayList<PdfFile>>() {

			@Override
			protected ArrayList<PdfFile> doInBackground(String... params)
			{
				// The list is cleared at each scan start so that a rescan does not duplicate
				// earlier results.
				tmpFiles.clear();
				
				scanning = true;
				
				scanDirectory(Environment.getExternalStorageDirectory());
				
		        // Results are collected in tmpFiles rather than returned. onPostExecute ignores
		        // this value.
		        return null;
			}
			
			@Override
            protected void onCancelled() {
                super.onCancelled();
               scanning = false;
                // This sends the same message as completion, so the loading view is also left
                // after a cancel.
                handler.sendEmptyMessage(0);
            }
			
			@Override
			protected void onPostExecute(ArrayList<PdfFile> result)
			{
				super.onPostExecute(result);
                scanning = false;
                handler.sendEmptyMessage(0);
			}
		};
		
		scanner.execute();
	}
	
    public void onBackPressed()
	{
        // A first press during a scan only stops the walk, and the handler then shows the files
        // found so far. A press with no scan running finishes the activity.
        if (scanning) 
		{
            scanning = false;
        } 
		else 
		{
            getActivity().finish();
        }
    }
}
