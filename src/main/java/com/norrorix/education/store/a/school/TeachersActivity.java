/*
 * Shows a paged list of the current school's teachers and lets the user invite a new one through a
 * share. getIntentData and initUI set instance, the inflater and the views, which loadTeachers
 * needs. Each response is parsed into the shared teachers list, and parseTeachers returns the
 * pageStatus that controls the footer and, on the first load, whether reloadView appears.
 * updateList builds the adapter on its first call and only refreshes it afterwards, while the
 * requesting flag allows one request at a time. Saved state carries the list and the scroll index
 * so a recreated activity skips the request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.list.TeacherAdapter;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.thread.share.InviteTeacherThread;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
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

public class TeachersActivity extends BaseActivity implements View.OnClickListener,
		FilterCallback, RecyclerScrollListener.ScrollCallback {

	/**
	 * Set in getIntentData and cleared in onDestroy; the callbacks check it before touching views.
	 */
	public static TeachersActivity instance;

	public final static String uniqueTag = TeachersActivity.class
			.getSimpleName() + System.currentTimeMillis();

	private LayoutInflater inflater;

	private int loadMoreHeight;

	private int firstVisibleIndex;

	/**
	 * Shared with TeacherAdapter and filled in place by parseTeachers; its size drives the next
	 * page number.
	 */
	private ArrayList<TeacherInfo> teachers = new ArrayList<>();

	/**
	 * Set at the top of loadTeachers and cleared in onAfter, so overlapping loads are dropped.
	 */
	private boolean requesting = false;

	/**
	 * Chooses between the full-screen loader and the footer spinner, and whether errors show
	 * reloadView.
	 */
	private boolean loaded = false;

	private boolean active = false;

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

	private WrapperAdapter adapter;

	private RecyclerView.LayoutManager layoutManager;

	/**
	 * Returned by parseTeachers and set to -1 on failure; a negative value on the first load shows
	 * reloadView.
	 */
	private int pageStatus;

	private TextView bottomButton;

	public static void start(Context context) {
		Intent starter = new Intent(context, TeachersActivity.class);
		context.startActivity(starter);

		// Runs after startActivity, so a left-in transition plays as the screen opens.
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity that had loaded rebuilds its list from saved state instead of requesting again.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
			loadTeachers();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated activity restores its items only if this was true.
		outState.putBoolean("mIsLoaded", loaded);

		outState.putSerializable("mTeachers", teachers);

		outState.putInt("mCurrentIdex", firstVisibleIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loaded = savedInstanceState.getBoolean("mIsLoaded", false);
		if (loaded) {

			firstVisibleIndex = savedInstanceState.getInt("mCurrentIdex", 0);

			// The adapter is still null here, so updateList wraps this restored list.
			teachers = (ArrayList<TeacherInfo>) savedInstanceState
					.getSerializable("mTeachers");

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

	@Override
	public void getIntentData() {
		instance = this;
		inflater = LayoutInflater.from(this);
		loadMoreHeight = StoreUtils.dpToPx(this, 60.f);

	}

	@Override
	public void initUI() {
		backView = ((RelativeLayout) findViewById(R.id.back_view));
		bottomButton = (TextView) findViewById(R.id.bottom_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_school_teacherslist_str);
		bottomButton.setText(R.string.jm_invite_teacher_str);

		recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));

		// Inflated without a parent; updateList later adds it as the list's footer.
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);

		loadMoreText = (TextView) loadMoreView
				.findViewById(R.id.loadmore_text);

		loadingView = ((RelativeLayout) loadMoreView
				.findViewById(R.id.loading_view));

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
		bottomButton.setOnClickListener(this);
		backView.setOnClickListener(this);

	}

	private void loadTeachers() {
		if (!requesting) {
			requesting = true;

			HashMap<String, String> params = StoreUtils
					.buildBaseParams(instance);
			params.put("c", "Teacher");
			params.put("a", "QueryTeachers");
			// The school id comes from StoreUtils rather than from the intent.
			params.put("rid", StoreUtils.getSchoolId(instance));
			params.put("pagesize", String.valueOf(10));

			// next page to request, derived from the number of loaded items
			if (loaded && teachers.size() != 0) {
				// Page math: 10 loaded items request page 2, 13 items request 13/10+2 = 3.
				params.put(
						"pageno",
						String.valueOf(teachers.size() % 10 == 0 ? teachers
								.size() / 10 + 1 : teachers.size() / 10 + 2));
			} else {
				params.put("pageno", "1");
			}

			HttpClient.post().url("http://school.example:8081/indexapp.php").params(params).build()
					.execute(new HttpCallback() {
						@Override
						public void onResponse(Object response) {
							parseResponse((String) response);
						}

						@Override
						public void onBefore(Request request) {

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

										// The parser's return value feeds both the first-load
										// check below and setFooterVisibility.
										pageStatus = JsonParser
												.getInstance().parseTeachers(
														instance,
														jsonArray,
														teachers,
														imgprefix, 0);

										if (!loaded) {
											// A negative status before anything has loaded shows
											// reloadView and returns early, leaving loaded false
											// so a reload starts again at page 1.
											if (pageStatus < 0) {
												reloadView
														.setVisibility(View.VISIBLE);
												return;
											}
											loaded = true;

										}

										updateList();

									} else {
										// A failure code marks the footer as failed and redraws
										// before reading msg; a missing msg throws and takes the
										// catch path.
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

								// Parse errors behave like a failure code and show the exception
								// text as a toast.
								if (!loaded)
									reloadView.setVisibility(View.VISIBLE);

								pageStatus = -1;
								updateList();
								StoreUtils.showToast(TeachersActivity.this,
										e.toString());
							}

						}
					});

		}

	}

	private void updateList() {

		StoreUtils.setFooterVisibility(loadMoreView, pageStatus, loadMoreHeight);

		// On the first call this wraps TeacherAdapter, applies the saved scroll index and adds the
		// footer; later calls only notify.
		if (null == adapter) {
			adapter = new WrapperAdapter(new TeacherAdapter(this, recyclerView,
					teachers));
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
		// The footer's visibility, set from pageStatus, decides whether reaching the end asks for
		// another page.
		if (loadMoreView.getVisibility() == View.VISIBLE)
			loadTeachers();
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		// Only a staggered-grid layout updates the saved index, taking the smaller of the first
		// two spans.
		if (recyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {

			int[] lastPositions = ((ExStaggeredGridLayoutManager) recyclerView
					.getLayoutManager()).findFirstVisibleItemPositions(null);

			firstVisibleIndex = Math.min(lastPositions[0], lastPositions[1]);

		}

	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored.
		if (!StoreUtils.isFastDoubleClick())
			switch (v.getId()) {
			case R.id.bottom_view:
				// Starts the invite request, with this activity passed as its callback.
				new InviteTeacherThread(instance, this, 0).request();
				break;
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_view:
				loadTeachers();
				break;
			}

	}

	/**
	 * Shares data as a webpage link through WxShareHelper, with a fixed invitation title and
	 * description.
	 */
	@Override
	public void oneStringFilter(String data) {

		WxShareHelper.getInstance().shareWebpage(instance, null, "邀请老师",
				"快来加入我们的教师行列吧！", data, 0);
	}

	@Override
	public void onBackPressed() {
		// Back, from the button or the system, finishes through finishWithRightTransition.
		StoreUtils.finishWithRightTransition(this);
	}
}
