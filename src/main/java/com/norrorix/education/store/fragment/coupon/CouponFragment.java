/*
 * Shows a paged list of coupons for a school, optionally narrowed to a lesson or to a lesson and
 * class. The list loads lazily once the fragment is visible, or is restored from saved state when
 * possible. newInstance packs the filter values into arguments, initData reads them back, and
 * requestCoupons builds the query from them plus a page number derived from the list size. The
 * HTTP callback shows a full-screen loader for the first page and a footer spinner afterwards;
 * handleResponse appends the parsed coupons, and showCoupons refreshes the adapter or creates it.
 * reload empties the list and starts again from page one, and onLoadMore asks for the next page
 * while the footer is visible.
 */
package com.norrorix.education.store.fragment.coupon;

import okhttp3.Call;
import okhttp3.Request;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.coupon.CouponAdapter;
import com.norrorix.education.store.bean.CouponInfo;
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

public class CouponFragment extends LazyFragment implements RecyclerScrollListener.ScrollCallback {
    private View rootView;
    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    private View loadMoreView;
    private RelativeLayout loadView, loadingView;
    private LinearLayout reloadView;
    private TextView loadMoreText;
    private AnimationDrawable loadDrawable, loadMoreDrawable;
    private RecyclerView.LayoutManager layoutManager;
    private WrapperAdapter adapter;
    private ArrayList<CouponInfo> coupons = new ArrayList<>();
    /**
     * fromType selects which filters go into the request: 1 adds lessonId, 2 adds lessonId and
     * classId, and any other value sends only the school.
     */
    private int footerHeight, footerLength, fromType;
    /**
     * Filter ids sent to the server; initData overwrites them with the argument values and uses
     * "0" for a missing key.
     */
    private String schoolId = "", lessonId = "", classId = "";
    /**
     * isOnLine selects flag 1 or 2 in the request and is passed to CouponAdapter; isLoaded
     * switches later requests from the full-screen loader to the footer spinner.
     */
    private boolean isLoaded = false, isLoading = false, isOnLine;
    private int currentIndex = -1;
    private Bundle savedState;

    /**
     * Stores the filters under the keys initData reads; an instance made without arguments has
     * none, and getArguments returns null for it.
     */
    public static CouponFragment newInstance(String schoolId, String lessonId, String classId, int fromType, boolean isOnLine) {
        Bundle bundle = new Bundle();
        bundle.putString("mSchoolId", schoolId);
        bundle.putString("mLessonId", lessonId);
        bundle.putString("mClassId", classId);
        bundle.putInt("mFromType", fromType);
        bundle.putBoolean("mIsOnLine", isOnLine);
        CouponFragment couponsFragment = new CouponFragment();
        couponsFragment.setArguments(bundle);
        return couponsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the kept view and detaches it from any old parent, since a view can have only one
        // parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Saves the list, load flag and footer value under the keys that loadData reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mDatas", coupons);
        outState.putBoolean("isLoaded", isLoaded);
        outState.putInt("mFooterLen", footerLength);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        // Views and listeners are set up only once; a kept view already has them, and repeating
        // this would add a second scroll listener.
        if (recyclerView == null) {
            initViews();
            initListeners();
        }
        savedState = savedInstanceState;
        loadData();
    }

    @Override
    protected void loadData() {
        if (mIsVisibleToUser) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mViewCreated) {
                    // An empty list either triggers the first request or, when saved state exists,
                    // restores the list, flag and footer value without a request.
                    if (coupons == null || coupons.size() <= 0) {
                        if (savedState == null) {
                            requestCoupons();
                        } else {
                            isLoaded = savedState.getBoolean("isLoaded");
                            coupons = (ArrayList<CouponInfo>) savedState.getSerializable("mDatas");
                            footerLength = savedState.getInt("mFooterLen");
                            showCoupons();
                        }
                    }
                }
            }
        }
    }

    public void initData() {
        layoutInflater = LayoutInflater.from(getContext());
        footerHeight = StoreUtils.dpToPx(getActivity(), 60);
        Bundle bundle1 = getArguments();
        isOnLine = bundle1.getBoolean("mIsOnLine", false);
        fromType = bundle1.getInt("mFromType", 0);
        schoolId = bundle1.getString("mSchoolId", "0");
        lessonId = bundle1.getString("mLessonId", "0");
        classId = bundle1.getString("mClassId", "0");
    }

    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        loadMoreDrawable = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        loadDrawable = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
    }

    public void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCoupons();
            }
        });
    }

    private void requestCoupons() {
        HashMap<String, String> params = StoreUtils.buildBaseParams(getContext());
        params.put("c", "DiscountCode");
        params.put("a", "QueryDiscountCodes");
        params.put("count", "1");
        params.put("rid", schoolId);
        // fromType 1 filters by lesson, and 2 by lesson and class.
        if (fromType == 1) {
            params.put("lessonid", lessonId);
        }
        if (fromType == 2) {
            params.put("lessonid", lessonId);
            params.put("classid", classId);
        }
        params.put("flag", isOnLine ? "1" : "2");
        // next page number, derived from the number of items already loaded
        if (coupons.size() == 0) {
            params.put("pageno", "1");
        } else {
            // Pages hold 10 items: 10 loaded gives pageno 10/10+1 = 2, and 15 loaded gives 15/10+2
            // = 3.
            params.put("pageno", String.valueOf(coupons.size() % 10 == 0 ? coupons.size() / 10 + 1 : coupons.size() / 10 + 2));
        }
        params.put("pagesize", String.valueOf(10));
        HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            // The first load shows the full-screen loader and hides the reload button; later pages
            // show only the footer spinner.
            @Override
            public void onBefore(Request request) {
                if (!isLoaded) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadDrawable.isRunning()) {
                        loadDrawable.start();
                    }
                } else {
                    loadMoreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (!loadMoreDrawable.isRunning()) {
                        loadMoreDrawable.start();
                    }
                }
            }

            // Before the first success the reload button stays visible for a retry; the error is
            // logged and shown as a toast.
            @Override
            public void onError(Call call, Exception e) {
                Log.d("www.example", "CouponsFragment " + e.toString());
                if (CouponFragment.this.getActivity() != null && !CouponFragment.this.getActivity().isFinishing()) {
                    if (!isLoaded) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(CouponFragment.this.getActivity(), e.toString());
                }
            }

            public void handleResponse(String res) {
                Log.d("www.example", "CouponsFragment " + res);
                if (CouponFragment.this.getActivity() != null && !CouponFragment.this.getActivity().isFinishing()) {
                    try {
                        JSONObject object = new JSONObject(res);
                        // On success the parsed coupons are appended to coupons and the returned
                        // footer value is kept; isLoaded is set even when the page is empty.
                        if (object.getBoolean("success") && object.getInt("code") == 200) {
                            JSONArray array = object.getJSONArray("list");
                            footerLength = JsonParser.getInstance().parseCoupons(CouponFragment.this.getContext(), array, coupons, 0);
                            isLoaded = true;
                            showCoupons();
                        } else {
                            // A rejected response only shows the server's msg, leaving the list
                            // and footer value unchanged.
                            StoreUtils.showToast(CouponFragment.this.getActivity(), object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        StoreUtils.showToast(CouponFragment.this.getActivity(), e.toString());
                    }
                }
            }

            // Runs after every request to clear isLoading and stop both loading indicators.
            @Override
            public void onAfter() {
                isLoading = false;
                loadView.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (loadDrawable.isRunning()) {
                    loadDrawable.stop();
                }
                if (loadMoreDrawable.isRunning()) {
                    loadMoreDrawable.stop();
                }
            }
        });
    }

    private void showCoupons() {
        StoreUtils.setFooterVisibility(loadMoreView, footerLength, footerHeight);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Created only once; later calls just notify, so the adapter keeps working on the same
            // coupons list that responses append to.
            adapter = new WrapperAdapter(new CouponAdapter(getActivity(), coupons, fromType, isOnLine));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity());
            if (currentIndex != -1) {
                layoutManager.scrollToPosition(currentIndex);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    /**
     * Emptying the list restarts paging at pageno 1, and resetting isLoaded brings back the
     * full-screen loader; the adapter is notified first so the empty list is drawn while the
     * request runs.
     */
    public void reload() {
        if (coupons != null) {
            coupons.clear();
        }
        isLoaded = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestCoupons();
    }

    @Override
    public void onLoadMore() {
        // The footer's visibility gates paging, so load-more events do nothing once
        // setFooterVisibility has hidden the footer.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            requestCoupons();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // currentIndex changes only when an ExStaggeredGridLayoutManager is attached, taking the
        // smaller first visible position of its first two spans.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int firstPositions[] = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            currentIndex = Math.min(firstPositions[0], firstPositions[1]);
        }
    }
}
