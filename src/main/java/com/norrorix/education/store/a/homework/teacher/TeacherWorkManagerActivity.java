/*
 * Shows a teacher's homework list, paged from a server and split into two tabs by completion
 * state, with a footer that loads further pages. Every load goes through loadData, which builds
 * the POST parameters and hands the parsed items to refreshList. A sequence counter and an
 * isLoading flag make sure that only the newest request updates the list and the loading views.
 * Tapping an item opens a rename dialog, whose result goes to UpdateHomeWorkTask; the task reports
 * back through onHomeWorkUpdated, which patches the row's title in place.
 */
package com.norrorix.education.store.a.homework.teacher;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.homework.choose.TeacherWorkAdapter;
import com.norrorix.education.store.bean.WorkInfo;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.thread.homework.UpdateHomeWorkTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.HomeWorkUpdateCallback;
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

public class TeacherWorkManagerActivity extends BaseActivity implements View.OnClickListener, FilterListener, HomeWorkUpdateCallback, CatalogCallback, RecyclerScrollListener.ScrollCallback{
	public static final String uniqueTag=TeacherWorkManagerActivity.class.getSimpleName()+System.currentTimeMillis();
	/**
	 * Set in getIntentData and cleared in onDestroy; the network callbacks test it for null so a
	 * response arriving after destruction leaves the views alone.
	 */
	public TeacherWorkManagerActivity activity;
	private RecyclerView recyclerView;
	private WrapperAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * The adapter holds this exact list object, so replacing the reference (as on restore) needs a
	 * new adapter, not just a notify.
	 */
	private ArrayList<WorkInfo> workInfos=new ArrayList<>();

	private TextView loadMoreText,titleText,noText,yesText,operateText;
	private LinearLayout reloadView;
	private RelativeLayout loadingView,loadView,backView,operateView;
	private AnimationDrawable loadMoreAnimation,loadImgAnimation;

	private LayoutInflater inflater;
	private View loadMoreView;
	/**
	 * lastLoadCount holds the last parse result, or -1 after a failed load, and refreshList uses
	 * it to size the footer.
	 */
	private int loadMoreHeight,lastLoadCount;
	private boolean isLoading = false;
	/**
	 * Incremented per request; a callback whose captured seq no longer matches belongs to a
	 * superseded request and is ignored.
	 */
	private int loadSeq;
	/**
	 * Sent as iscomplete: 0 is the no tab, 1 the yes tab.
	 */
	public int completeState=0;

	public static void start(Context context) {
		context.startActivity(new Intent(context, TeacherWorkManagerActivity.class));
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_homework_manager_teacher;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving relies on WorkInfo being serializable at runtime, since the list is stored as a
		// Serializable.
		outState.putSerializable("mWorkInfos", workInfos);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		workInfos = (ArrayList<WorkInfo>) savedInstanceState.getSerializable("mWorkInfos");
		// A fresh adapter is needed because the adapter still references the list that existed
		// before restore.
		refreshList(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume clears the list and reloads from page 1, which also replaces anything
		// restored from saved state.
		loadData(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity=null;
	}
	@Override
	public void getIntentData() {
		// Must run before initUI, which inflates the footer with this inflater; 60dp is converted
		// to pixels for the footer height.
		activity=this;
		inflater = LayoutInflater.from(this);
		loadMoreHeight = StoreUtils.dpToPx(this, 60.0F);
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout) findViewById(R.id.back_view);
		operateView=(RelativeLayout) findViewById(R.id.operate_view);
		operateView.setVisibility(View.VISIBLE);

		operateText=(TextView) findViewById(R.id.operate_text);
		operateText.setTextColor(getResources().getColor(R.color.color_bg_bulue));
		operateText.setText(R.string.jm_new_work_str);

		titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_work_manager_str);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
		loadMoreAnimation = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

		loadView=(RelativeLayout) findViewById(R.id.load_view);
		loadImgAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();

		reloadView=(LinearLayout) findViewById(R.id.reload_view);
		noText=(TextView) findViewById(R.id.no_text);
		yesText=(TextView) findViewById(R.id.yes_text);
	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		reloadView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		backView.setOnClickListener(this);
		noText.setOnClickListener(this);
		yesText.setOnClickListener(this);
	}

	private void loadData(final boolean refresh) {
		// A request already in flight blocks new ones; the tab switch clears this flag first so it
		// can force a reload.
		if (!isLoading) {
			if(refresh){
				workInfos.clear();
				// Clearing and rebuilding before the request makes the old items disappear at once
				// instead of waiting for the response.
				refreshList(refresh);
			}
			isLoading = true;
			final int seq=++loadSeq;
			HashMap<String, String> paramsMap=StoreUtils.buildBaseParams(activity);
			paramsMap.put("c", "HomeWork");
			paramsMap.put("a", "QueryHomeWork");
			paramsMap.put("isstudent", "0");
			paramsMap.put("iscomplete", String.valueOf(completeState));
			paramsMap.put("rid", StoreUtils.getSchoolId(activity));
			// Pages hold 10 items, and the page number below is derived from how many are already
			// held.
			paramsMap.put("pagesize", String.valueOf(10));
			// Loading more continues from the page after the items already shown
			if(refresh||workInfos.size()==0){
				paramsMap.put("pageno", "1");
			}else{
				paramsMap.put("pageno", String.valueOf(StoreUtils.getPageCount(workInfos.size())));
			}

			HttpClient.post().url("http://edu.example:8081/indexapp.php").params(paramsMap).build().execute(new HttpCallback() {

				@Override
				public void onResponse(Object response){
					// A stale response is dropped without touching isLoading, which by then
					// belongs to the newer request.
					if(seq==loadSeq){handleResponse((String) response);}
				}

				@Override
				public void onError(Call call, Exception e) {
					if(seq!=loadSeq){return;}
					isLoading = false;
					if (activity != null && !activity.isFinishing()) {
						if(refresh){
							// Only a full refresh shows the reload view; a failed load-more keeps
							// the current items and only shows the toast.
							reloadView.setVisibility(View.VISIBLE);
						}
						StoreUtils.showToast(activity, e.toString());
					}
				}

				@Override
				public void onBefore(Request request) {
					// A refresh shows the full-screen loader, while a load-more swaps the footer's
					// text for its spinner.
					if(refresh){
						loadView.setVisibility(View.VISIBLE);
						reloadView.setVisibility(View.GONE);
						if(!loadImgAnimation.isRunning()){loadImgAnimation.start();}
					}else{
						loadMoreText.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if(!loadMoreAnimation.isRunning()){loadMoreAnimation.start();}
					}
				}

				@Override
						public void onAfter() {
					// Restores both loaders to idle no matter which kind of load ran, but only for
					// the current request.
					if(seq!=loadSeq){return;}
					isLoading = false;
					loadView.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					if(loadImgAnimation.isRunning()){loadImgAnimation.stop();}
					if(loadMoreAnimation.isRunning()){loadMoreAnimation.stop();}
				}

				public void handleResponse(String response){
					try {
						if (activity != null && !activity.isFinishing()) {
							JSONObject dataObject=new JSONObject(response);
							// Items are parsed only when both success is true and code is 200; any
							// other reply is treated as a failure.
							if(dataObject.getBoolean("success")&&dataObject.getInt("code")==200){
								JSONArray dataArray=dataObject.getJSONArray("list");
								String imgprefix=dataObject.optString("imgprefix");
								// parseWorks receives workInfos and the image prefix, and its
								// return becomes lastLoadCount; on a refresh a negative value
								// shows the reload view and leaves the list untouched.
								lastLoadCount=JsonParser.getInstance().parseWorks(activity, dataArray, workInfos, imgprefix);
								if(refresh&&lastLoadCount<0){
									reloadView.setVisibility(View.VISIBLE);
								}else{
									refreshList(refresh);
								}
							}else{
								if(refresh){
									reloadView.setVisibility(View.VISIBLE);
								}
								// Setting -1 before refreshList lets the footer update to reflect
								// the failed load.
								lastLoadCount=-1;
								refreshList(refresh);
							}
						}
					} catch (JSONException e) {
						if(refresh){
							reloadView.setVisibility(View.VISIBLE);
						}
						lastLoadCount=-1;
						refreshList(refresh);
						StoreUtils.showToast(TeacherWorkManagerActivity.this, e.toString());
					}
				}
			});
		}
	}

	private void refreshList(final boolean refresh) {
		StoreUtils.setFooterVisibility(loadMoreView, lastLoadCount, loadMoreHeight);
		// A refresh, or the first call, builds a new adapter with the current completeState, a new
		// layout manager and a re-attached footer; otherwise the existing adapter is just
		// notified.
		if (refresh||adapter == null) {
			adapter = new WrapperAdapter(new TeacherWorkAdapter(this, completeState, this, workInfos));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// The footer's visibility, set from lastLoadCount in refreshList, is what gates paging: a
		// hidden footer stops further load-more calls.
		if (loadMoreView.getVisibility()==View.VISIBLE) {
			loadData(false);
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int scrollType) {
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too fast after the previous one are dropped, so one tap cannot trigger
		// two loads or two launches.
		if(!StoreUtils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.no_text:
				setCompleteState(0);
				break;
			case R.id.yes_text:
				setCompleteState(1);
				break;
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				ChooseClassActivity.start(activity);
				break;
			case R.id.reload_view:
				loadData(true);
				break;
			default:
				break;
			}
		}
	}
	private void setCompleteState(int completeState){
		// Tapping the tab that is already selected does nothing, which avoids a needless reload.
		if(this.completeState!=completeState){
			this.completeState=completeState;
			// The restyle and reload run through the handler, which posts to the looper of the
			// thread that created the activity.
			handler.sendEmptyMessage(2);
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: 
				// Highlight the selected tab and reload the list for it
				noText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ffffff_btn);
				noText.setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
				yesText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ffffff_btn);
				yesText.setTextColor(getResources().getColor(R.color.color_tv_gray_black_333));
				if(completeState==0){
					noText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_e2f1ff_btn);
					noText.setTextColor(getResources().getColor(R.color.color_bg_bulue));
				}else{
					yesText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_e2f1ff_btn);
					yesText.setTextColor(getResources().getColor(R.color.color_bg_bulue));
				}
				workInfos.clear();
				// Notifies the old adapter that the list is now empty before the new request
				// starts.
				refreshList(false);
				// Forces past any in-flight load; loadData then bumps loadSeq, so the old
				// request's callbacks are ignored and the new tab's adapter is built.
				isLoading = false;
				loadData(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void twoIntFilter(int requestType, int param) {
		switch (requestType) {
		case 0:
		// Both request types open the same rename dialog; a position outside the current list is
		// ignored.
		case 1:
			if(param>=0&&param<workInfos.size()){
				showClassNameDialog(param);
			}
			break;
		default:
			break;
		}
	}
	private void showClassNameDialog(int position){
		new InputNameDialog(this, this, true, workInfos.get(position).mWorkTitle, position, R.string.jm_please_set_class_name_str);
	}

	@Override
	public void oneIntOneString(int position, String title) {
		// Request type 3 and the position travel with the task so onHomeWorkUpdated can match the
		// result to its row.
		new UpdateHomeWorkTask(activity, this, workInfos.get(position), title, "", 3, position).updateHomeWork();
	}

	@Override
	public void onHomeWorkUpdated(int requestType, int position, WorkInfo workInfo) {
		switch (requestType) {
		case 3:
			// The list may have been reloaded while the update ran, so the position is checked
			// again before the title is copied onto the row.
			if(position>=0&&position<workInfos.size()){
				workInfos.get(position).mWorkTitle = workInfo.mWorkTitle;
				refreshList(false);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Uses a right-side exit transition to match the left-in animation used by the start
		// methods.
		StoreUtils.finishWithRightTransition(this);
	}

	public static void start(Context context, int mCurrentFragemntIndex, int mCalendarFragemntPosition) {
		Intent intent=new Intent(context, TeacherWorkManagerActivity.class);
		// With CLEAR_TOP an existing instance can receive this intent, and onNewIntent stores it
		// with setIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mCurrentFragemntIndex", mCurrentFragemntIndex);
		intent.putExtra("mCalendarFragemntPosition", mCalendarFragemntPosition);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
}
