/*
 * Shows the current school's teachers in a paged list and adds every marked teacher as a manager,
 * one after another. loadTeachers posts a query for ten teachers at a time, and its callback fills
 * the shared teachers list. updateAdapter then refreshes the RecyclerView and its load-more
 * footer, and onLoadMore asks for the next page when the footer is visible. On submit,
 * collectSelected gathers teachers whose mIsExist is 1. addNextTeacher starts an
 * AddRoomManagerTask for the first, and onNextTeacher starts the next until the last is done.
 * finishSelection then reloads ManagersActivity and closes this screen.
 */
package com.norrorix.education.store.a.school;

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
import com.norrorix.education.store.adapter.list.TeacherChooseAdapter;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.thread.share.AddRoomManagerTask;

import okhttp3.Call;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTeachseForManagerActivity extends BaseActivity implements View.OnClickListener, AccountSaveListener, RecyclerScrollListener.ScrollCallback {

	public static final String uniqueTag = ChooseTeachseForManagerActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set in getIntentData and cleared in onDestroy; the HTTP callbacks check it, and that the
	 * activity is not finishing, before touching views.
	 */
	public static ChooseTeachseForManagerActivity instance;

	private String rid = "";
	/**
	 * lastResultCount holds the parser's result for the last page, or -1 after a failed request,
	 * and is fed to setFooterVisibility; currentIndex is the saved scroll position.
	 */
	private int lastResultCount, currentIndex;
	private int selectIndex = 0;
	private ArrayList<TeacherInfo> teachers = new ArrayList<TeacherInfo>(), selectedTeachers = new ArrayList<TeacherInfo>();
	private boolean isLoading = false, isLoaded = false;

	private int loadMoreHeight;
	private LayoutInflater layoutInflater;
	private WrapperAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;

	private RecyclerView recyclerView;
	private View loadMoreView;
	private TextView loadMoreText, titleText, bottomView;
	private RelativeLayout loadView, loadingView, backView;
	private LinearLayout reloadView;
	private AnimationDrawable loadAnimation, loadMoreAnimation;

	public static void start(Context context) {
		Intent intent = new Intent(context, ChooseTeachseForManagerActivity.class);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetches page 1 on a fresh start, or when the saved state says nothing had loaded;
		// otherwise onRestoreInstanceState rebuilds the list from the bundle.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
			loadTeachers();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onRestoreInstanceState, spelling included.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mTeachers", teachers);
		outState.putInt("mCurrentIdex", currentIndex);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		if (isLoaded) {
			currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
			// The restored list replaces the field before updateAdapter, which builds the adapter
			// around this new list.
			teachers = (ArrayList<TeacherInfo>) savedInstanceState.getSerializable("mTeachers");
			updateAdapter();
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
		rid = StoreUtils.getSchoolId(this);
		layoutInflater = LayoutInflater.from(this);
		loadMoreHeight = StoreUtils.dpToPx(this, 60f);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		bottomView = (TextView) findViewById(R.id.bottom_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_choose_teacher_str);
		bottomView.setText(R.string.jm_sure_str);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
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
		reloadView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	private void loadTeachers() {
		// Drops the call while a request is in flight, so repeated scroll or reload events cannot
		// send overlapping requests.
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
			params.put("c", "Teacher");
			params.put("a", "QueryTeachers");
			params.put("rid", rid);
			params.put("pagesize", String.valueOf(10));

			if (isLoaded && teachers.size() != 0) {
				// Computes the next page from how many teachers are held, 10 per page; with 20
				// teachers, 20 % 10 == 0, so page 20/10+1 = 3 is asked for.
				params.put("pageno", String.valueOf(teachers.size() % 10 == 0 ? teachers.size() / 10 + 1 : teachers.size() / 10 + 2));
			} else {
				params.put("pageno", "1");
			}

			HttpClient.post().url("http://school.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

				@Override
				public void onResponse(Object response) {
					parseResponse((String) response);
				}

				@Override
				public void onBefore(Request request) {
					// Before the first successful page the full-screen loading animation is shown
					// and the reload view hidden; after that only the footer spinner runs.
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
					// Runs after either outcome and clears the busy flag, so loadTeachers can be
					// called again; both spinners are stopped.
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
					if (instance != null && !instance.isFinishing()) {
						// The reload view appears only when nothing has loaded yet; once a page is
						// shown, the list stays usable and only a toast is given.
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						StoreUtils.showToast(instance, e.toString());
					}
				}

				public void parseResponse(String response) {
					try {
						if (instance != null && !instance.isFinishing()) {
							JSONObject responseObj = new JSONObject(response);
							// A page counts only when success is true and code is 200; anything
							// else takes the failure branch and shows the server's msg.
							if (responseObj.getBoolean("success") && responseObj.getInt("code") == 200) {
								JSONArray jsonArray = responseObj.getJSONArray("list");
								String imgprefix = responseObj.getString("imgprefix");
								// The parser gets the shared teachers list and the image prefix;
								// its returned count decides the footer state in updateAdapter.
								lastResultCount = JsonParser.getInstance().parseTeachers(instance, jsonArray, teachers, imgprefix, 0);

								if (!isLoaded) {
									// A negative count on the first load leaves isLoaded false and
									// shows the reload view, so a retry asks for page 1 again.
									if (lastResultCount < 0) {
										reloadView.setVisibility(View.VISIBLE);
										return;
									}
									isLoaded = true;
								}
								updateAdapter();
							} else {
								if (!isLoaded) {
									reloadView.setVisibility(View.VISIBLE);
								}
								// A count of -1 is passed through updateAdapter to
								// setFooterVisibility, so the footer is recomputed for the failed
								// request.
								lastResultCount = -1;
								updateAdapter();
								StoreUtils.showToast(instance, responseObj.getString("msg"));
							}
						}
					} catch (JSONException e) {
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						lastResultCount = -1;
						updateAdapter();
						StoreUtils.showToast(ChooseTeachseForManagerActivity.this, e.toString());
					}
				}
			});
		}
	}

	private void updateAdapter() {
		// The footer state is set first on every call; the adapter, layout manager and footer are
		// created only once, and later calls just notify changes.
		StoreUtils.setFooterVisibility(loadMoreView, lastResultCount, loadMoreHeight);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			// The adapter holds this same list object, so changes made to teachers appear after
			// notifyDataSetChanged.
			adapter = new WrapperAdapter(new TeacherChooseAdapter(this, recyclerView, teachers));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			if (currentIndex != -1) {
				layoutManager.scrollToPosition(currentIndex);
			}
			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		}
	}

	@Override
	public void onLoadMore() {
		// Loads more only while the footer is visible, which setFooterVisibility controls from
		// lastResultCount.
		if (loadMoreView.getVisibility() == View.VISIBLE) {
			loadTeachers();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {
			int[] indexArray = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
			// Stores the smaller of the first visible positions of the first two spans, and only
			// for an ExStaggeredGridLayoutManager.
			currentIndex = Math.min(indexArray[0], indexArray[1]);
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores taps that StoreUtils reports as a fast double click.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (view.getId()) {
				case R.id.bottom_view:
					collectSelected();
					break;
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.reload_view:
					loadTeachers();
					break;
			}
		}
	}

	private void collectSelected() {
		// Rebuilds the selection from scratch on each submit; addNextTeacher is called once, on
		// the last index, so an empty list starts nothing.
		selectedTeachers.clear();
		for (int i = 0; i < teachers.size(); i++) {
			if (teachers.get(i).mIsExist == 1) {
				selectedTeachers.add(teachers.get(i));
			}
			if (i == teachers.size() - 1) {
				addNextTeacher();
			}
		}
	}

	private void addNextTeacher() {
		// An empty selection returns without closing the screen, so the user stays on the list.
		if (selectedTeachers.isEmpty()) {
			return;
		}
		// Each submit restarts at the first selected teacher.
		selectIndex = 0;
		new AddRoomManagerTask(this, this, selectedTeachers.get(selectIndex)).addManager();
	}

	private void finishSelection() {
		// Reloads the managers list only if that screen's instance is still set.
		if (ManagersActivity.getInstance() != null) {
			ManagersActivity.getInstance().loadManagers();
		}
		finish();
	}

	@Override
	public void onNextTeacher() {
		// Ends after the last selected teacher; with three selected, indices 0, 1 and 2 run, and
		// at 2 (>= 3-1) the screen closes.
		if (selectIndex >= selectedTeachers.size() - 1) {
			finishSelection();
		} else {
			selectIndex += 1;
			new AddRoomManagerTask(ChooseTeachseForManagerActivity.this, ChooseTeachseForManagerActivity.this, selectedTeachers.get(selectIndex)).addManager();
		}
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

}
