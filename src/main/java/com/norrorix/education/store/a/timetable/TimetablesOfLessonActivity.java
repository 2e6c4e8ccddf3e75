/*
 * Shows the timetables of one lesson, which arrives in the intent, as a paged list that can be
 * filtered by date and by class. Filter clicks and popup callbacks post small message codes to the
 * handler. The handler opens the date popup, the class popup or the date-range dialog, or clears
 * the list and fetches again. loadTimetables posts the filters with a page number derived from the
 * rows already held, then parses the reply into timeTableInfos and calls bindList. The flags
 * isLoading, isLoaded and reloadPending are shared by the request callbacks and the filters, so
 * that only one request runs at a time.
 */
package com.norrorix.education.store.a.timetable;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.adapter.timetable.TimetableAdapter;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.timetable.SetSelectDateDialog;
import com.norrorix.education.store.dialog3.SchoolTimetablePopup;
import com.norrorix.education.store.thread.classinfo.ClassListLoader;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OneIntTwoStringFilter;
import com.norrorix.education.store.utils.listener.PageListener;
import com.norrorix.education.store.utils.listener.ScrollTopListener;
import com.norrorix.education.store.utils.listener.SignupCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.view.popup.ClassPopup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程课表页面
 */
public class TimetablesOfLessonActivity extends BaseActivity implements
		View.OnClickListener, SignupCallback, ScrollTopListener, PageListener,
		FilterListener, RecyclerScrollListener.ScrollCallback {

	/**
	 * Set in getIntentData and cleared in onDestroy; the request callbacks test it before touching
	 * views, so replies that arrive after the screen is gone do nothing.
	 */
	public static TimetablesOfLessonActivity instance;// 记录当前实例

	/**
	 * The millisecond suffix is taken when the class is initialized, so the tag differs between
	 * process runs.
	 */
	public static final String TAG = TimetablesOfLessonActivity.class.getSimpleName()+System.currentTimeMillis();

	private RelativeLayout backView, loadView, loadingView;// 返回按钮,加载中布局,加载更多中布局
	private TextView loadMoreText, endText;// 加载更多文字,结束时间
	private ImageView reloadImg;//重新加载按钮

	private RecyclerView recyclerView;// 列表控件
	private WrapperAdapter adapter;// 适配器
	private RecyclerView.LayoutManager layoutManager;// 布局管理器
	private View loadMoreView;// 加载更多布局
	private LayoutInflater inflater;// 动态布局载入类
	private CoordinatorLayout mainContent;
	private View contentView;

	private LinearLayout dateTypeView, classTypeView, guideView, coverView,
			dateView;// 筛选按钮,导向布局,日期布局
	private TextView dateTypeText, classTypeText, startText, nameText,
			typeText;// 日期类型文字,班级类型文字,开始时间,课程名称,课程类型
	private ImageView dateTypeImg, classTypeImg, coverImg;// 筛选按钮箭头,课程封面

	private AnimationDrawable loadAnim, loadMoreAnim;// 加载动画,加载更多动画

	// 日期筛选弹出窗
	private SchoolTimetablePopup dateTypePopup;
	// 班级筛选弹出
	private ClassPopup classTypePopup;

	/**
	 * Rows of every page fetched so far; its size decides the next page number, and it is saved
	 * and restored across recreation.
	 */
	private ArrayList<TimeTableInfo> timeTableInfos = new ArrayList<>();// 课表列表
	/**
	 * Index 0 is the all-classes entry seeded in getIntentData, and classIndex indexes this list.
	 */
	private ArrayList<ClassInfo> classInfos = new ArrayList<>();// 班级列表
	private LessonInfo lessonInfo = new LessonInfo();// 当前课程
	private UserInfo userInfo = new UserInfo();// 用户信息

	private boolean isLoading = false;// 是否正在加载中
	private boolean isLoaded = false;// 是否已加载过
	/**
	 * Set when a refresh is asked for during a request; parseResponse then drops that reply, and
	 * onAfter starts the refresh.
	 */
	private boolean reloadPending = false;// 加载中请求了刷新
	/**
	 * A negative parseResult marks a failed load and also drives the footer visibility;
	 * currentIndex is the row scrolled to when the adapter is first created.
	 */
	private int loadMoreHeight, parseResult, currentIndex, scrollOffset;// 加载更多布局高度,返回状态码,当前索引
	private String currentDate = "", startDate = "", endDate = "",
			queryDays = "";// 当前日期,开始结束时间,查询天数
	/**
	 * Appended to a date-only string to give the start of that day, for querystartdate and the day
	 * count in range mode.
	 */
	private final String dayStartSuffix = " 00:00:00";// 每天开始
	private TextView titleText;
	private float popupTop;// 弹出窗左上角y坐标
	/**
	 * dateType 0 sends no date filter, 1 sends currentDate as the start, and 2 sends the chosen
	 * range.
	 */
	private int screenWidth, screenHeight, popupY, dateType = 0, classIndex = 0;// 屏幕宽高,弹窗y坐标,日期筛选类型,班级索引

	/**
	 * * 启动这个Activity的Intent
	 * 
	 * @param context
	 * @param info
	 *            课程对象
	 */
	public static void start(Context context, LessonInfo info) {
		Intent intent = new Intent(context, TimetablesOfLessonActivity.class);
		// The key must match the one read back in getIntentData.
		intent.putExtra("mLessonInfo", info);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_timetables_of_lesson;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the list is not fetched here. onRestoreInstanceState rebinds the saved
		// rows if a load had succeeded, and loads again otherwise.
		if (savedInstanceState == null) {
			loadTimetables(true);
		}

		if (!hasPermission(Manifest.permission.CAMERA)) {
			requestPermission(1,
					Manifest.permission.CAMERA);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys, including the spelling "mCurrentIdex", must match the ones read in
		// onRestoreInstanceState.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mTimeTableInfos", timeTableInfos);
		outState.putInt("mCurrentIdex", currentIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded",false);
		if (isLoaded) {
			currentIndex = savedInstanceState.getInt("mCurrentIdex",0);
			timeTableInfos = (ArrayList<TimeTableInfo>) savedInstanceState.getSerializable("mTimeTableInfos");
			// onCreate skipped the fetch on recreation, so this builds the adapter from the
			// restored rows.
			bindList();
		} else {
			loadTimetables(true);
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
		// The stored user for the logged-in uid, passed to the parser for every page.
		userInfo = UserDao.getInstance(instance).findUser(
				StoreUtils.getLoginUid(instance));
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra(
				"mLessonInfo");
		// Captured once, so date type 1 keeps this start time for the life of the screen.
		currentDate = DateUtil.currentDateTime();
		inflater = LayoutInflater.from(this);
		loadMoreHeight = StoreUtils.dpToPx(this, 60);
		scrollOffset = StoreUtils.dpToPx(this, 100);
		screenWidth = StoreUtils.getScreenWidth(instance);
		screenHeight = StoreUtils.getScreenHeight(instance);
		// The popups are drawn at this y, 45dp plus the status bar plus 42dp, with height
		// screenHeight - popupY, so they fill the rest of the screen.
		popupY = StoreUtils.dpToPx(instance, 45)
				+ StoreUtils.getStatusBarHeight(this) + (StoreUtils.dpToPx(instance, 42));
		dateType = 0;

		// Seeded only when empty: the entry with id -1 at index 0 makes classIndex 0 mean no class
		// filter, and the same list goes to ClassListLoader.
		if (classInfos.size() < 1) {
			ClassInfo info = new ClassInfo();
			info.mClassName = "全部班级";
			info.mClassId = -1;
			classInfos.add(info);
			new ClassListLoader(instance, this, classInfos,
					String.valueOf(lessonInfo.mLessonId)).execute();
		}
	}

	@Override
	public void initUI() {
		mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
		contentView = findViewById(R.id.viewss);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_timetable_str);

		dateTypeView = (LinearLayout) findViewById(R.id.datetype_view);
		classTypeView = (LinearLayout) findViewById(R.id.classtype_view);
		dateTypeText = (TextView) findViewById(R.id.datetype_text);
		classTypeText = (TextView) findViewById(R.id.classtype_text);
		dateTypeImg = (ImageView) findViewById(R.id.datetype_img);
		classTypeImg = (ImageView) findViewById(R.id.classtype_img);
		coverView = (LinearLayout) findViewById(R.id.cover_view);
		guideView = (LinearLayout) findViewById(R.id.guide_view);
		dateView = (LinearLayout) findViewById(R.id.date_view);
		startText = (TextView) findViewById(R.id.start_text);
		endText = (TextView) findViewById(R.id.end_text);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Inflated without a parent; bindList attaches it as the list footer.
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) loadMoreView
				.findViewById(R.id.loading_view);
		loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView
				.findViewById(R.id.load_img)).getDrawable();

		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
				.getDrawable();
		reloadImg = (ImageView)findViewById(R.id.reload_img);
		
		coverImg = (ImageView) findViewById(R.id.cover_img);
		nameText = (TextView) findViewById(R.id.name_text);
		typeText = (TextView) findViewById(R.id.type_text);

		// The header comes from the lesson passed in the intent.
		ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath,
				coverImg);
		nameText.setText(lessonInfo.mLessonName);
		typeText.setText(lessonInfo.mTypeName);

	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		reloadImg.setOnClickListener(this);
		backView.setOnClickListener(this);
		dateTypeView.setOnClickListener(this);
		classTypeView.setOnClickListener(this);
	}

	/**
	 * 重置并重新加载
	 */
	private void resetAndReload() {
		parseResult = 0;
		// Emptying the list makes the next request ask for page 1, because the page number is
		// computed from its size.
		timeTableInfos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// The labels follow dateType, and only range mode shows the start and end dates.
		if (dateType == 2) {
			dateTypeText.setText(R.string.jm_search_by_date_str);
			dateView.setVisibility(View.VISIBLE);
			startText.setText(startDate);
			endText.setText(endDate);
		} else {
			dateView.setVisibility(View.GONE);
			if (dateType == 0) {
				dateTypeText.setText(R.string.jm_show_all_str);
			} else {
				dateTypeText.setText(R.string.jm_lesson_recently_str);
			}
		}
		classTypeText.setText(classInfos.get(classIndex).mClassName);
		loadTimetables(true);
	}

	/**
	 * 显示日期选择弹窗
	 */
	private void showDateTypePopup() {
		// checkPopupShowing also scrolls the content when no popup is open, so it must run before
		// the popup is placed.
		if (!checkPopupShowing()) {
			// Closing through onFilterReset calls onScrollTop, which scrolls back and turns the
			// arrows down; the 0 is the code that twoIntFilter treats as the date filter.
			dateTypePopup = new SchoolTimetablePopup(instance, instance, new AccountSaveListener() {
				@Override
				public void onFilterReset() {
					onScrollTop();
				}
			}, screenWidth, screenHeight - popupY, 0, dateType);
			dateTypePopup.showAtLocation(
					(View) contentView.findViewById(R.id.guide_view), Gravity.NO_GRAVITY,
					0, popupY);
			dateTypeImg.setImageResource(R.mipmap.ic_arrow_up_gray);
		}
	}

	/**
	 * 显示班级选择弹窗
	 */
	private void showClassTypePopup() {
		if (!checkPopupShowing()) {
			// The trailing 5 is the code that twoIntFilter treats as the class filter.
			classTypePopup = new ClassPopup(instance, this, this,
					classInfos, screenWidth, screenHeight - popupY, 5);
			classTypePopup.showAtLocation(
					(View) contentView.findViewById(R.id.guide_view), Gravity.NO_GRAVITY,
					0, popupY);
			classTypeImg.setImageResource(R.mipmap.ic_arrow_up_gray);
		}
	}

	/**
	 * 检测弹出窗是否显示中
	 */
	private boolean checkPopupShowing() {
		boolean isShowing = false;
		// Only when neither popup is open does this compute popupTop and scroll the content by
		// scrollOffset plus popupTop.
		if ((classTypePopup != null && classTypePopup.isShowing())
				|| (dateTypePopup != null && dateTypePopup.isShowing())) {
			isShowing = true;
		} else {
			popupTop = computePopupTop();
			// Example: cover top at 300px, cover height 200px, status bar 60px and 5dp = 15px give
			// popupTop = 300 - 100 - 45 = 155; with a 300px offset, scrollY becomes 455.
			mainContent.setScrollY((int) (scrollOffset + popupTop));
		}
		return isShowing;
	}

	/**
	 * 计算popup左上角y坐标
	 * 
	 * @return 左上角y坐标
	 */
	private int computePopupTop() {
		Rect frame = new Rect();
		int[] location = new int[2];
		int statusBarHeight = 0;
		coverView.getLocationOnScreen(location);
		frame.left = location[0];
		statusBarHeight = StoreUtils.getStatusBarHeight(this) - StoreUtils.dpToPx(this,5);
		
		// Takes the cover's screen y less half its height, less the status bar reduced by 5dp.
		frame.top = location[1] - coverView.getHeight() / 2
				- statusBarHeight;
		return frame.top;
	}

	/**
	 * 显示按日期搜索弹窗
	 */
	private void showSearchPopup() {
		// The chosen range is passed on to onDateRangeSelected, which switches to date type 2.
		new SetSelectDateDialog(instance, new OneIntTwoStringFilter() {
			@Override
			public void oneIntTwoString(int which, String start, String end) {
				onDateRangeSelected(which, start, end);
			}
		}, 4);
	}

	/**
	 * 加载课表列表
	 * 
	 * @param isRefresh
	 *            是否为首次加载(否则为加载更多)
	 */
	private void loadTimetables(final boolean isRefresh) {
		// Only one request runs at a time. The flag is cleared in onAfter. A refresh requested
		// while a page is loading is queued and run in onAfter; other calls are dropped.
		if (isLoading) {
			if (isRefresh) {
				reloadPending = true;
			}
		} else {
			isLoading = true;
			HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
			params.put("c", "ClassHistory");
			params.put("a", "QueryClassTeacherHistory");
			params.put("rid", String.valueOf(lessonInfo.mSchoolId));
			params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
			// Index 0 is all classes, so no classid is sent.
			if (classIndex != 0) {
				params.put("classid",
						String.valueOf(classInfos.get(classIndex).mClassId));
			}

			if (dateType == 1) {
				params.put("querystartdate", currentDate);
			} else if (dateType == 2) {
				params.put("querystartdate", startDate + dayStartSuffix);
				params.put("querydays", queryDays);
			}
			params.put("pagesize", String.valueOf(10));
			// Once rows are loaded, 20 rows give 20 % 10 == 0, so page 20/10 + 1 = 3, and 25 rows
			// give 25/10 + 2 = 4; otherwise page 1 is requested.
			if (isLoaded && timeTableInfos.size() != 0) {
				params.put(
						"pageno",
						String.valueOf(timeTableInfos.size()
								% 10 == 0 ? timeTableInfos.size()
								/ 10 + 1
								: timeTableInfos.size()
										/ 10 + 2));
			} else {
				params.put("pageno", "1");
			}
			
			HttpClient.post().url("http://school.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
				@Override
				public void onResponse(Object response) {
					parseResponse((String)response);
				}
				
				@Override
				public void onBefore(Request request) {
					// A refresh shows the full-screen loader and hides the reload button;
					// load-more shows the spinner in the footer.
					if (isRefresh) {
						loadView.setVisibility(View.VISIBLE);
						reloadImg.setVisibility(View.GONE);
						if (!loadAnim.isRunning()) {
							loadAnim.start();
						}
					} else {
						loadMoreText.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if (!loadMoreAnim.isRunning()) {
							loadMoreAnim.start();
						}
					}
				}

				@Override
				public void onAfter() {
					// Cleared before the queued refresh below, otherwise that call would only
					// queue itself again.
					isLoading = false;
					loadView.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);										
					if (loadAnim.isRunning()) {
						loadAnim.stop();
					}
					if (loadMoreAnim.isRunning()) {
						loadMoreAnim.stop();
					}
					// The instance check stops a new fetch after onDestroy.
					if (reloadPending && instance != null) {
						reloadPending = false;
						loadTimetables(true);
					}
				}

				@Override
				public void onError(Call call, Exception Call) {
					// On error, only a refresh shows the reload button; a failed load-more leaves
					// the list as it is.
					if (instance != null && !instance.isFinishing()) {
						if (isRefresh) {
							reloadImg.setVisibility(View.VISIBLE);
						}
						StoreUtils.showToast(instance, Call.toString());
					}
				}
				
				
				private void parseResponse(String response){
					try {
						// Dropping the reply while a refresh is pending keeps old-filter rows out
						// of the list that resetAndReload has just cleared.
						if (instance != null && !instance.isFinishing() && !reloadPending) {
							JSONObject object = new JSONObject(response);
							if (object.getBoolean("success")
									&& object.getInt("code") == 200) {
								// 解析列表
								JSONArray lists = object.getJSONArray("list");
								String path = object.getString("imgprefix");// 图片路径
								// The parser appends into timeTableInfos with today's date, and a
								// negative result means the page failed.
								parseResult = JsonParser.getInstance().parseTimeTablesForUser(
										instance, lists, timeTableInfos, path,
										userInfo, DateUtil.formatDate(System.currentTimeMillis()));

								if (isRefresh) {
									// A failed refresh shows the reload button and returns without
									// binding, and isLoaded stays as it was.
									if (parseResult < 0) {
										reloadImg.setVisibility(View.VISIBLE);
										return;										
									} else {
										isLoaded = true;
									}
								}
								bindList();
							} else {
								if (isRefresh) {
									reloadImg.setVisibility(View.VISIBLE);
								}
								// A server failure sets the negative result but skips bindList, so
								// the footer is not updated here.
								parseResult = -1;
								StoreUtils.showToast(instance,
										object.getString("msg"));
							}
						}
					} catch (JSONException Call) {
						if (isRefresh) {
							reloadImg.setVisibility(View.VISIBLE);
						}
						parseResult = -1;
						// Rebinding with -1 passes the failure on to the footer.
						bindList();
						StoreUtils.showToast(TimetablesOfLessonActivity.this,
								Call.toString());
					}
				}
			});
		}
	}

	/**
	 * 绑定列表
	 */
	private void bindList() {
		// The footer visibility follows parseResult, and onLoadMore fetches only while the footer
		// is visible.
		StoreUtils.setFooterVisibility(loadMoreView, parseResult, loadMoreHeight);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			// Built on the first bind only; later binds just notify, so the layout manager and
			// footer are set once.
			adapter = new WrapperAdapter(new TimetableAdapter(this, this,
					timeTableInfos));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			// -1 skips the initial scroll.
			if (currentIndex != -1) {
				layoutManager.scrollToPosition(currentIndex);
			}
			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		}
	}

	@Override
	public void onLoadMore() {
		if (loadMoreView.getVisibility() == View.VISIBLE) {
			loadTimetables(false);
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof ExStaggeredGridLayoutManager) {
			int[] visibleItems = ((ExStaggeredGridLayoutManager) manager)
					.findFirstVisibleItemPositions(null);
			// Takes the smaller of the first visible positions in the first two spans.
			int minVisibleItem = Math.min(visibleItems[0], visibleItems[1]);
			currentIndex = minVisibleItem;
		}
	}

	@Override
	public void onClick(View v) {
		// Fast repeated taps are ignored, and filter taps go through handler codes rather than
		// calling the popups directly.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.datetype_view:
					handler.sendEmptyMessage(0);
					break;
				case R.id.classtype_view:
					handler.sendEmptyMessage(5);
					break;
				case R.id.reload_img:
					loadTimetables(true);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void twoIntFilter(int which, int type) {
		switch (which) {
		case 0:// 时间筛选
			// Type 2 leaves dateType unchanged and opens the range dialog; onDateRangeSelected
			// sets it once dates are picked.
			if (type == 2) {
				handler.sendEmptyMessage(4);
			} else {
				dateType = type;
				handler.sendEmptyMessage(2);
			}
			break;
		case 5:// 班级筛选
			// The class popup's type is used as an index into classInfos.
			classIndex = type;
			handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	public void onScrollTop() {
		// Called when a popup closes: it scrolls back to the top, and message 3 turns both arrows
		// down.
		mainContent.setScrollY(0);
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	@Override
	public void onPageChanged(int which) {

	}
	
	@Override
	public void onDateRangeSelected(int which, String startDate,
			String endDate) {
		dateType = 2;
		this.startDate = startDate;
		this.endDate = endDate;
		// The day count runs from the start of startDate to the start of endDate and is sent as
		// querydays.
		queryDays = DateUtil.daysBetween(startDate + dayStartSuffix, this.endDate + dayStartSuffix);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Message codes: 0 opens the date popup, 2 clears and reloads, 3 resets the arrows, 4 opens
	 * the range dialog, and 5 opens the class popup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0://显示时间筛选弹窗
				showDateTypePopup();
				break;
			case 2://重新加载数据
				resetAndReload();
				break;
			case 3://弹窗关闭被调用，箭头反向展示
				dateTypeImg.setImageResource(R.mipmap.ic_arrow_down_gray);
				classTypeImg.setImageResource(R.mipmap.ic_arrow_down_gray);
				break;
			case 4://显示时间搜索弹窗
				showSearchPopup();
				break;
			case 5://显示班级筛选弹窗
				showClassTypePopup();
				break;
			}
		}
	};
}
