/*
 * Shows a paged list of class history entries for the single timetable entry handed to start(),
 * under a header describing that lesson. getIntentData reads the entry, fromType and the logged-in
 * user, and initUI fills the header from the entry. loadData posts one request at a time, and the
 * callback parses the returned JSON list into timeTableInfos before updateList refreshes the
 * RecyclerView and footer. Reaching the end of the list calls onLoadMore, which asks for the next
 * page only while the footer is visible. isLoaded, the list, the scroll index and fromType are
 * carried across recreation through the saved instance state.
 */
package com.norrorix.education.store.a.timetable;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.adapter.timetable.TimetableItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetablesOfTimetableActivity extends BaseActivity implements
		View.OnClickListener, FilterListener, RecyclerScrollListener.ScrollCallback {

	/**
	 * Set in getIntentData and cleared in onDestroy; the HTTP callbacks check that it is non-null
	 * and not finishing before touching views, so a reply arriving after the screen has closed is
	 * dropped.
	 */
	public static TimetablesOfTimetableActivity instance = null;
	public final static String sessionTag = TimetablesOfTimetableActivity.class
			.getSimpleName() + System.currentTimeMillis();

	// 每页数量
	private final static int PAGE_SIZE = 10;

	private TextView titleText;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private AnimationDrawable loadAnimation;
	private AnimationDrawable loadMoreAnimation;
	private RelativeLayout loadingView;
	private RelativeLayout backView;
	private ImageView reloadImage;
	/**
	 * Chooses the query action in loadData: 1 asks for the teacher history, 0 for the student's
	 * own history, and any other value sends no action parameter at all.
	 */
	private int fromType;
	private WrapperAdapter adapter;

	private View footerView;
	private View headerView;
	private int listHeaderHeight;
	private TextView loadMoreText;
	/**
	 * Adapter position to scroll back to when the adapter is first built; it is saved and restored
	 * with the instance state.
	 */
	private int currentIndex;
	private LayoutInflater inflater;

	private ImageView coverImage;
	private TextView nameText;
	private TextView classNameText;
	private TextView lessonCountText;
	private ArrayList<TimeTableInfo> timeTableInfos = new ArrayList<TimeTableInfo>();
	private TimeTableInfo timeTableInfo = new TimeTableInfo();
	private RelativeLayout loadView;
	private UserInfo userInfo = new UserInfo();
	/**
	 * isLoading lets only one request run at a time and is cleared in onAfter. isLoaded turns true
	 * only after a first load whose parse result is not negative, and it decides both the page
	 * number requested and whether saved data is reused.
	 */
	private boolean isLoading = false;
	private boolean isLoaded = false;
	/**
	 * Result of the last parse, or -1 after a server or JSON failure; updateList passes it on to
	 * set the footer's state.
	 */
	private int loadResult;

	/**
	 * Both extras are read back in getIntentData under the same keys, so renaming a key here means
	 * renaming it there as well.
	 */
	public static void start(Context context, TimeTableInfo entity, int fromType) {
		Intent intent = new Intent(context, TimetablesOfTimetableActivity.class);
		intent.putExtra("mTimeTableInfo", entity);
		intent.putExtra("mFromType", fromType);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_margin_left_right_10dp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start loads the first page. After recreation, onRestoreInstanceState decides
		// instead whether to reuse the saved list or reload, so the request is not sent twice.
		if (savedInstanceState == null) {
			loadData(true);
		}
		if (!hasPermission(Manifest.permission.CAMERA)) {
			requestPermission(1, Manifest.permission.CAMERA);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState, including the index key
		// spelled mCurrentIdex in both places.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mTimeTableInfos", timeTableInfos);
		outState.putInt("mCurrentIdex", currentIndex);
		outState.putInt("mFromType", fromType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		// The saved list is restored only if a load had succeeded. Otherwise the first page is
		// fetched again.
		if (isLoaded) {
			fromType = savedInstanceState.getInt("mFromType", 0);
			currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
			timeTableInfos = (ArrayList<TimeTableInfo>) savedInstanceState
					.getSerializable("mTimeTableInfos");
			updateList();
		} else {
			loadData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void getIntentData() {
		instance = this;
		// The logged-in user is looked up once here and handed to the parser for every page.
		userInfo = UserDao.getInstance(instance).findUser(StoreUtils.getLoginUid(instance));
		timeTableInfo = ((TimeTableInfo) getIntent().getSerializableExtra(
				"mTimeTableInfo"));
		fromType = getIntent().getIntExtra("mFromType", 0);
		inflater = LayoutInflater.from(this);
		// The 60dp header height in pixels, handed to setFooterVisibility on every list update.
		listHeaderHeight = StoreUtils.dpToPx(this, 60);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_timetable_str);

		headerView = inflater.inflate(R.layout.header_timetables_of_class,
				null);
		coverImage = (ImageView) headerView.findViewById(R.id.cover_img);
		nameText = (TextView) headerView.findViewById(R.id.name_text);
		classNameText = (TextView) headerView
				.findViewById(R.id.classname_text);
		lessonCountText = (TextView) headerView
				.findViewById(R.id.lessoncount_text);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		footerView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) footerView.findViewById(R.id.loading_view);
		loadMoreAnimation = (AnimationDrawable)((ImageView) footerView.findViewById(R.id.load_img)).getDrawable();

		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadAnimation = (AnimationDrawable)((ImageView) findViewById(R.id.load_img)).getDrawable();
		reloadImage = (ImageView) findViewById(R.id.reload_img);

		// The header shows the lesson cover, the lesson name in title brackets, the class mode and
		// class name joined by a dash, and the total lesson count.
		ImageLoader.getInstance().displayImage(timeTableInfo.mLessonFaceImg, coverImage);
		nameText.setText("《" + timeTableInfo.mLessonName + "》");
		classNameText.setText(timeTableInfo.mClassModeName + "-"
				+ timeTableInfo.mClassName);
		lessonCountText.setText("共" + timeTableInfo.mTotalNumber + "课");
	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		reloadImage.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	private void loadData(final boolean isFirstLoad) {
		// A call made while a request is in flight is ignored, not queued, so a scroll or a reload
		// tap during loading does nothing.
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(instance);
			paramsMap.put("c", "ClassHistory");
			if (fromType == 1) {
				paramsMap.put("a", "QueryClassTeacherHistory");
			}
			if (fromType == 0) {
				paramsMap.put("a", "QueryClassStudentOwnHistory");
			}
			paramsMap.put("rid", String.valueOf(timeTableInfo.mRid));
			paramsMap.put("lessonid", String.valueOf(timeTableInfo.mLessonId));
			paramsMap.put("classid", String.valueOf(timeTableInfo.mClassId));
			paramsMap.put("pagesize", String.valueOf(PAGE_SIZE));
			// Pages start at 1. Before a successful first load, or with an empty list, page 1 is
			// requested; otherwise the page follows from the list size, e.g. 20 items give 20/10+1
			// = page 3 and 25 items give 25/10+2 = page 4.
			if (!isLoaded || timeTableInfos.size() == 0) {
				paramsMap.put("pageno", "1");
			} else {
				paramsMap.put(
						"pageno",
						String.valueOf(timeTableInfos.size() % PAGE_SIZE == 0 ? timeTableInfos
								.size() / PAGE_SIZE + 1 : timeTableInfos.size()
								/ PAGE_SIZE + 2));
			}
			HttpClient.post().url("http://api.learning.example:8081/indexapp.php").params(paramsMap)
					.build().execute(new HttpCallback() {

						@Override
						public void onError(Call request, Exception re) {
							// Only a failed first load brings back the reload button; a failed
							// page load just shows the error text.
							if (instance != null && !instance.isFinishing()) {
								if (isFirstLoad) {
									reloadImage
											.setVisibility(View.VISIBLE);
								}
								StoreUtils.showToast(instance, re.toString());
							}
						}

						@Override
						public void onResponse(Object response) {
							handleResponse((String)response);
						}

						public void handleResponse(String response) {
							try {
								if (instance!=null && !instance.isFinishing()) {
									JSONObject jsonObject = new JSONObject(
											response);
									// A reply counts as a success only when success is true and
									// code is 200; anything else shows the server's msg and sets
									// loadResult to -1.
									if (jsonObject.getBoolean("success")
											&& jsonObject.getInt("code") == 200) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("list");
										String imgPrefix = jsonObject
												.getString("imgprefix");
										loadResult = JsonParser
												.getInstance().parseTimeTablesForUser(instance, jsonArray,
														timeTableInfos,
														imgPrefix, userInfo, "");
										// On a first load, a negative parse result shows the
										// reload button and returns before updateList. isLoaded
										// stays false, so the next attempt asks for page 1 again.
										if (isFirstLoad) {
											if (loadResult < 0 ) {
												reloadImage
														.setVisibility(View.VISIBLE);
												return;
											}
											isLoaded = true;
										}
										updateList();
									} else {
										if (isFirstLoad) {
											reloadImage
													.setVisibility(View.VISIBLE);
										}
										loadResult = -1;
										StoreUtils.showToast(instance,
												jsonObject.getString("msg"));
										updateList();
									}
								}
							} catch (JSONException Call) {
								if (isFirstLoad) {
									reloadImage
											.setVisibility(View.VISIBLE);
								}
								loadResult = -1;
								updateList();
								StoreUtils.showToast(
										TimetablesOfTimetableActivity.this,
										Call.toString());
							}
						}

						@Override
						public void onBefore(Request request) {
							// A first load shows the full-screen loading view, while a page load
							// swaps the footer text for its spinner.
							if (isFirstLoad) {
								loadView.setVisibility(View.VISIBLE);
								reloadImage.setVisibility(View.GONE);
								if (!loadAnimation.isRunning()) {
									loadAnimation.start();
								}
							} else {
								loadMoreText.setVisibility(View.GONE);
								loadingView.setVisibility(View.VISIBLE);
								if (!loadMoreAnimation.isRunning()) {
									loadMoreAnimation.start();
								}
							}
						}

						@Override
						public void onAfter() {
							// Both loading indicators are reset whichever one was shown, and
							// clearing isLoading here lets the next loadData call through.
							isLoading = false;
							loadView.setVisibility(View.GONE);
							loadMoreText.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							if (loadAnimation.isRunning()) {
								loadAnimation.stop();
							}
							if (loadMoreAnimation.isRunning()) {
								loadMoreAnimation.stop();
							}
						}
					});
		}
	}

	/**
	 * The first call builds the adapter around timeTableInfos, a LinearLayoutManager scrolled to
	 * currentIndex, and the header and footer. Later calls only notify the existing adapter, so
	 * new items must be added to that same list to appear.
	 */
	private void updateList() {
		StoreUtils.setFooterVisibility(footerView, loadResult, listHeaderHeight);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new WrapperAdapter(new TimetableItemAdapter(this, this, timeTableInfos,fromType));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			if (currentIndex != -1) {
				layoutManager.scrollToPosition(currentIndex);
			}
			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, footerView);
			RecyclerViewUtils.setHeaderView(recyclerView, headerView);
		}
	}

	@Override
	public void onLoadMore() {
		// The footer's visibility, set in updateList from loadResult, gates paging: while it is
		// hidden, reaching the end loads nothing.
		if (footerView.getVisibility() == View.VISIBLE) {
			loadData(false);
		}
	}

	@Override
	public void onClick(View view) {
		// Taps in quick succession are dropped. A reload tap runs a first load again, with the
		// full-screen spinner.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				loadData(true);
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
		if (layoutManager instanceof ExStaggeredGridLayoutManager) { // 保存记录顶部item的位置
			ExStaggeredGridLayoutManager slm = (ExStaggeredGridLayoutManager) layoutManager;
			// Needs at least two spans. The first visible positions of spans 0 and 1 are read and
			// the smaller one is kept, e.g. 4 and 3 give a currentIndex of 3.
			int[] viewIndexes = slm.findFirstVisibleItemPositions((int[]) null);
			currentIndex = Math.min(viewIndexes[0], viewIndexes[1]);
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	@Override
	public void twoIntFilter(int first, int second) {

	}

}
