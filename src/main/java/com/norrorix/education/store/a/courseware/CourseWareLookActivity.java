/*
 * Lists the courseware of one timetable entry, shown through a WrapperAdapter with a load-more
 * footer. loadData posts requests in pages of up to 100 and has JsonParser fill the shared
 * coursewares list. isLoading blocks overlapping requests. isLoaded marks the first successful
 * load, and it switches progress feedback from the full-screen loader to the footer spinner.
 * addWare lets another screen add an item and set a preference flag, which onResume checks to
 * redraw through the handler. The list, entry, scroll position and type are saved with the
 * instance state, so a recreated screen redraws without loading again.
 */
package com.norrorix.education.store.a.courseware;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.adapter.courseware.CoursePreviewAdapter;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.swipeitemlayout.SwipeItemLayout;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareLookActivity extends BaseActivity implements View.OnClickListener,FilterListener,RecyclerScrollListener.ScrollCallback {

	public static CourseWareLookActivity instance;
	/**
	 * The activity's simple name plus the time in milliseconds at class load, so it is fixed for
	 * the life of the process.
	 */
	public static final String uniqueTag = CourseWareLookActivity.class.getSimpleName() + System.currentTimeMillis();
	
	private RelativeLayout backView,loadingView,loadView;
	private TextView titleText,bottomView,loadMoreText;
	private LayoutInflater inflater;
	private AnimationDrawable loadMoreAnimation,loadAnimation;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private WrapperAdapter adapter;
	private View loadMoreView;
	private LinearLayout reloadView,hintView;
	private ArrayList<WareInfo> coursewares=new ArrayList<WareInfo>();
	private TimeTableInfo timeTableInfo=new TimeTableInfo();
	private boolean isLoading=false,isLoaded=false;
	/**
	 * itemSize is the footer height of 60dp. loadResult is the parser's result, with negative
	 * meaning failure. currentIndex is a scroll position, and -1 means none.
	 */
	private int itemSize,fromType,loadResult,currentIndex=-1;

	public static void start(Context context,TimeTableInfo timeTableInfo,int fromType) {
		Intent intent = new Intent(context, CourseWareLookActivity.class);
		intent.putExtra("mTimeTableInfo",timeTableInfo);
		intent.putExtra("mFromType", fromType);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	public static CourseWareLookActivity getInstance(){
		return instance;
	}

	@Override
	protected int layoutView(){
		return R.layout.activity_course_ware_look;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A network load happens only when no saved state shows a completed load. Otherwise
		// onRestoreInstanceState rebuilds the screen from the saved list.
		if(savedInstanceState==null||!savedInstanceState.getBoolean("mIsLoaded",false)){
			loadData();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState, including the
		// "mCurrentIdex" spelling.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mCoursewareDatas", coursewares);
		outState.putSerializable("mTimeTableInfo", timeTableInfo);
		outState.putInt("mCurrentIdex", currentIndex); 
		outState.putInt("mFromType", fromType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded=savedInstanceState.getBoolean("mIsLoaded",false);
		if(isLoaded){
			currentIndex=savedInstanceState.getInt("mCurrentIdex",-1);
			// Falls back to 1 here, while getIntentData falls back to 2 when the extra is missing.
			fromType=savedInstanceState.getInt("mFromType",1);
			timeTableInfo=(TimeTableInfo)savedInstanceState.getSerializable("mTimeTableInfo");
			coursewares=(ArrayList<WareInfo>)savedInstanceState.getSerializable("mCoursewareDatas");
			refreshView();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// addWare sets this flag, and refreshView clears it again.
		if(PreferenceUtils.getInstance().getBoolean2(instance,"CourseWareLookActivity_NeedRefresh", false)){
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		instance=null;
	}

	@Override
	public void getIntentData() {
		instance=this;
		Intent intent=getIntent();
		this.fromType=intent.getIntExtra("mFromType", 2);
		this.timeTableInfo=(TimeTableInfo)intent.getSerializableExtra("mTimeTableInfo");
		inflater=LayoutInflater.from(this);
		// Passed to setFooterVisibility as the footer's size.
		itemSize=StoreUtils.dpToPx(this, 60.0F);
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout)findViewById(R.id.back_view);
		
		bottomView=(TextView)findViewById(R.id.bottom_view);
		// The add button shows only for fromType 2.
		bottomView.setVisibility(fromType==2?View.VISIBLE:View.GONE);
		
		titleText=(TextView)findViewById(R.id.title_text);
		titleText.setText(timeTableInfo.mCatalogName+"的课件");
		
		recyclerView=(RecyclerView)findViewById(R.id.recycler_view);

		// Inflated without a parent and attached as the list footer when refreshView first builds
		// the adapter.
		loadMoreView=inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText=(TextView)loadMoreView.findViewById(R.id.loadmore_text);
		loadingView=(RelativeLayout)loadMoreView.findViewById(R.id.loading_view);
		ImageView imageView=(ImageView)loadMoreView.findViewById(R.id.load_img);
		loadMoreAnimation=(AnimationDrawable) imageView.getDrawable();
		
		loadView=(RelativeLayout)findViewById(R.id.load_view);
		imageView=(ImageView)findViewById(R.id.load_img);
		loadAnimation=(AnimationDrawable) imageView.getDrawable();
		
		reloadView=(LinearLayout)findViewById(R.id.reload_view);
		
		hintView=(LinearLayout)findViewById(R.id.hint_view);
	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		
		reloadView.setOnClickListener(this);
		
		bottomView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	private void loadData() {
		// Cleared again in onAfter and onError, so a reload or load-more tap during a request does
		// nothing.
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
			params.put("c", "ClassCourseWare");
			params.put("a", "QueryClassCourseWare");
			params.put("classid",String.valueOf(timeTableInfo.mClassId));
			params.put("lessonid",String.valueOf(timeTableInfo.mLessonId));
			params.put("classcatalogid",String.valueOf(timeTableInfo.mClasscatalogId));
			
			int pageSize = 100;
			params.put("pagesize", String.valueOf(pageSize));
			if (isLoaded&&coursewares.size()!=0) {
				// next page number, counted in blocks of pageSize
				int pageNo = coursewares.size() % pageSize == 0 ? coursewares.size() / pageSize + 1: coursewares.size() / pageSize + 2;
				params.put("pageno", String.valueOf(pageNo));
			}else{
				params.put("pageno", "1");
			}

			HttpClient.post().url("http://api.store.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
				
				@Override
				public void onBefore(Request request) {
					// Before the first success the full-screen loader spins, and after it the
					// footer spinner does.
					if (!isLoaded) {
						loadView.setVisibility(View.VISIBLE);
						reloadView.setVisibility(View.GONE);
						if (!loadAnimation.isRunning()) {
							loadAnimation.start();
						}
					}else{
						loadMoreText.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if (!loadMoreAnimation.isRunning()) {
							loadMoreAnimation.start();
						}
					}
				}
				
				@Override
				public void onAfter() {
					isLoading=false;
					
					// Both indicators are hidden and stopped whatever the outcome.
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
					isLoading=false;
					// Responses can arrive after the screen has finished, and this check skips UI
					// work in that case.
					if(instance!=null&&!instance.isFinishing()){
						if (!isLoaded) {
							showLoadError();
						}
						StoreUtils.showToast(instance,e.toString());
					}
				}

				@Override
				public void onResponse(Object response) {
					try {
						if(instance!=null&&!instance.isFinishing()){
							JSONObject jsonObject = new JSONObject((String)response);
							boolean success=jsonObject.getBoolean("success");
							int code=jsonObject.getInt("code");
							// Both success true and code 200 are needed to accept the list.
							if (success&&code==200) {
								JSONArray waresJsonArray = jsonObject.getJSONArray("list");
								String imgPrefix=jsonObject.getString("imgprefix");
								// The shared coursewares list is handed to the parser along with
								// the image prefix and the optional path fields.
								loadResult=JsonParser.getInstance().parseCoursewares(instance,
										waresJsonArray, coursewares,imgPrefix,jsonObject.optString("path"), jsonObject.optString("mpath"));
								if (!isLoaded) {
									// A failed first page shows the reload view and skips
									// refreshView. isLoaded stays false, so the next attempt asks
									// for page 1 again.
									if(loadResult<0){
										reloadView.setVisibility(View.VISIBLE);
										return;
									}else{
										isLoaded=true;
									}
								}
								refreshView();
							}else{
								if (!isLoaded) {
									showLoadError();
								}
								// -1 lets setFooterVisibility show the footer in its failed state.
								loadResult=-1;
								refreshView();
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is treated the same as a rejected response.
						if (!isLoaded) {
							showLoadError();
						}
						loadResult=-1;
						refreshView();
					}
				}
			});
		}
	}
	
	private void showLoadError(){
		// Type 1 offers a reload button, and any other type shows the hint view.
		if(fromType==1){
			hintView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
		}else{
			hintView.setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);
		}
	}

	private void refreshView() {
		// Cleared here because the screen is being redrawn now.
		PreferenceUtils.getInstance().putBoolean(instance,"CourseWareLookActivity_NeedRefresh",false);
		
		// For type 2 an empty list hides the list area.
		if(fromType==2&&coursewares.size()==0){
			recyclerView.setVisibility(View.GONE);
		}else{
			recyclerView.setVisibility(View.VISIBLE);
		}
		
		StoreUtils.setFooterVisibility(loadMoreView,loadResult,itemSize);
		
		// After the first build only a notify is needed. The adapter, swipe listener, layout
		// manager and footer are attached only once.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}else{
			adapter = new WrapperAdapter(new CoursePreviewAdapter(this,coursewares,timeTableInfo));
			recyclerView.setAdapter(adapter);
			
			if(fromType==2){
				recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(instance));
			}
			
			layoutManager=new LinearLayoutManager(this);
			// Restores the position saved across recreation before the layout manager is attached.
			if(currentIndex!=-1){
				layoutManager.scrollToPosition(currentIndex);
			}
			recyclerView.setLayoutManager(layoutManager);
			
			RecyclerViewUtils.setFooterView(recyclerView,loadMoreView);
		}
	}

	@Override
	public void onLoadMore() {
		// Loads more only while the footer is visible, and setFooterVisibility decides that from
		// loadResult.
		if (loadMoreView.getVisibility()==View.VISIBLE) {
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {
			int[] positions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
			// Keeps the smaller first-visible position of the first two spans.
			currentIndex=Math.min(positions[0], positions[1]);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.bottom_view:
					CourseWareaAddActivity.start(this, timeTableInfo);
					break;
				case R.id.reload_view:
					loadData();
					break;
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 0 redraws the list on the handler's thread; onResume sends it.
				case 0:
					refreshView();
					break;
			}
		}
	};

	@Override
	public void twoIntFilter(int classId, int lessonId) {
	}
	
	public ArrayList<WareInfo> getCoursewares(){
		// Never returns null, so callers can iterate without checking.
		return coursewares!=null?coursewares:new ArrayList<WareInfo>();
	}
	
	public void addWare(WareInfo wareInfo){
		// Does not redraw here. The flag makes onResume refresh the list when this screen comes
		// back.
		coursewares.add(wareInfo);
		PreferenceUtils.getInstance().putBoolean(instance,"CourseWareLookActivity_NeedRefresh",true);
	}
	
	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}
}
