/*
 * Shows a paged list of recommended teachers for one tab. It fetches ten entries per HTTP request
 * and appends them to a shared list that a RecyclerView adapter displays. The view tree is built
 * once and reused. onActivityCreated reads the tab arguments, binds views and listeners, then
 * calls loadData, which proceeds only once the page is visible and its views exist. The first
 * request shows a full-page loading animation, later ones a spinner in the load-more footer, and
 * the requesting flag keeps at most one request in flight. The list, footer length and type filter
 * are saved to the instance state bundle and read back.
 */
package com.norrorix.education.store.fragment.classhistory;

import okhttp3.Call;
import okhttp3.Request;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.list2.TeacherAdapter;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListFragment extends LazyFragment implements RecyclerScrollListener.ScrollCallback
{
	private ArrayList<TeacherInfo> teachers = new ArrayList<>();
	private LayoutInflater inflater;
	private WrapperAdapter adapter;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private TextView loadMoreText;
	private RelativeLayout loadingView;
	private View loadMoreView;
	private int padding;
	private RelativeLayout loadView;
	private AnimationDrawable loadAnim;
	private AnimationDrawable loadMoreAnim;
	private LinearLayout reloadView;
	/**
	 * loaded picks which loading indicator a request shows and whether a failure reveals the
	 * reload view; requesting is set when a request starts and cleared on error or completion, so
	 * scroll and reload triggers cannot stack requests.
	 */
	private boolean loaded = false, requesting = false;
	private Bundle restoredState;
	/**
	 * footerLen is the parser's return value and drives footer visibility; mainType is the type
	 * filter derived from the tab position and is sent only when positive.
	 */
	private int footerLen, mainType;
	private View rootView;
	private RecyclerScrollListener scrollListener;
	/**
	 * scrollPosition is the row scrolled to when the adapter is first attached, skipped when it is
	 * -1; tabPosition stays -1 until the arguments are read.
	 */
	private int scrollPosition = 0, tabPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root view is inflated once; on later calls it is detached from its old parent first,
		// because a view that still has a parent cannot be added to a new container.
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
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones loadData reads back from restoredState.
		outState.putSerializable("mDatas", teachers);
		outState.putBoolean("isLoaded", loaded);
		outState.putInt("mFooterLen", footerLen);
		outState.putInt("mMain_Type", mainType);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		readArguments();
		initViews();
		setListeners();
		
		// loadData may do nothing on this call if the page is not yet visible, so the bundle is
		// kept for any later call.
		this.restoredState = savedInstanceState;
		
		loadData();
	}
	
	@Override
    protected void loadData()
    {
		// All four conditions must hold, the page visible, the activity alive and not finishing,
		// and the view created; otherwise nothing happens.
		if (mIsVisibleToUser && getActivity() != null && !getActivity().isFinishing() && mViewCreated)
		{
			if(restoredState != null)
			{
				loaded = restoredState.getBoolean("isLoaded");
				teachers = (ArrayList<TeacherInfo>) restoredState.getSerializable("mDatas");
				footerLen = restoredState.getInt("mFooterLen");
				mainType = restoredState.getInt("mMain_Type");
			}
			
			// An empty list means nothing has been fetched or restored yet, so the first page is
			// requested; otherwise the existing entries are shown without a network call.
			if (teachers.size() == 0)
			{
				requestTeachers();
			}
			else
			{
				showTeachers();
			}
        }
    };
	
	public void readArguments()
	{
		inflater = LayoutInflater.from(getContext());
		padding = StoreUtils.dpToPx(getActivity(), 60.0F);
		
		Bundle arguments = getArguments();
		tabPosition = arguments.getInt("mPosition");
		// Arguments must carry the tab position under mPosition. Tab 0 gives -1 (no filter sent),
		// 1 gives 7, 2 gives 1 and 3 gives 2; any other position leaves mainType at its previous
		// value.
		if(tabPosition == 0)
		{
			mainType = -1;
		}
		else if(tabPosition == 1)
		{
			mainType = 7;
		}
		else if(tabPosition == 2)
		{
			mainType = 1;
		}
		else if(tabPosition == 3)
		{
			mainType = 2;
		}
	}
	
	public void initViews()
    {
    	recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The footer view is inflated only once, so the same instance stays attached as the
        // adapter footer.
        if (loadMoreView == null)
        {
            loadMoreView = inflater.inflate(R.layout.layout_load_more,null);
        }
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
    	ImageView loadMoreImg = (ImageView) loadMoreView.findViewById(R.id.load_img);
    	loadMoreAnim = (AnimationDrawable) loadMoreImg.getDrawable();
    	loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
		ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
		loadAnim = (AnimationDrawable) loadImg.getDrawable();
		reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
    }
	
	public void setListeners()
    {
    	// Any earlier scroll listener is removed first so repeated calls do not register
    	// duplicates that would each trigger onLoadMore.
    	if (scrollListener != null)
    	{
    		recyclerView.removeOnScrollListener(scrollListener);
    	}
    	scrollListener = new RecyclerScrollListener(this);
    	recyclerView.addOnScrollListener(scrollListener);
    	reloadView.setOnClickListener(
    		new View.OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					// The reload click goes through the handler as message -999, which
					// handleMessage maps to requestTeachers.
					handler.sendEmptyMessage(-999);
				}
    		}
    	);
    }
	
	private void requestTeachers()
	{
		// Calls made while a request is still running are ignored.
		if (!requesting)
		{
			requesting = true;
			HashMap<String, String> map=StoreUtils.buildBaseParams(getContext());
			map.put("c", "teacher");
			map.put("a", "QueryRecommendTeachers");
			// The next page number comes from the current list size at ten per page: 0 entries
			// gives page 1, 20 gives 20/10+1 = 3, and 25 gives 25/10+2 = 4.
			map.put("pageno", String.valueOf((teachers.size() % 10 == 0) ? (teachers.size() / 10 + 1) : (teachers.size() / 10 + 2)));
			if(mainType > 0)
			{
				map.put("maintype", String.valueOf(mainType));
			}
			map.put("pagesize", String.valueOf(10));

			HttpClient.post().url("http://api.example:8081/indexapp.php").params(map).build().execute(new HttpCallback()
			{
				@Override
				public void onBefore(Request request)
				{
					// Before the first load the full-page loader replaces the reload view;
					// afterwards only the footer swaps its text for a spinner.
					if (!loaded)
					{
						loadView.setVisibility(View.VISIBLE);
						reloadView.setVisibility(View.GONE);
						if (!loadAnim.isRunning())
						{
							loadAnim.start();
						}
					}
					else
					{
						loadMoreText.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if (!loadMoreAnim.isRunning())
						{
							loadMoreAnim.start();
						}
					}
				}
				
				@Override
				public void onError(Call call, Exception e)
				{
					requesting = false;
					// UI updates are skipped when the activity is gone or finishing; the reload
					// view appears only while loaded is false.
					if (TeacherListFragment.this.getActivity() != null && !TeacherListFragment.this.getActivity().isFinishing())
					{
						if (!loaded)
						{
							reloadView.setVisibility(View.VISIBLE);
						}
						
						StoreUtils.showToast(TeacherListFragment.this.getActivity(), e.toString());
					}
				}
				
				@Override
				public void onResponse(Object obj)
				{
					String arg0 = (String) obj;
					//判断activity不为空则加载数    
					if (TeacherListFragment.this.getActivity() != null && !TeacherListFragment.this.getActivity().isFinishing())
					{
						try
						{
							JSONObject json = new JSONObject(arg0);
							// A response counts as successful only when success is true and code
							// is 200; otherwise the server's msg is shown as a toast.
							if (json.getBoolean("success") && json.getInt("code") == 200)
							{
								String img_prefix = json.getString("imgprefix");
								JSONArray array = json.getJSONArray("list");
								// The parser appends the new entries to the shared teachers list
								// using the image prefix, and its return value becomes footerLen.
								footerLen = JsonParser.getInstance().parseTeachers(TeacherListFragment.this.getActivity(), array, teachers, img_prefix, 0);
								showTeachers();
							}
							else
							{
								StoreUtils.showToast(TeacherListFragment.this.getActivity(), json.getString("msg"));
							}
						}
						catch (JSONException e)
						{
							StoreUtils.showToast(TeacherListFragment.this.getActivity(), e.toString());
						}
					}
				}
				
				@Override
				public void onAfter()
				{
					// Runs after either outcome, clearing the in-flight flag, hiding both loaders
					// and restoring the footer text.
					requesting = false;
					loadView.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					if (loadAnim.isRunning())
					{
						loadAnim.stop();
					}
					if (loadMoreAnim.isRunning())
					{
						loadMoreAnim.stop();
					}
				}
			});
		}
	}
	
	private void showTeachers()
	{
		// The footer is shown or hidden from footerLen before the list is refreshed.
		StoreUtils.setFooterVisibility(loadMoreView, footerLen, padding);
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			// The adapter wraps the same teachers list the parser appends to, so later pages only
			// need notifyDataSetChanged.
			adapter = new WrapperAdapter(new TeacherAdapter(getActivity(), teachers));
			recyclerView.setAdapter(adapter);
	        layoutManager = new LinearLayoutManager(getActivity());
			if (scrollPosition != -1)
			{
				layoutManager.scrollToPosition(scrollPosition);
			}
			recyclerView.setLayoutManager(layoutManager);
			// The footer is attached after the adapter and layout manager are in place.
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		}
	}
	
	@Override
	public void onLoadMore()
	{
		// More pages are requested only while the footer is visible, which footerLen controls
		// through setFooterVisibility.
		if (loadMoreView.getVisibility() == View.VISIBLE)
		{
			requestTeachers();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState)
	{
		// Remember the topmost visible position of a staggered grid
		RecyclerView.LayoutManager manager = view.getLayoutManager();
		// Only a staggered grid manager updates scrollPosition; the first two span entries are
		// compared, so the grid needs at least two spans.
		if (manager instanceof ExStaggeredGridLayoutManager)
		{
			ExStaggeredGridLayoutManager layoutManager = (ExStaggeredGridLayoutManager) manager;
			int[] visibles = layoutManager.findFirstVisibleItemPositions(null);
	        scrollPosition = Math.min(visibles[0], visibles[1]);
		}
	}
	
	/**
	 * Handler the reload click posts to; only message -999 has an effect.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case -999:
					requestTeachers();
					break;
				
				default:
					break;
			}
		}
    };
}
