/*
 * Shows a horizontal strip of weeks above a list of the selected day's class schedule, which is
 * fetched over HTTP. onActivityCreated runs initData, initViews and loadData in that order.
 * initData builds 27 weeks of DayInfo around today through buildWeeks, appendWeeksAfter and
 * prependWeeksBefore, newest week first, so the current week sits at index 13. Choosing a day
 * through twoIntFilter, onDaySelected or backToToday sets selectedDay and calls loadSchedule,
 * whose callback fills tableInfos and calls refreshTable to redraw the header, the week marks and
 * the table. Per-week marks live in cachedData, which is handed to ScheduleStatusQuery; markReload
 * followed by onResume clears them and queries again through the handler.
 */
package com.norrorix.education.store.fragment.calendar;

import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.calendar.CalendarLinearLayoutManager;
import com.norrorix.education.store.adapter.calendar.CalendarRecyclerAdapter;
import com.norrorix.education.store.adapter.calendar.CalendarScrollListener;
import com.norrorix.education.store.adapter.timetable.CalendarAdapter;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.bean.UserInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.fragment.CalendarFragment;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.thread.schedule.ScheduleStatusQuery;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.DaySelectListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCalendarFragment extends LazyFragment implements View.OnClickListener,
		FilterListener, DaySelectListener {
	
	/**
	 * Index of the current week in weeks: appendWeeksAfter inserts thirteen later weeks ahead of
	 * it, which puts it at 13.
	 */
	private final int defaultPosition = 13;
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateLoaded = 2;
	/**
	 * Week position shown in the strip; twoIntFilter sets it from the first visible item, and it
	 * is also the key into cachedData.
	 */
	private int currentPosition = 13;
	
	/**
	 * Holds the fragment that last ran initData; getInstance returns null until then.
	 */
	private static ClassCalendarFragment instance;
	private RecyclerView calendarRecycler;
	private RecyclerView tableRecycler;
	private CalendarLinearLayoutManager calendarLayoutManager;
	private LinearLayoutManager tableLayoutManager;
	private CalendarRecyclerAdapter calendarAdapter;
	private WrapperAdapter tableAdapter;
	private LayoutInflater inflater;
	private RelativeLayout loadView;
	private AnimationDrawable loadAnimation;
	private RelativeLayout reloadView;
	private TextView dayText;
	/**
	 * Result of the last schedule parse, or 0 when the server reported failure; refreshTable
	 * passes it to setFooterVisibility.
	 */
	private int resultCode;
	/**
	 * Keeps loadSchedule from starting a second request; the HTTP callback's onAfter clears it.
	 */
	private boolean isLoading = false;
	private UserInfo userInfo = new UserInfo();
	/**
	 * Maps a week position, as a string, to the list given to calendarAdapter.setSelectedDates;
	 * loadData only queries while it is empty.
	 */
	private Map<String, ArrayList<String>> cachedData = new HashMap<>();
	private List<WeekInfo> weeks = new ArrayList<>();
	private ArrayList<TimeTableInfo> tableInfos = new ArrayList<>();
	private SimpleDateFormat dateFormat;
	private Calendar calendar;
	private String[] dateParts;
	/**
	 * Days walked in each direction from the current week, which gives 13 whole weeks per side.
	 */
	private final int daysToBuild = 92;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
	 */
	private static String[] weekDayNames = {"日", "一", "二", "三", "四", "五", "六"};
	private Activity activity;
	private long baseTime;
	private long todayMillis;
	/**
	 * Today's column inside its week, from 0 for Sunday to 6 for Saturday.
	 */
	private int todayWeekIndex;
	private boolean needsReload = false;
	private DayInfo todayDay, selectedDay;
	private View rootView, footerView;
	private String[] yearMonthDay;
	
	public static ClassCalendarFragment getInstance() {
		return instance;
	}

	public ClassCalendarFragment() {
	}

	public void markReload() {
		needsReload = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; it must be detached from its old parent, because
		// Android throws IllegalStateException when a view that still has a parent is added again.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_class_calendar, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			savedState = savedInstanceState;
		}
		// initData must run before loadData, which reads weeks.get(currentPosition).
		initData();
		initViews();
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", sLoaded);
	}

	@Override
	protected void loadData() {
		// Nothing is queried while the fragment is hidden or its activity is closing; later calls
		// do nothing once cachedData holds entries.
		if (!mIsVisibleToUser || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mViewCreated) {
			if (cachedData.isEmpty()){
				new ScheduleStatusQuery(getContext(), this,
						weeks.get(currentPosition), currentPosition, userInfo.mIdentity, 1).querySchedule(cachedData);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Message 2 makes the handler drop cached marks and the table adapter, then query again;
		// the flag is cleared so this happens once per markReload.
		if (needsReload) {
			handler.sendEmptyMessage(2);
			needsReload = false;
		}
	}

	public void initData() {
		activity = getActivity();
		this.instance = this;
		this.inflater = LayoutInflater.from(getContext());
		userInfo = UserDao.getInstance(activity).findUser(
				StoreUtils.getLoginUid(activity));
		currentPosition = defaultPosition;
		// The formatter and the Calendar both use GMT, and todayMillis is shifted to match, so
		// both read the same date fields for a timestamp.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The zone's raw offset is added so that reading fields in GMT gives local wall-clock
		// fields; the raw offset leaves daylight saving out.
		todayMillis = System.currentTimeMillis()
				+ TimeZone.getDefault().getRawOffset();
		buildWeeks(todayMillis);
	}

	private void updateHeader() {
		// getDate is yyyy-MM-dd, so part 1 is the month and part 2 the day, shown as MM月dd日
		// followed by the lunar text.
		yearMonthDay = selectedDay.getDate().split("-");
		dayText.setText(yearMonthDay[1] + "月" + yearMonthDay[2] + "日 "
				+ selectedDay.getLunar());
		if(CalendarFragment.getInstance()!=null){
			CalendarFragment.getInstance().showMonthInfo(selectedDay);
		}
	}

	/**
	 * 构建日历周数据
	 * 
	 * @param currentDate
	 *            当前日期时间戳
	 */
	public void buildWeeks(long currentDate) {
		// baseTime marks the base day in the loop below; only a timestamp equal to todayMillis
		// becomes todayDay in addDay.
		baseTime = currentDate;
		weeks = new ArrayList<>();
		calendar.setTime(new Date(currentDate));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		todayWeekIndex = dayOfWeek - 1;
		int offset = getDayOffset(weekDayNames[0]);
		// Example for a Wednesday: DAY_OF_WEEK is 4, todayWeekIndex 3, offset 0, so remainingDays
		// is 7 - 3 - 1 - 0 = 3.
		int remainingDays = weekDayNames.length - todayWeekIndex - 1 - offset;
		List<DayInfo> currentWeekDays = new ArrayList<>();
		long futureDate = baseTime;
		// Appends the days after the base day in order: for the Wednesday example, Thursday,
		// Friday and Saturday.
		for (int i = 0; i <= remainingDays - 1; i++) {
			futureDate += 24 * 60 * 60 * 1000;
			addDay(currentWeekDays, futureDate, 1, false, false);
		}
		long pastDate = baseTime;
		// Walks back from the base day and inserts each day at the front: for Wednesday, 4 passes
		// add Wednesday, Tuesday, Monday and Sunday. Only the base day gets isBaseDay, and earlier
		// days are marked leading.
		for (int i = 0; i < weekDayNames.length - remainingDays; i++) {
			addDay(currentWeekDays, pastDate, 0, pastDate != baseTime,
					pastDate == baseTime);
			// The list reaches seven only on the last pass, so one current week is stored, and its
			// Saturday and Sunday timestamps seed the outward builders.
			if (currentWeekDays.size() == weekDayNames.length) {
				WeekInfo week = new WeekInfo();
				week.setDays(currentWeekDays);
				weeks.add(week);
				appendWeeksAfter(
						currentWeekDays.get(weekDayNames.length - 1)
								.getTimestamp(), currentWeekDays.get(0)
								.getTimestamp());
			}
			pastDate -= 24 * 60 * 60 * 1000;
		}
	}

	/**
	 * Walks forward from the Saturday that ends the current week and inserts each full week at
	 * index 0. Later weeks therefore come earlier in the list, and the current week shifts to
	 * index 13.
	 */
	private void appendWeeksAfter(long initialTimestamp, long prependTimestamp) {
		List<DayInfo> monthDays = new ArrayList<>();
		long currentTimestamp = initialTimestamp;
		// The 92 days give 13 full weeks, each flushed once it reaches 7
		// days; the 92nd day stays in the unflushed list and is dropped.
		for (int i = 0; i < daysToBuild; i++) {
			currentTimestamp += 24 * 60 * 60 * 1000;
			if (monthDays.size() == weekDayNames.length) {
				WeekInfo week = new WeekInfo();
				week.setDays(monthDays);
				weeks.add(0, week);
				monthDays = new ArrayList<>();
				addDay(monthDays, currentTimestamp, 1, false, false);
			} else {
				addDay(monthDays, currentTimestamp, 1, false, false);
			}
			// The last future week is flushed at the top of this final pass, so all future weeks
			// are in place before the past weeks are appended.
			if (i == daysToBuild - 1) {
				prependWeeksBefore(prependTimestamp);
			}
		}
	}

	/**
	 * Walks back from the Sunday that starts the current week. Each day is inserted at the front,
	 * so every week still reads Sunday to Saturday, and full weeks go to the end of the list at
	 * indexes 14 to 26. As in appendWeeksAfter, the 92nd day is dropped, and every day here is
	 * marked leading.
	 */
	private void prependWeeksBefore(long initialTimestamp) {
		List<DayInfo> monthDays = new ArrayList<>();
		long currentTimestamp = initialTimestamp;
		for (int i = 0; i < daysToBuild; i++) {
			currentTimestamp -= 24 * 60 * 60 * 1000;
			if (monthDays.size() == weekDayNames.length) {
				WeekInfo week = new WeekInfo();
				week.setDays(monthDays);
				weeks.add(week);
				monthDays = new ArrayList<>();
				addDay(monthDays, currentTimestamp, 0, true, false);
			} else {
				addDay(monthDays, currentTimestamp, 0, true, false);
			}
		}
	}

	public void initViews() {
		calendarRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		tableRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_table);
		loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) rootView.findViewById(R.id.load_img);
		loadAnimation = (AnimationDrawable) loadImage.getDrawable();
		reloadView = (RelativeLayout) rootView.findViewById(R.id.reload_view);
		dayText = (TextView) rootView.findViewById(R.id.day_text);
		if (footerView == null) {
			footerView = inflater.inflate(R.layout.layout_footer_view_pages, null);
		}
	}

	private void loadSchedule() {
		if (isLoading)
			return;
		isLoading = true;
		// The old rows are cleared and redrawn before the request, so the previous day's classes
		// are not shown while loading.
		tableInfos.clear();
		refreshTable();
		HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
		params.put("c", "ClassSchedule");
		params.put("a", "QueryOnedayClassSchedule");
		// Identity 2 sends isstudent 1 without rid; any other identity sends isstudent 0 plus the
		// school id.
		if (userInfo.mIdentity == 2) {
			params.put("isstudent", String.valueOf(1));
		} else {
			params.put("isstudent", String.valueOf(0));
			params.put("rid", String.valueOf(StoreUtils.getSchoolId(activity)));
		}
		params.put("date", selectedDay.getDate());
		HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
			@Override
			public void onBefore(Request request) {
				loadView.setVisibility(View.VISIBLE);
				reloadView.setVisibility(View.GONE);
				if (!loadAnimation.isRunning())
					loadAnimation.start();
			}

			@Override
			public void onAfter() {
				// Releases the loadSchedule guard and hides the spinner whatever the outcome.
				isLoading = false;
				loadView.setVisibility(View.GONE);
				if (loadAnimation.isRunning())
					loadAnimation.stop();
			}

			@Override
			public void onError(Call call, Exception e) {
				// No view is touched once the activity is gone or finishing.
				if (activity != null && !activity.isFinishing()){
					reloadView.setVisibility(View.VISIBLE);
					StoreUtils.showToast(activity, e.toString());
				}
			}

			@Override
			public void onResponse(Object response) {
				parseResponse((String)response);
			}

			public void parseResponse(String response) {
				try {
					if (activity != null && !activity.isFinishing()) {
						JSONObject jsonObject = new JSONObject(response);
						// Only success true with code 200 is parsed into tableInfos; a negative
						// parse result shows the reload view without redrawing.
						if (jsonObject.getBoolean("success")
								&& jsonObject.getInt("code") == 200) {
							JSONArray classinfoArray = jsonObject
									.getJSONArray("list");
							String mImgPrefix = jsonObject
									.getString("imgprefix");
							String mImgDate = jsonObject.getString("date");
							resultCode = JsonParser
									.getInstance()
									.parseTimeTablesForUser(activity,classinfoArray,
											tableInfos, mImgPrefix, userInfo,mImgDate);
							if (resultCode < 0) {
								reloadView.setVisibility(View.VISIBLE);
							} else {
								refreshTable();
							}
						} else {
							reloadView.setVisibility(View.VISIBLE);
							// resultCode is reset to 0 before the redraw, so the footer reflects
							// the failed load.
							resultCode = 0;
							refreshTable();
						}
					}
				} catch (JSONException e) {
					// On malformed JSON, resultCode keeps its previous value for the footer.
					reloadView.setVisibility(View.VISIBLE);
					refreshTable();
				}
			}
		});
	}

	/**
	 * Returns the strip to the current week and today's column; refreshing and loading only run
	 * once refreshCalendar has created the layout manager.
	 */
	public void backToToday() {
		currentPosition = defaultPosition;
		selectedDay = todayDay;
		if (calendarAdapter != null)
			calendarAdapter.setSelectedIndex(todayWeekIndex);
		if (calendarLayoutManager != null) {
			calendarLayoutManager.scrollToPosition(currentPosition);
			refreshTable();
			loadSchedule();
		}
	}

	public void refreshTable() {
		// Redraws the header and the week marks first, then the footer, which depends on
		// resultCode.
		updateHeader();
		refreshCalendar();
		StoreUtils.setFooterVisibility(footerView, resultCode,StoreUtils.dpToPx(activity,50.0F));
		if (tableAdapter != null) {
			tableAdapter.notifyDataSetChanged();
		} else {
			// The adapter is built lazily. Handler message 2 sets it to null, so the next call
			// rebuilds it with the re-read userInfo. Mode 1 is used for identity 2, mode 2
			// otherwise.
			tableAdapter = new WrapperAdapter(
					new CalendarAdapter(activity, this, tableInfos,
							userInfo.mIdentity == 2 ? 1 : 2,todayDay));
			tableRecycler.setAdapter(tableAdapter);
			tableLayoutManager = new LinearLayoutManager(getContext());
			tableRecycler.setLayoutManager(tableLayoutManager);
			RecyclerViewUtils.setFooterView(tableRecycler, footerView);
		}
	}

	/**
	 * The first call builds the layout manager, adapter and scroll listener and scrolls to
	 * currentPosition; later calls only push the marks cached for currentPosition. Reverse layout
	 * places position 0, the newest week, at the end edge.
	 */
	private void refreshCalendar() {
		if (calendarLayoutManager != null) {
			calendarAdapter.setSelectedDates(cachedData
					.get(String.valueOf(currentPosition)));
			calendarAdapter.notifyDataSetChanged();
		} else {
			calendarLayoutManager = new CalendarLinearLayoutManager(getContext(),
					LinearLayoutManager.HORIZONTAL, true);
			calendarRecycler.setLayoutManager(calendarLayoutManager);
			calendarRecycler.setItemAnimator(new DefaultItemAnimator());
			calendarRecycler.setHasFixedSize(true);
			calendarAdapter = new CalendarRecyclerAdapter(getContext(), this,
					weeks, todayMillis, todayWeekIndex);
			calendarRecycler.addOnScrollListener(new CalendarScrollListener(this,0));
			calendarRecycler.setAdapter(calendarAdapter);
			calendarLayoutManager.scrollToPosition(currentPosition);
		}
	}

	@Override
	public void onClick(View v) {
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				default:
				break;
			}
		}
	}

	/**
	 * first 为0时按日历当前位置更新选中日期,为1时重新加载当天课表
	 */
	@Override
	public void twoIntFilter(int first, int second) {
		switch (first) {
			case 0:
				// The first visible week becomes currentPosition, and the adapter supplies the day
				// for it.
				currentPosition = calendarLayoutManager.findFirstVisibleItemPosition();
				DayInfo selectedDate = null;
				if (calendarAdapter != null) {
					selectedDate = calendarAdapter.getDay(currentPosition);
				}
				if (!selectedDate.getDate().equals(selectedDay.getDate())) {
					selectedDay = selectedDate;
					// With no marks cached for this week, the status query runs; otherwise the
					// day's schedule is loaded straight away.
					if (cachedData.get(String.valueOf(currentPosition)) == null) {
						new ScheduleStatusQuery(getContext(), ClassCalendarFragment.this,
								weeks.get(currentPosition), currentPosition, userInfo.mIdentity, 1)
								.querySchedule(cachedData);
					} else {
						loadSchedule();
					}
				}
			break;

			case 1:
				loadSchedule();
			break;

			default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2:
				// userInfo is re-read and the table adapter dropped, so an identity change reaches
				// both the request parameters and the next adapter.
				cachedData.clear();
				tableAdapter = null;
				userInfo = UserDao.getInstance(activity).findUser(StoreUtils.getLoginUid(activity));
				new ScheduleStatusQuery(getContext(), ClassCalendarFragment.this,
						weeks.get(currentPosition), currentPosition, userInfo.mIdentity, 1)
						.querySchedule(cachedData);
				break;
			}
		}
	};

	@Override
	public void onDaySelected(DayInfo dayInfo) {
		// Selecting the date already shown sends no request.
		if(!selectedDay.getDate().equals(dayInfo.getDate())){
			selectedDay = dayInfo;
			loadSchedule();
		}
	}

	/**
	 * 返回一周首日相对周日的偏移天数
	 */
	public int getDayOffset(String currentWeek) {
		// The switch reads weekDayNames[0], not currentWeek; with 日 first it returns 0, so weeks
		// start on Sunday.
		switch (weekDayNames[0]) {
		case "日":
			return 0;
		case "一":
			return -1;
		case "二":
			return -2;
		case "三":
			return 4;
		case "四":
			return 3;
		case "五":
			return 2;
		case "六":
			return 1;
		}
		return 0;
	}

	/**
	 * direction 0 inserts at the front, and any other value appends. Only a timestamp equal to
	 * todayMillis sets todayDay and selectedDay, and that is the base day when buildWeeks gets
	 * todayMillis.
	 */
	private void addDay(List<DayInfo> days, long timestamp, int direction,
			boolean isLeading, boolean isBaseDay) {
		DayInfo day = new DayInfo();
		String date = dateFormat.format(new Date(timestamp));
		// dateParts is a shared field and is overwritten on each call.
		dateParts = date.split("-");
		day.setTimestamp(timestamp);
		day.setLunar(DateUtil.getLunar(date));
		day.setDate(date);
		day.setYear(dateParts[0]);
		day.setMonth(dateParts[1]);
		day.setDay(dateParts[2]);
		day.setLeading(isLeading);
		day.setBaseDay(isBaseDay);
		if (timestamp == todayMillis) {
			todayDay = day;
			selectedDay = todayDay;
		}
		if (direction == 0)
			days.add(0, day);
		else
			days.add(day);
	}

	/**
	 * setDays keeps the list it is given; the builders start a new list after each flush, so no
	 * two weeks share one.
	 */
	public static class WeekInfo {
		private List<DayInfo> days;

		public List<DayInfo> getDays() {
			return days;
		}

		public void setDays(List<DayInfo> days) {
			this.days = days;
		}
	}

	/**
	 * isLeading is set for days before the base day, covering the current week's earlier days and
	 * all older weeks; isBaseDay is set only on the base day.
	 */
	public static class DayInfo {
		private long timestamp;
		private String date, year, month, day, lunar;
		private boolean isLeading = false;
		private boolean isBaseDay = false;

		public void setTimestamp(long l) {
			timestamp = l;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public void setLunar(String lunar) {
			this.lunar = lunar;
		}

		public void setLeading(boolean b) {
			isLeading = b;
		}

		public void setBaseDay(boolean b) {
			isBaseDay = b;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getDate() {
			return date;
		}

		public String getYear() {
			return year;
		}

		public String getMonth() {
			return month;
		}

		public String getDay() {
			return day;
		}

		public String getLunar() {
			return lunar;
		}

		public boolean isLeadingDay() {
			return isLeading;
		}

		public boolean isBaseDayFlag() {
			return isBaseDay;
		}
	}

}
