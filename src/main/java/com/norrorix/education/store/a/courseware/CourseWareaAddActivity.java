/*
 * Page that lists the courseware of one timetable lesson, ten items per request, and lets the user
 * add items to that lesson. Each loadData call works out the next page from how many items are
 * already in wares. It then fills the list through the shared response callback. The isLoading,
 * isLoaded and loadResult fields decide whether the full-screen loader or the footer spinner
 * shows, and whether the reload view appears. The courseware manager page calls markNeedRefresh,
 * which makes onResume clear the list and load from page 1 again.
 */
package com.norrorix.education.store.a.courseware;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.courseware.CourseWareAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给课表的一节课添加课件：列出本课程的课件（每页 10 条），点“添加”把课件加到这节课（CourseWareAdapter）。
 * 底部按钮打开课件管理；课件管理里新建、修改或删除课件后通过 markNeedRefresh 让本页重新加载。
 */
public class CourseWareaAddActivity extends BaseActivity implements View.OnClickListener, RecyclerScrollListener.ScrollCallback {

	/**
	 * Set in getIntentData and cleared in onDestroy; the response callbacks check it to skip UI
	 * work after the page has closed.
	 */
	public static CourseWareaAddActivity instance;

	private RelativeLayout backView, loadView, loadingView;
	private TextView titleText, bottomView, loadMoreText;
	private LinearLayout reloadView;
	private RecyclerView recyclerView;
	private View loadMoreView;
	private AnimationDrawable loadAnimation, loadMoreAnimation;
	private WrapperAdapter adapter;
	private ArrayList<WareInfo> wares = new ArrayList<WareInfo>();
	private TimeTableInfo timeTableInfo = new TimeTableInfo();
	/**
	 * isLoading blocks overlapping requests. isLoaded turns true after the first good page and
	 * switches loading feedback to the footer. needRefresh is set from outside and handled in
	 * onResume.
	 */
	private boolean isLoading = false, isLoaded = false, needRefresh = false;
	/**
	 * itemSize is 60dp in pixels. loadResult holds the last parse result, or -1 after a failed
	 * reply; both go to StoreUtils.setFooterVisibility.
	 */
	private int itemSize, loadResult;

	public static void start(Context context, TimeTableInfo timeTableInfo) {
		Intent intent = new Intent(context, CourseWareaAddActivity.class);
		intent.putExtra("mTimeTableInfo", timeTableInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	public static CourseWareaAddActivity getInstance() {
		return instance;
	}

	/** 课件列表有变化（课件管理里新建、修改、删除），回到本页时重新加载 */
	public void markNeedRefresh() {
		needRefresh = true;
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run getIntentData and initUI, so timeTableInfo and the
		// loading views exist before the first request.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A refresh that arrives while a request is in flight stays pending. needRefresh is kept,
		// so the next onResume after loading finishes handles it.
		if (needRefresh && !isLoading) {
			needRefresh = false;
			wares.clear();
			// Resetting isLoaded makes the next loadData ask for page 1 and use the full-screen
			// loader, not the footer.
			isLoaded = false;
			// refreshView runs with wares already emptied, so the old items disappear before the
			// reload starts.
			refreshView();
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void getIntentData() {
		// instance must be set here, because loadData passes it to StoreUtils.buildBaseParams and
		// the callbacks test it.
		instance = this;
		timeTableInfo = (TimeTableInfo) getIntent().getSerializableExtra("mTimeTableInfo");
		itemSize = StoreUtils.dpToPx(this, 60.0F);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.activity_course_ware_look_add);
		bottomView = (TextView) findViewById(R.id.bottom_view);
		bottomView.setText(R.string.jm_courseware_manager_str);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		// The footer is inflated without a parent; refreshView attaches it to the list when it
		// first creates the adapter.
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
		loadMoreAnimation = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		backView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		reloadView.setOnClickListener(this);
	}

	/** 加载本课程的课件，页码由已加载条数算出 */
	private void loadData() {
		// Only one request runs at a time. Scroll-triggered calls made during a load are dropped,
		// not queued.
		if (isLoading) {
			return;
		}
		isLoading = true;
		HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
		params.put("c", "CourseWare");
		params.put("a", "QueryCourseWares");
		params.put("lessonid", String.valueOf(timeTableInfo.mLessonId));
		params.put("queryrid", String.valueOf(timeTableInfo.mRid));
		params.put("pagesize", String.valueOf(10));
		// Example: 20 items loaded gives 20 % 10 == 0, so the page is 20/10+1 = 3. With 25 items
		// it is 25/10+2 = 4. An empty or not-yet-loaded list always asks for page 1.
		if (isLoaded && wares.size() != 0) {
			int pageNo = wares.size() % 10 == 0 ? wares.size() / 10 + 1 : wares.size() / 10 + 2;
			params.put("pageno", String.valueOf(pageNo));
		} else {
			params.put("pageno", "1");
		}

		HttpClient.post().url("http://api.store.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

			@Override
			public void onBefore(Request request) {
				// The first load shows the full-screen loader and hides the reload view. Later
				// loads show only the spinner in the footer.
				if (!isLoaded) {
					loadView.setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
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
				// onAfter clears isLoading and hides both loaders, whatever the outcome.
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

			@Override
			public void onError(Call call, Exception e) {
				// The reload view appears only if nothing has loaded yet. After that, a failed
				// page only shows the toast.
				isLoading = false;
				if (instance != null && !instance.isFinishing()) {
					if (!isLoaded) {
						reloadView.setVisibility(View.VISIBLE);
					}
					StoreUtils.showToast(instance, e.toString());
				}
			}

			@Override
			public void onResponse(Object response) {
				// Replies that arrive after the page has finished or been destroyed are ignored.
				if (instance == null || instance.isFinishing()) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					// A reply counts only when success is true and code is 200; otherwise the
					// server's msg is shown as a toast.
					if (jsonObject.optBoolean("success") && jsonObject.optInt("code") == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						// The parser receives the same wares list the adapter displays, plus the
						// image and file path prefixes from the reply. Its result goes into
						// loadResult for the footer.
						loadResult = JsonParser.getInstance().parseCoursewares(instance, jsonArray, wares,
								jsonObject.optString("imgprefix"), jsonObject.optString("path"), jsonObject.optString("mpath"));
						if (!isLoaded) {
							// A negative result on the first load shows the reload view and
							// returns before refreshView, leaving isLoaded false so a retry asks
							// for page 1 again.
							if (loadResult < 0) {
								reloadView.setVisibility(View.VISIBLE);
								return;
							}
							isLoaded = true;
						}
						refreshView();
					} else {
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						// loadResult -1 is passed to setFooterVisibility through refreshView, so
						// the footer reflects the failure.
						loadResult = -1;
						refreshView();
						StoreUtils.showToast(instance, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					// Malformed JSON is handled like a failed reply, with the same reload view and
					// loadResult of -1, but no toast.
					if (!isLoaded) {
						reloadView.setVisibility(View.VISIBLE);
					}
					loadResult = -1;
					refreshView();
				}
			}
		});
	}

	private void refreshView() {
		// The footer is updated before the list, from the latest loadResult and the 60dp item
		// height.
		StoreUtils.setFooterVisibility(loadMoreView, loadResult, itemSize);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			// The adapter is built once. CourseWareAdapter is wrapped in WrapperAdapter so
			// RecyclerViewUtils can add loadMoreView as a footer; later calls only notify it of
			// changes.
			adapter = new WrapperAdapter(new CourseWareAdapter(this, wares, timeTableInfo));
			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		}
	}

	/** 打开本课程的课件管理（新建、导入、编辑课件） */
	private void openManager() {
		// The manager page takes a LessonInfo, so the timetable fields are copied across, with
		// mRid used as mSchoolId.
		LessonInfo lessonInfo = new LessonInfo();
		lessonInfo.mLessonId = timeTableInfo.mLessonId;
		lessonInfo.mSchoolId = timeTableInfo.mRid;
		lessonInfo.mLessonName = timeTableInfo.mLessonName;
		CourseWareManageActivity.start(this, lessonInfo);
	}

	@Override
	public void onLoadMore() {
		// The footer's visibility, set by setFooterVisibility, decides whether scrolling to the
		// end asks for another page.
		if (loadMoreView.getVisibility() == View.VISIBLE) {
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	}

	@Override
	public void onClick(View v) {
		// Taps that StoreUtils.isFastDoubleClick reports as too quick are ignored, so one tap
		// cannot start a second request or open a second page.
		if (StoreUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				openManager();
				break;
			case R.id.reload_view:
				loadData();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}
}
