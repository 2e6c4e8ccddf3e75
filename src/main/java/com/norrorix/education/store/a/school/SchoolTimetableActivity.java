/*
 * Shows a paged list of lessons for one school, fetched by POST and filtered by a type chosen in a
 * popup opened from the title bar. getIntentData reads the school id and screen sizes, and initUI
 * binds the views; loadLessons needs both to have run, since it uses instance, the views and
 * schoolId. Each response is parsed into the shared lessonInfos list, loaded is set after the
 * first success, and updateList either builds the adapter or refreshes it. The requesting flag
 * allows one request at a time, and the save and restore methods carry the list, scroll index,
 * type and school id across recreation.
 */
package com.norrorix.education.store.a.school;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list.LessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.dialog3.SchoolTimetablePopup;
import com.norrorix.education.store.thread.share.InviteTeacherThread;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.FilterCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTimetableActivity extends BaseActivity implements
		View.OnClickListener, FilterListener, AccountSaveListener, FilterCallback,
		RecyclerScrollListener.ScrollCallback {

	/**
	 * Static reference to the live activity, set in getIntentData and cleared in onDestroy; the
	 * HTTP callbacks check it for null and isFinishing before touching views.
	 */
	public static SchoolTimetableActivity instance;

	/**
	 * Built once when the class is initialised, so every instance in one process shares the same
	 * value.
	 */
	public final static String uniqueTag = SchoolTimetableActivity.class
			.getSimpleName() + System.currentTimeMillis();

	private LayoutInflater inflater;

	/**
	 * Footer height in pixels, 60dp converted in getIntentData and handed to setFooterVisibility
	 * with pageStatus.
	 */
	private int loadMoreHeight;

	/**
	 * Position scrolled to when updateList first creates the layout manager; -1 skips the scroll.
	 */
	private int firstVisibleIndex = 0;

	/**
	 * Filled in place by parseLessons and shared with LessonAdapter, so its size also decides the
	 * next page number.
	 */
	private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();

	/**
	 * True from loadLessons until onAfter; any loadLessons call made meanwhile does nothing.
	 */
	private boolean requesting = false;

	/**
	 * Becomes true after the first good page; before that the full-screen loader and reloadView
	 * are used, after it only the footer spinner.
	 */
	private boolean loaded = false;

	private boolean initialized = false;

	private AnimationDrawable loadImageAnim;

	private AnimationDrawable loadMoreAnim;

	private RelativeLayout backView;

	private TextView titleText;

	private View loadMoreView;

	private TextView loadMoreText;

	private RelativeLayout loadView;

	private RelativeLayout loadingView;

	private LinearLayout reloadView;

	private RecyclerView recyclerView;

	private LinearLayout titleLayout;

	private SchoolTimetablePopup popupWindow;

	private int screenWidth, screenHeight, titleBarHeight;

	/**
	 * 0 sends no date filter; 1 and 2 add extra query parameters in loadLessons.
	 */
	private int currentType = 0;

	private String schoolId = "";

	private RecyclerView.LayoutManager layoutManager;

	private WrapperAdapter adapter;

	/**
	 * Footer state for setFooterVisibility: reset to 0 before each request and set to -1 on
	 * failure.
	 */
	private int pageStatus;

	@Override
	protected int layoutView() {
		return R.layout.activity_school_timetable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start, or a recreation before the first load finished, requests data. Otherwise
		// onRestoreInstanceState rebuilds the list from the bundle instead.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("mIsLoaded", false)) {

			loadLessons(currentType);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", loaded);
		outState.putSerializable("mLessonInfos", lessonInfos);
		outState.putInt("mCurrentIdex", firstVisibleIndex);
		outState.putInt("mCurrent_Type", currentType);
		outState.putString("mSchoolId", schoolId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only a saved state that had loaded is rebuilt here; otherwise onCreate has already
		// started a request.
		loaded = savedInstanceState.getBoolean("mIsLoaded", false);
		if (loaded) {

			schoolId = savedInstanceState.getString("mSchoolId");

			firstVisibleIndex = savedInstanceState.getInt("mCurrentIdex", 0);

			currentType = savedInstanceState.getInt("mCurrent_Type", 0);

			// Swaps in the saved list; the adapter is still null here, so updateList builds a new
			// one around this list.
			lessonInfos = (ArrayList<LessonInfo>) savedInstanceState
					.getSerializable("mLessonInfos");
			updateList();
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

	/**
	 * Uses the same extra key that getIntentData reads back.
	 */
	public static void start(Context context, String schoolId) {
		Intent intent = new Intent(context, SchoolTimetableActivity.class);
		intent.putExtra("mSchoolId", schoolId);
		context.startActivity(intent);
	}

	@Override
	public void getIntentData() {
		instance = this;
		Intent intent = getIntent();
		schoolId = intent.getStringExtra("mSchoolId");
		inflater = LayoutInflater.from(this);

		loadMoreHeight = StoreUtils.dpToPx(this, 60.f);

		DisplayMetrics disMetrics = getResources().getDisplayMetrics();
		screenWidth = disMetrics.widthPixels;
		screenHeight = disMetrics.heightPixels;
		// The density is cast to int before multiplying: at density 3.0 with a 72px status bar
		// this gives 3*45+72 = 207px.
		titleBarHeight = (int) disMetrics.density * 45
				+ StoreUtils.getStatusBarHeight(this);
	}

	@Override
	public void initUI() {
		backView = ((RelativeLayout) findViewById(R.id.back_view));
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_school_teacherslist_str);

		recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));

		titleLayout = (LinearLayout) findViewById(R.id.title_view);

		// Inflated without a parent; updateList attaches it to the list as a footer.
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);

		loadMoreText = (TextView) loadMoreView
				.findViewById(R.id.loadmore_text);

		loadingView = ((RelativeLayout) loadMoreView
				.findViewById(R.id.loading_view));

		// This load_img is looked up inside the footer, so it is a different ImageView from the
		// full-screen one below.
		loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView
				.findViewById(R.id.load_img)).getDrawable();

		loadView = ((RelativeLayout) findViewById(R.id.load_view));

		loadImageAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
				.getDrawable();

		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	@Override
	public void addEventListener() {

		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

		reloadView.setOnClickListener(this);
		backView.setOnClickListener(this);

		titleLayout.setOnClickListener(this);
	}

	private void loadLessons(final int type) {
		if (!requesting) {

			HashMap<String, String> params = StoreUtils
					.buildBaseParams(instance);
			// Type 0 matches no case and adds no date parameters.
			switch (type) {
			case 1:
				params.put("querystartdate", "2017-12-26");
				break;
			case 2:
				params.put("querystartdate", "2017-12-26");
				params.put("querydays", "4");
				break;
			}

			// keep paging only while the same type stays selected
			if (currentType == type && lessonInfos.size() != 0) {
				// The page number is worked out from the item count: 20 items gives 20/10+1 = 3,
				// 23 items gives 23/10+2 = 4.
				params.put(
						"pageno",
						String.valueOf(lessonInfos.size() % 10 == 0 ? lessonInfos
								.size() / 10 + 1 : lessonInfos.size() / 10 + 2));

			} else {
				params.put("pageno", "1");
			}

			params.put("c", "ClassHistory");
			params.put("a", "QueryClassTeacherHistory");

			// Assigned only after the page check, so that check still compares against the
			// previous type.
			currentType = type;

			params.put("rid", schoolId);

			params.put("pagesize", String.valueOf(10));

			pageStatus = 0;

			requesting = true;

			HttpClient.post().url("http://school.example:8081/indexapp.php").params(params).build()
					.execute(new HttpCallback() {
						@Override
						public void onResponse(Object response) {
							parseResponse((String) response);
						}

						@Override
						public void onBefore(Request request) {

							// Before the first load the full-screen loader replaces reloadView;
							// after it only the footer shows a spinner.
							if (!loaded) {
								loadView.setVisibility(View.VISIBLE);
								reloadView.setVisibility(View.GONE);
								if (!loadImageAnim.isRunning())
									loadImageAnim.start();

							} else {
								loadMoreText.setVisibility(View.GONE);
								loadingView.setVisibility(View.VISIBLE);
								if (!loadMoreAnim.isRunning())
									loadMoreAnim.start();

							}

						}

						@Override
						public void onAfter() {
							// Runs whatever the outcome, so both loaders are hidden and later
							// loads are allowed again.
							requesting = false;

							loadView.setVisibility(View.GONE);
							loadMoreText.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							if (loadImageAnim.isRunning())
								loadImageAnim.stop();

							if (loadMoreAnim.isRunning())
								loadMoreAnim.stop();

						}

						@Override
						public void onError(Call call, Exception e) {

							// The response can arrive after the activity has finished, so views
							// and toasts are skipped then.
							if (instance != null && !instance.isFinishing()) {


								if (!loaded)
									reloadView.setVisibility(View.VISIBLE);

								StoreUtils.showToast(instance, e.toString());
							}

						}

						public void parseResponse(String responseInfo) {
							try {

								if (instance != null && !instance.isFinishing()) {
									JSONObject json = new JSONObject(
											responseInfo);

									if (json.getBoolean("success")
											&& json.getInt("code") == 200) {

										JSONArray jsonArray = json
												.getJSONArray("list");

										String imgprefix = json
												.getString("imgprefix");

										// Appends the parsed lessons to lessonInfos; the list
										// object itself stays the same.
										JsonParser
												.getInstance().parseLessons(
														instance,
														jsonArray,
														lessonInfos,
														imgprefix, 0);

										if (!loaded) {
											// A negative pageStatus during the first load shows
											// reloadView, and returns before loaded is set or the
											// list is drawn.
											if (pageStatus < 0) {
												reloadView
														.setVisibility(View.VISIBLE);
												return;
											}
											loaded = true;

										}

										updateList();

									} else {
										// For a server-side failure, pageStatus becomes -1 and
										// updateList still runs so the footer shows it. A missing
										// msg throws and reaches the catch below.
										if (!loaded)
											reloadView
													.setVisibility(View.VISIBLE);

										pageStatus = -1;
										updateList();

										String msg = json.getString("msg");
										StoreUtils.showToast(instance, msg);
									}
								}

							} catch (JSONException e) {

								// Malformed JSON is handled the same way as a failure code, with
								// the exception text shown as a toast.
								if (!loaded)
									reloadView.setVisibility(View.VISIBLE);

								pageStatus = -1;
								updateList();
								StoreUtils.showToast(
										SchoolTimetableActivity.this,
										e.toString());
							}

						}
					});

		}

	}

	private void updateList() {

		// The footer is updated first, on every call, including the one that creates the adapter.
		StoreUtils.setFooterVisibility(loadMoreView, pageStatus, loadMoreHeight);

		// The first call wraps LessonAdapter, applies the saved scroll position and adds the
		// footer; later calls only notify.
		if (null == adapter) {
			adapter = new WrapperAdapter(new LessonAdapter(this, recyclerView,
					lessonInfos));
			recyclerView.setAdapter(adapter);

			layoutManager = new LinearLayoutManager(this);

			if (firstVisibleIndex != -1)
				layoutManager.scrollToPosition(firstVisibleIndex);

			recyclerView.setLayoutManager(layoutManager);

			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onLoadMore() {
		// The footer is visible only while more pages may remain, so scrolling to the end does
		// nothing otherwise.
		if (loadMoreView.getVisibility() == View.VISIBLE)
			loadLessons(currentType);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		// Only a staggered-grid manager updates the index, taking the smaller of the first two
		// spans' first positions; with the LinearLayoutManager set here it keeps its value.
		if (recyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {

			int[] lastPositions = ((ExStaggeredGridLayoutManager) recyclerView
					.getLayoutManager()).findFirstVisibleItemPositions(null);

			firstVisibleIndex = Math.min(lastPositions[0], lastPositions[1]);

		}

	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored as a whole.
		if (!StoreUtils.isFastDoubleClick())
			switch (v.getId()) {
			case R.id.bottom_view:
				new InviteTeacherThread(instance, this, 0).request();
				break;
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.title_view:

				// A new popup is built each time none is showing, sized to the screen below the
				// title bar and opened with the current type.
				if (popupWindow == null || !popupWindow.isShowing()) {
					popupWindow = new SchoolTimetablePopup(this, this, this,
							screenWidth, screenHeight - titleBarHeight, 0,
							currentType);

					popupWindow.showAtLocation((View) findViewById(R.id.head_view),
							Gravity.NO_GRAVITY, 0, titleBarHeight);
				}

				break;
			case R.id.reload_view:
				loadLessons(currentType);
				break;
			}

	}

	@Override
	public void oneStringFilter(String data) {

	}

	@Override
	public void onFilterReset() {

	}

	@Override
	public void twoIntFilter(int first, int second) {

		// Clearing the list makes the next request use page 1, and updateList empties the view at
		// once. If a request is still running, loadLessons returns without loading the new type.
		if (second != currentType) {

			lessonInfos.clear();
			updateList();
			loadLessons(second);
		}

	}

	@Override
	public void onBackPressed() {
		// Back, from the button or the system, finishes through finishWithRightTransition.
		StoreUtils.finishWithRightTransition(this);
	}

}
