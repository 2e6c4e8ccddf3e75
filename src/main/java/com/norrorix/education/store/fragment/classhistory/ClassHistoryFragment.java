/*
 * Shows a paged list of class settlement records for one room, fetched by POSTing ten records at a
 * time and appending each page to classList, which a SettlementAdapter wrapped in a WrapperAdapter
 * displays. Loading is lazy: loadData runs after the activity is created and again when
 * LazyFragment reports visibility, and it either rebuilds the list from a saved response or
 * requests page one. The scroll listener's onLoadMore asks for the next page, while filter
 * callbacks and the reload button post messages to handler, which resets isLoaded where needed and
 * requests again. isLoaded separates the first load (full-screen spinner, list replaced) from
 * later pages (footer spinner, list appended).
 */
package com.norrorix.education.store.fragment.classhistory;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;
import okhttp3.Request;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassHistoryInfo;
import com.norrorix.education.store.bean.ClassHistoryInfos2;
import com.norrorix.education.store.adapter.list2.SettlementAdapter;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FilterListener so outside code can force a fresh first page through twoIntFilter, and
 * ScrollCallback so the scroll listener can ask for the next page.
 */
public class ClassHistoryFragment extends LazyFragment implements
		FilterListener, RecyclerScrollListener.ScrollCallback {

	private final String logTag = "trh" + getClass().getSimpleName();

	private ArrayList<ClassHistoryInfo> historyList = new ArrayList<ClassHistoryInfo>();

	private View contentView;

	private RecyclerView recyclerView;

	private RecyclerView.LayoutManager layoutManager;

	private RelativeLayout loadViewLayout;

	private LinearLayout reloadView;

	private int classFinish;

	private String rid = "";

	private Handler handler;

	private Bundle restoredState;
    /**
     * Size of the most recently received page, handed to StoreUtils.setFooterVisibility and
     * carried across state saves.
     */
    private int footerLen;

	/**
	 * False until a page has arrived; while false a request asks for page 1, shows the full-screen
	 * loading view, and its response replaces classList instead of appending to it.
	 */
	private boolean isLoaded = false;
	private boolean isLoading = false;
	/**
	 * Filter argument 2 is translated into handler message 3 by twoIntFilter.
	 */
	private final int reloadFilterType = 2;
	private final int reloadMessage = 3;

	private View footerView;
	private RecyclerScrollListener scrollListener;
	private LayoutInflater inflater;
	private RelativeLayout loadingLayout;
	private TextView loadMoreText;
	private AnimationDrawable loadMoreAnim, loadAnim;
    private int footerPadding;
    private List<ClassHistoryInfos2.ListBean> classList;
    /**
     * Body of the latest response, stored before it is checked, so a failed reply also replaces
     * it; onSaveInstanceState saves this single body.
     */
    private String responseJson;
    private WrapperAdapter adapter;
    private int filterValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        // The inflated view is kept on the fragment and reused when the view is recreated, so the
        // list, footer and listeners survive.
        if (contentView == null) {
            contentView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else{
            // A View can have only one parent, so the kept view is detached from its old container
            // first; attaching it again while still parented throws IllegalStateException.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isLoaded", isLoaded);
        outState.putInt("mFooterLen", footerLen);
        outState.putInt("mClassFinish", classFinish);
        outState.putString("mRid", rid);
        // Only the latest page's body is saved, so a restore rebuilds classList from that one
        // response.
        outState.putString("mResult", responseJson);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: readArguments creates the inflater that findViews uses, and bindListeners
		// needs the recyclerView and reloadView that findViews looks up.
		readArguments();
		findViews();
		bindListeners();

		// Kept because loadData may run later, when the fragment becomes visible, and must still
		// be able to restore from it.
		restoredState = savedInstanceState;

		loadData();
	}

	@Override
	protected void loadData() {
		if (!mIsVisibleToUser || getActivity() == null || getActivity().isFinishing()
				|| !mViewCreated) {
			return;
		}

		// Data is already present, so becoming visible again does not refetch.
		if (classList != null && classList.size() > 0) {
			return;
		}

		// With no saved state or no saved body, fetch page 1; otherwise restore the counters and
		// rebuild the list from the saved body without a request.
		if (restoredState == null || restoredState.getString("mResult") == null) {
			requestClassHistory();
		} else {
            isLoaded = restoredState.getBoolean("isLoaded");
            footerLen = restoredState.getInt("mFooterLen");
            classFinish = restoredState.getInt("mClassFinish");
            rid = restoredState.getString("mRid");

            try {
                responseJson = restoredState.getString("mResult");
                JSONObject jsonObject = new JSONObject(responseJson);
                // The saved body is used only when success is true and code is 200; otherwise its
                // msg is shown and the list stays empty.
                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {

                } else {
                    StoreUtils.showToast(getActivity(), jsonObject.getString("msg"));
                    return;
                }
            } catch (JSONException e) {
                // A saved body that cannot be parsed falls back to a fresh request.
                ThrowableExtension.printStackTrace(e);
                requestClassHistory();
                return;
            }

            classList = JSON.parseObject(responseJson, ClassHistoryInfos2.class).getList();
            showList();
		}

	}

	public void readArguments() {
		inflater = LayoutInflater.from(getContext());
		footerPadding = StoreUtils.dpToPx(getActivity(), 60.0F);

		Bundle bundle = getArguments();
		// getArguments must not be null; a missing rid defaults to "0" and a missing mClassFinish
		// to 1, both sent with every request.
		rid = bundle.getString("mRid", "0");
		classFinish = bundle.getInt("mClassFinish", 1);
	}

	public void findViews() {
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

		// The footer is inflated only once, so a recreated view reuses the same footer instance.
		if (footerView == null) {
			footerView = inflater.inflate(R.layout.layout_load_more, null);
		}
		loadMoreText = (TextView) footerView.findViewById(R.id.loadmore_text);
		loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_view);
		loadMoreAnim = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_img)).getDrawable();

		loadViewLayout = (RelativeLayout) contentView.findViewById(R.id.load_view);
		loadAnim = (AnimationDrawable) ((ImageView) contentView.findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) contentView.findViewById(R.id.reload_view);
	}

	public void bindListeners() {
		// Removing the previous listener keeps exactly one attached when onActivityCreated runs
		// again on a reused view.
		if (scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
		scrollListener = new RecyclerScrollListener(this);
		recyclerView.addOnScrollListener(scrollListener);

		reloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Message -999 requests without resetting isLoaded: a retry after a failed first
				// load still asks for page 1, and after later pages it keeps paging.
				handler.sendEmptyMessage(-999);
			}
		});
	}

	private void requestClassHistory() {
		HashMap<String, String> params = StoreUtils.buildBaseParams(getContext());
		params.put("c", "ClassHour");
		params.put("a", "QueryRoomClassSettlement");
		params.put("classfinish", String.valueOf(classFinish));
		params.put("rid", rid);
        // Next page from the rows held, pages being ten rows: 20 rows gives 20/10+1 = 3, while 25
        // rows gives 25/10+2 = 4.
        if (isLoaded && classList != null && classList.size() != 0) {
            params.put("pageno", String.valueOf(classList.size() % 10 == 0 ? classList.size() / 10 + 1 : classList.size() / 10 + 2));
        } else {
            params.put("pageno", "1");
        }
		params.put("pagesize", String.valueOf(10));
		HttpClient.post().url("http://edu.school.example:8081/indexapp.php")
				.params(params).build().execute(new HttpCallback() {

			@Override
			public void onResponse(Object res) {
                onResponse((String) res);
			}

            public void onResponse(String response) {
                responseJson = response;
                Log.i(logTag, "onResponse: " + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                        ClassHistoryInfos2 classHistoryinfos = JSON.parseObject(response, ClassHistoryInfos2.class);
                        List<ClassHistoryInfos2.ListBean> page = classHistoryinfos.getList();
                        if (classList == null) {
                            classList = new ArrayList<ClassHistoryInfos2.ListBean>();
                        }
                        // A first load or a filter reset clears the old rows before adding the new
                        // page; later pages are appended.
                        if (!isLoaded) {
                            classList.clear();
                        }
                        classList.addAll(page);
                        footerLen = page.size();
                        // Set only after a successful page, so requests after this ask for later
                        // pages and use the footer spinner.
                        isLoaded = true;
                        showList();
                    } else {
                        StoreUtils.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed body shows the exception text and leaves classList unchanged.
                    StoreUtils.showToast(getActivity(), e.toString());
                }
            }

			@Override
			public void onError(Call arg0, Exception arg1) {
				Log.d("www.school.example", "TimetablesStudentFormalFragment "
						+ arg1.toString());
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The full-screen reload button appears only when nothing has loaded yet; with
				// rows on screen only the toast is shown.
				if (!isLoaded) {
					reloadView.setVisibility(View.VISIBLE);
				}
				StoreUtils.showToast(getActivity(), arg1.toString());
			}

			@Override
			public void onAfter() {
				// Runs after both success and error, hiding both loading indicators and stopping
				// their animations so neither keeps spinning.
				isLoading = false;
				loadViewLayout.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);

				if (loadAnim.isRunning()) {
					loadAnim.stop();
				}
				if (loadMoreAnim.isRunning()) {
					loadMoreAnim.stop();
				}
			}

			@Override
			public void onBefore(Request arg0) {
				// Before the first page the full-screen loader replaces the reload button; after
				// it, only the footer switches from its text to its spinner.
				if (!isLoaded) {
					loadViewLayout.setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					if (!loadAnim.isRunning()) {
						loadAnim.start();
					}
				} else {
					loadMoreText.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					if (!loadMoreAnim.isRunning()) {
						loadMoreAnim.start();
					}
				}
			}
		});
	}

	private void showList() {
        StoreUtils.setFooterVisibility(footerView, footerLen, footerPadding);

		// Once the adapter exists, a change notification is enough, because onResponse fills the
		// same classList instance in place.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
            adapter = new WrapperAdapter(new SettlementAdapter(getActivity(), classList));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity());
            if(minStaggerPos != -1){
                layoutManager.scrollToPosition(minStaggerPos);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The footer is attached after the adapter and layout manager are set.
            RecyclerViewUtils.setFooterView(recyclerView, footerView);
        }
	}

	@Override
	public void twoIntFilter(int filterArg, int filterValue) {
		// Argument 0 stores the filter value and posts message 0, argument 2 posts message 3, and
		// any other value does nothing.
		switch (filterArg) {
            case 0:
                this.filterValue = filterValue;
                handler.sendEmptyMessage(0);
                break;
            case reloadFilterType:
                handler.sendEmptyMessage(reloadMessage);
                break;
            default:
                break;
        }
	}

	{
		// Created in an instance initializer so it exists before any click or filter callback; the
		// no-argument Handler uses the Looper of the thread that constructs the fragment.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
                    case -999:
                        requestClassHistory();
                        break;
                    case 0:
                    // Both filter messages reset isLoaded, so the request asks for page 1 and its
                    // response replaces the list.
                    case reloadMessage:
                        isLoaded = false;
                        requestClassHistory();
                        break;
                    default:
                        break;
				}
			}
		};
	}

    @Override
    public void onLoadMore() {
        // Another page is requested only while the footer is visible, and setFooterVisibility
        // decides that from the last page's size.
        if (footerView.getVisibility() == View.VISIBLE) {
            requestClassHistory();
        }
    }

    // Position remembered from a staggered grid, restored when the list is first shown
    private int minStaggerPos;
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            // Reads the first visible position of the first two spans and keeps the smaller, so
            // the layout must have at least two spans.
            int[] staggeredFirstPositionArray = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            minStaggerPos = Math.min(staggeredFirstPositionArray[0], staggeredFirstPositionArray[1]);
        }
    }
}
