/*
 * Lists the catalog entries of one class, ten per page, and lets the user rename an entry in an
 * edit panel above the list. loadContents posts a paged query, parseResponse appends the results
 * to contents, and refreshList builds or notifies the wrapped adapter. All panel and refresh work
 * goes through handler messages. Submitting starts UpdateCatalogTask for the entry at
 * editPosition, and updateCatalogName writes the new name back and posts a refresh. The list, its
 * loaded flag and its scroll position survive recreation through the saved state bundle.
 */
package com.norrorix.education.store.a.classess;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.catalog.ContentAdapter;
import com.norrorix.education.store.bean.ClassContentInfo;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.thread.catalog.UpdateCatalogTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.listener.ContentActionListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetContentsOfLessonActivity extends BaseActivity implements View.OnClickListener, ContentActionListener,
		RecyclerScrollListener.ScrollCallback {
	/**
	 * Set in getIntentData and cleared in onDestroy. Async callbacks check it for null so they
	 * drop responses that arrive after the screen is gone, and helpers take it as their Context.
	 */
	public static SetContentsOfLessonActivity instance;
	private ClassInfo classInfo = new ClassInfo();
	/**
	 * newItemCount holds the count from the last parse, or -1 after a failed response, and
	 * refreshList uses it to decide whether the footer shows. currentPosition is the list position
	 * to scroll to when the adapter is first built; -1 means no scroll.
	 */
	private int headerHeight, currentPosition, newItemCount;
	private LayoutInflater inflater;
	private RecyclerView recyclerView;
	private WrapperAdapter wrapperAdapter;
	private RecyclerView.LayoutManager layoutManager;
	private View footerView;
	private TextView loadMoreText, sureBtn, titleText;
	private EditText insertEdit;
	private ImageView reloadImg;
	private RelativeLayout backView, loadViewContainer, loadingView;
	private LinearLayout enterView;
	private ArrayList<ClassContentInfo> contents = new ArrayList<ClassContentInfo>();
	private String catalogName = "";
	private AnimationDrawable loadAnimation;
	private AnimationDrawable loadMoreAnimation;
	/**
	 * isLoading blocks overlapping requests until onAfter clears it. isLoaded turns true after the
	 * first good page; it moves the loading UI from full screen to the footer and the page number
	 * from 1 to a computed next page.
	 */
	private boolean isLoading = false, isLoaded = false;
	/**
	 * editPosition is the index in contents of the entry being renamed; onItemClick sets it and a
	 * submit reads it.
	 */
	private int editPosition = 0, extraCount = 0;
	/**
	 * Message codes for handler: show the edit panel, submit the rename, hide the panel, refresh
	 * the list.
	 */
	private final int showEditMessage = 1, submitMessage = 2, hideEditMessage = 3, refreshMessage = 4;

	/**
	 * The class goes in as a serializable extra, and getIntentData reads it back under the same
	 * key.
	 */
	public static void start(Context context, ClassInfo classInfo) {
		Intent intent = new Intent(context, SetContentsOfLessonActivity.class);
		intent.putExtra("mClassInfo", classInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	public static SetContentsOfLessonActivity getInstance() {
		return instance;
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_edittext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation nothing is fetched here; onRestoreInstanceState restores the list, or
		// fetches it if no page had loaded.
		if (savedInstanceState == null)// 首次加载
			loadContents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState. Because contents is
		// stored whole, a restore needs no network call.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mContents", contents);
		outState.putInt("mCurrentIdex", currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);

		// If no page had been saved, the list is fetched again instead of restored.
		if (isLoaded) {
			currentPosition = savedInstanceState.getInt("mCurrentIdex", 0);
			// This replaces contents before any adapter exists, so the restored list is the one
			// refreshList wraps.
			contents = (ArrayList<ClassContentInfo>) savedInstanceState.getSerializable("mContents");
			refreshList();
		} else
			loadContents();
	}

	@Override
	public void getIntentData() {
		instance = this;
		inflater = LayoutInflater.from(this);
		classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_set_contents_of_lesson);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// The footer is inflated once here and attached to the list by the first refreshList call.
		footerView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) footerView.findViewById(R.id.loading_view);
		loadMoreAnimation = (AnimationDrawable) ((ImageView) footerView.findViewById(R.id.load_img)).getDrawable();

		loadViewContainer = (RelativeLayout) findViewById(R.id.load_view);
		loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		reloadImg = (ImageView) findViewById(R.id.reload_img);

		enterView = (LinearLayout) findViewById(R.id.enter_view);
		sureBtn = (TextView) findViewById(R.id.sure_btn);
		insertEdit = (EditText) findViewById(R.id.insert_edit);
	}

	@Override
	public void addEventListener() {
		reloadImg.setOnClickListener(this);
		backView.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

		insertEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action submits the rename, and returning true consumes the event.
				handler.sendEmptyMessage(submitMessage);
				return true;
			}
		});
	}

	/**
	 * The first call builds the adapter over contents and sets its layout manager. Later calls
	 * only notify, which works because parsing appends into the same list the adapter holds. The
	 * footer is shown or hidden each time from the latest newItemCount.
	 */
	private void refreshList() {
		StoreUtils.setFooterVisibility(footerView, newItemCount, headerHeight);

		if (wrapperAdapter != null)
			wrapperAdapter.notifyDataSetChanged();
		else {
			wrapperAdapter = new WrapperAdapter(new ContentAdapter(this, this, contents));
			recyclerView.setAdapter(wrapperAdapter);
			layoutManager = new LinearLayoutManager(this);

			if (currentPosition != -1)
				layoutManager.scrollToPosition(currentPosition);

			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, footerView);
		}
	}

	private void loadContents() {
		if (isLoading)// 请求过程中，忽略重复请求
			return;

		isLoading = true;
		HashMap<String, String> requestParams = StoreUtils.buildBaseParams(instance);
		requestParams.put("c", "ClassCatalog");
		requestParams.put("a", "QueryClassCatalogs");
		requestParams.put("rid", StoreUtils.getSchoolId(this));
		requestParams.put("classid", String.valueOf(classInfo.mClassId));
		requestParams.put("pagesize", String.valueOf(10));

		// Page 1 is requested until a page has loaded. After that the page number comes from the
		// list size: for example, 20 items gives 20 / 10 + 1 = page 3.
		if (!isLoaded || contents.size() == 0)
			requestParams.put("pageno", "1");
		else
			requestParams.put("pageno", String.valueOf(contents.size() % 10 == 0 ?
					contents.size() / 10 + 1 : contents.size() / 10 + 2));

		HttpClient.post().url("http://school.example:8081/indexapp.php")
				.params(requestParams).build().execute(new HttpCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String) response);
			}

			// The first load shows the full-screen spinner and hides the reload button; later
			// pages show only the footer spinner.
			@Override
			public void onBefore(Request request) {
				if (!isLoaded) {// 首次加载
					loadViewContainer.setVisibility(View.VISIBLE);
					reloadImg.setVisibility(View.GONE);
					if (!loadAnimation.isRunning())
						loadAnimation.start();
				} else {
					loadMoreText.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					if (!loadMoreAnimation.isRunning())
						loadMoreAnimation.start();
				}
			}

			@Override
			public void onAfter() {
				// Clearing isLoading here, after success or error, allows the next request. Both
				// spinners are stopped because either one may have been started.
				isLoading = false;
				loadViewContainer.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				if (loadAnimation.isRunning())
					loadAnimation.stop();

				if (loadMoreAnimation.isRunning())
					loadMoreAnimation.stop();
			}

			@Override
			public void onError(Call call, Exception ex) {
				// A response that arrives after onDestroy or while the activity finishes is
				// dropped, so no view of a closed screen is touched.
				if (instance == null || instance.isFinishing())
					return;

				// The reload button is offered only before anything has loaded; later failures
				// keep the existing list.
				if (!isLoaded)
					reloadImg.setVisibility(View.VISIBLE);

				StoreUtils.showToast(instance, ex.toString());
			}

			public void parseResponse(String results) {
				try {
					if (instance == null || instance.isFinishing())
						return;

					JSONObject jsonObject = new JSONObject(results);
					if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
						JSONArray queryArray = jsonObject.getJSONArray("list");
						jsonObject.getString("imgprefix");

						// The parser appends the new items into contents and returns a count. A
						// negative result on the first load leaves isLoaded false and shows
						// reload.
						newItemCount = JsonDataUtil.getIntance().jsonClassContentsData(instance, queryArray, contents);

						if (!isLoaded) {
							if (newItemCount < 0) {
								reloadImg.setVisibility(View.VISIBLE);
								return;
							} else
								isLoaded = true;
						}

						refreshList();

					} else {
						if (!isLoaded)
							reloadImg.setVisibility(View.VISIBLE);

						// Setting -1 before refreshList lets the footer update after a failed
						// page, and then the server's message is shown.
						newItemCount = -1;
						refreshList();
						StoreUtils.showToast(instance, jsonObject.getString("msg"));
					}
				} catch (JSONException ex) {
					if (!isLoaded)
						reloadImg.setVisibility(View.VISIBLE);

					newItemCount = -1;
					refreshList();
					StoreUtils.showToast(instance, ex.toString());
				}
			}
		});
	}

	/**
	 * Handles all three panel messages. Show fills the field with the current name, focuses it,
	 * puts the cursor at the end and opens the keyboard. Every call applies the given visibility.
	 * Submit reads the typed name and starts the rename task for the entry at editPosition.
	 */
	private void handleInput(int visibility, String catalogName, int what) {
		if (what == showEditMessage) {// 显示编辑框
			insertEdit.setText(catalogName);
			insertEdit.setFocusable(true);
			insertEdit.setFocusableInTouchMode(true);
			insertEdit.requestFocus();
			insertEdit.setSelection(insertEdit.getText().toString().length());
			StoreUtils.toggleSoftInput2(instance);
		}

		enterView.setVisibility(visibility);

		if (what == submitMessage) {//提交
			this.catalogName = insertEdit.getText().toString();
			new UpdateCatalogTask(instance, editPosition, contents.get(editPosition), this.catalogName).execute();
		}
	}

	/**
	 * Positions outside contents are ignored. The refresh goes through handler, so the list update
	 * runs on the handler's thread.
	 */
	public void updateCatalogName(int position, String catalogName) {
		if (contents.size() > position && position >= 0) {
			contents.get(position).mCatalogName = catalogName;
			handler.sendEmptyMessage(refreshMessage);
		}
	}


	@Override
	public void onItemClick(int position) {
		// A tap while the panel is open only closes it. Otherwise the tapped position and its
		// current name are stored before the panel opens.
		if (enterView.getVisibility() == View.VISIBLE)
			handler.sendEmptyMessage(hideEditMessage);
		else {
			editPosition = position;
			catalogName = contents.get(editPosition).mCatalogName;
			handler.sendEmptyMessage(showEditMessage);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are ignored.
		if (StoreUtils.isFastDoubleClick())
			return;

		switch (v.getId()) {
			case R.id.back_view://返回
				onBackPressed();
				break;
			case R.id.sure_btn://提交
				handler.sendEmptyMessage(submitMessage);
				break;
			case R.id.reload_img:
				loadContents();
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// More pages load only while the footer view is visible, and refreshList sets that from
		// the last item count.
		if (footerView.getVisibility() == View.VISIBLE)
			loadContents();
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
		// Only a staggered grid manager updates currentPosition, taking the smaller of its first
		// two first-visible positions. Any scroll state change also closes the edit panel.
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {
			int[] positions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null);
			currentPosition = Math.min(positions[0], positions[1]);
		}
		handler.sendEmptyMessage(hideEditMessage);
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}

	/**
	 * Created with the activity on the main thread, so messages run there. Submit and hide close
	 * the keyboard before calling handleInput.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case showEditMessage:
					handleInput(View.VISIBLE, catalogName, msg.what);
					break;
				case submitMessage:
					StoreUtils.hideSoftInput(instance);
					handleInput(View.GONE, "", submitMessage);
					break;
				case hideEditMessage:
					StoreUtils.hideSoftInput(instance);
					handleInput(View.GONE, "", hideEditMessage);
					break;
				case refreshMessage:
					refreshList();
					break;
				default:
					break;
			}
		}
	};
}
