/*
 * Shows the paged courseware list of one lesson and lets the user page through it, open an item's
 * edit dialog, create a new item or go to import. loadCourseWares requests pages of 10, JsonParser
 * appends each page into courseWares, and updateView builds the adapter once and later only
 * notifies it. isRequesting, isLoaded, loadedPages and lastAddResult together decide the page
 * number, which loader is shown and whether the load-more footer stays visible. The static
 * instance lets other screens call removeCourseWare, saveCourseWare and replaceCourseWare, and
 * each of these asks CourseWareaAddActivity to refresh. List changes, the edit dialog and full
 * reloads go through the Handler.
 */
package com.norrorix.education.store.courseedit.edit;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.courseware.CourseWareaAddActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.Ui.CourseWarePopupDialog;
import com.norrorix.education.store.courseedit.Ui.TitleInputDialog;
import com.norrorix.education.store.courseedit.adapter.WareListAdapter;
import com.norrorix.education.store.courseedit.callback.OnResultReadyListener;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.database.WareDao;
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


import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResultReady takes the text returned by TitleInputDialog and creates a courseware with it, and
 * twoIntFilter turns an item index into an edit-dialog message.
 */
public class CourseWareManageActivity extends BaseActivity implements View.OnClickListener,OnResultReadyListener,FilterListener,RecyclerScrollListener.ScrollCallback{
	private RelativeLayout mainView,backView,operateView;
	private TextView bottomView,titleText,operateText,loadMoreText;
	
	private RecyclerView recyclerView;
	
	// Full-screen loading indicator shown before the first page arrives
	private RelativeLayout loadView;
	private LinearLayout reloadView;
	private AnimationDrawable loadAnim;
	
	private LayoutInflater inflater;
	
	private View loadMoreView;
	private RelativeLayout loadingView;
	private AnimationDrawable loadMoreAnim;

	/**
	 * Set in getIntentData and cleared in onDestroy; request callbacks check it for null and
	 * isFinishing before touching views, because a response can arrive after the screen closes.
	 */
	public static CourseWareManageActivity instance;
	/**
	 * The adapter is built around this same list object, so every change to it must be followed by
	 * updateView or handler message 1 before the list shows it.
	 */
	private ArrayList<WareInfo> courseWares = new ArrayList<WareInfo>();
	
	private LessonInfo lessonInfo = new LessonInfo();
	
	private WrapperAdapter adapter;
	
	/**
	 * Lets only one page request run at a time; the callbacks reset it in onAfter and onError.
	 */
	private boolean isRequesting = false; 
	
	/**
	 * Becomes true once the first page parses with a non-negative result; it then chooses the
	 * footer spinner over the full-screen loader and lets pageno go past 1.
	 */
	private boolean isLoaded = false;
	
	private RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Scroll target applied only when the adapter is first built; -1 means no scroll, and the
	 * restore path reads -1 when the key is missing.
	 */
	private int scrollPosition;
	
	/**
	 * Result of the last parse, or -1 after a failed response; setFooterVisibility reads it to
	 * decide the footer.
	 */
	private int lastAddResult;
	
	// Number of the last server page received successfully
	private int loadedPages;
	
	/**
	 * Footer height in pixels, converted from 60dp in getIntentData and passed to
	 * setFooterVisibility.
	 */
	private int loadMoreHeight;
	
	/**
	 * The lesson travels as a Serializable extra under the key that getIntentData reads back.
	 */
	public static void start(Context context,LessonInfo lessonInfo) {
		Intent intent = new Intent(context, CourseWareManageActivity.class);
		intent.putExtra("mLessonInfo", lessonInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
	
	public static CourseWareManageActivity getInstance(){
		return instance;
	}
	
	@Override
	protected int layoutView() {
		return R.layout.activity_normal_recyclerview_with_header_bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation onRestoreInstanceState restores the list from the bundle, or fetches page 1
		// when it never arrived.
		if (savedInstanceState == null){
			loadCourseWares();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag lives in preferences, so any screen can set it; message 2 then empties the list
		// and loads page 1 again.
		if (isNeedRefresh()){
			handler.sendEmptyMessage(2);
		}
	}
	
	public void setNeedRefresh(boolean needRefresh){
		// The preference uses the static instance as its Context, so it can only be called while
		// this activity is alive.
		PreferenceUtils.getInstance().putBoolean(instance, "mCourseWareManageActivityIsNeedRefresh", needRefresh);
	}
	
	public boolean isNeedRefresh(){
		return PreferenceUtils.getInstance().getBoolean2(instance,"mCourseWareManageActivityIsNeedRefresh", false);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These keys must match the ones read in onRestoreInstanceState, or the restore falls back
    	// to defaults.
    	outState.putBoolean("mIsLoaded", isLoaded);
    	outState.putSerializable("mDatas", courseWares);
    	outState.putSerializable("mLessonInfo", lessonInfo);
    	outState.putInt("mCurrentIdex", scrollPosition);
    	outState.putInt("mLoadedPages", loadedPages);
    	outState.putInt("mLastAddResult", lastAddResult);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
    	// If the first page never arrived, nothing is restored and the first page is fetched again.
    	if (isLoaded){
    		scrollPosition = savedInstanceState.getInt("mCurrentIdex", -1);
    		lessonInfo = (LessonInfo) savedInstanceState.getSerializable("mLessonInfo");
    		courseWares = (ArrayList<WareInfo>) savedInstanceState.getSerializable("mDatas");
    		loadedPages = savedInstanceState.getInt("mLoadedPages", 0);
    		lastAddResult = savedInstanceState.getInt("mLastAddResult", 0);
    		// The adapter is still null in a recreated activity, so this builds it around the
    		// restored list and applies the saved scroll position.
    		updateView();
    	}else{
    		loadCourseWares();
    	}
    }
    
	@Override
	public void getIntentData() {
		// loadCourseWares and the preference methods use instance as their Context, so it must be
		// set before they run.
		instance = this;
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
		inflater = LayoutInflater.from(this);
		loadMoreHeight = StoreUtils.dpToPx(this, 60.0F);
	}

	@Override
	public void initUI() {
		mainView = (RelativeLayout) findViewById(R.id.main_view);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		bottomView = (TextView) findViewById(R.id.bottom_view);
		titleText = (TextView) findViewById(R.id.title_text);
		
		operateView = (RelativeLayout) findViewById(R.id.operate_view);
		operateText = (TextView) findViewById(R.id.operate_text);
		
		operateView.setVisibility(View.VISIBLE);
		operateText.setText(R.string.jm_import_str);
		
		titleText.setText(R.string.jm_courseware_manager_str);
		bottomView.setText(R.string.courseware_new_str);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		
		// Inflated without a parent; updateView attaches it to the list with
		// RecyclerViewUtils.setFooterView.
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		
		loadMoreText = (TextView)loadMoreView.findViewById(R.id.loadmore_text);

		loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
		loadMoreAnim = (AnimationDrawable) ((ImageView)loadMoreView.findViewById(R.id.load_img)).getDrawable();
		
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadAnim = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	@Override
	public void addEventListener() {
		// The scroll listener calls back onLoadMore and onScrollStateChanged on this activity.
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		
		reloadView.setOnClickListener(this);
		bottomView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}
	
	private void loadCourseWares(){
		// Drops a second call while a request is running, such as a repeated load-more while
		// scrolling.
		if (isRequesting)return;
		isRequesting = true;

		// Final so that handleResponse can read the pageno that was sent and store it as
		// loadedPages.
		final Map<String, String> params = StoreUtils.buildBaseParams(instance);
		params.put("c", "CourseWare");
		params.put("a", "QueryCourseWares");
		params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("queryrid", String.valueOf(lessonInfo.mSchoolId));
		params.put("pagesize", String.valueOf(10));

		if (isLoaded && courseWares.size() != 0){
			// Next page number follows the last server page received
			int totalSize = courseWares.size();
			// An empty list takes the else branch and asks for page 1.
			int pageno = loadedPages + 1;
			// With loadedPages 3 the request asks for page 4.
			params.put("pageno", String.valueOf(pageno));
		}else{
			params.put("pageno", "1");
		}
		
		// Connection timeout is 5000 ms; a timeout reaches onError.
		HttpClient.post()
		.url("http://courses.example:8081/indexapp.php")
		.params(params)
		.build().connTimeOut(5000L)
		.execute(new HttpCallback() {
			
			@Override
			public void onAfter() {
				isRequesting = false;
				loadView.setVisibility(View.GONE);
				loadMoreText.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				if (loadAnim.isRunning()){
					loadAnim.stop();
				}
				if (loadMoreAnim.isRunning()){
					loadMoreAnim.stop();
				}
			}
			
			@Override
			public void onBefore(Request request) {
				// Before the first page the full-screen loader replaces the reload button; after
				// it only the footer swaps its text for a spinner.
				if (!isLoaded){
					loadView.setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);
					if (!loadAnim.isRunning()){
						loadAnim.start();
					}
				}else{
					loadMoreText.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					if (!loadMoreAnim.isRunning()){
						loadMoreAnim.start();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				isRequesting = false;
				if (instance != null && !instance.isFinishing()){
					// Only a failed first page shows the reload button; a failed later page keeps
					// the list and shows just the toast.
					if (!isLoaded){
						reloadView.setVisibility(View.VISIBLE);
					}
					StoreUtils.showToast(instance, e.toString());
				}
			}

			@Override
			public void onResponse(Object obj) {
				handleResponse((String)obj);
			}
			
			public void handleResponse(String obj){
				try {
					if (instance != null && !instance.isFinishing()){
						final JSONObject jsonObject = new JSONObject(obj);
						boolean result = jsonObject.optBoolean("success");
						int errorCode = jsonObject.optInt("code");
						// Counts as success only when the flag is true and code is 200; anything
						// else goes to the error branch.
						if (result && errorCode == 200) {
							final JSONArray jsonArray = jsonObject.getJSONArray("list");
							// The parser appends the page's items to courseWares itself and
							// returns a number that is kept for the footer decision.
							lastAddResult = JsonParser.getInstance().parseCoursewares(instance,jsonArray, courseWares, jsonObject.optString("imgprefix"), jsonObject.optString("path"),jsonObject.optString("mpath"));
							
							if (!isLoaded){
								// A negative result on the first page shows reload and returns
								// before isLoaded and loadedPages change, so a retry asks for page
								// 1 again.
								if (lastAddResult < 0){
									reloadView.setVisibility(View.VISIBLE);
									return;
								}
								isLoaded = true;
							}
							// Taken from the page that was sent, e.g. "4" gives 4, so the next
							// load-more asks for 5.
							loadedPages = Integer.parseInt(params.get("pageno"));
							
							updateView();
							isRequesting = false;
						}else{

							if (!isLoaded){
								reloadView.setVisibility(View.VISIBLE);
							}

							// -1 marks the failure so that setFooterVisibility can adjust the
							// footer on the refresh that follows.
							lastAddResult = -1;
							updateView();
							
							StoreUtils.showToast(instance, jsonObject.getString("msg"));
						}
					}
				} catch (JSONException e) {
					isRequesting = false;
					if (!isLoaded){
						reloadView.setVisibility(View.VISIBLE);
					}
					lastAddResult = -1;
					updateView();
					
					StoreUtils.showToast(instance, e.toString());
				}
			}
		});
	}
	
	private void updateView(){
		// Footer visibility is set first on every refresh, and onLoadMore reads it to decide
		// whether to page.
		StoreUtils.setFooterVisibility(loadMoreView, lastAddResult,loadMoreHeight);
		
		// After the first build the adapter still holds the same courseWares object, so notifying
		// it is enough.
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}else{
			adapter = new WrapperAdapter(new WareListAdapter(this,this,courseWares));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
			if (scrollPosition != -1){
				layoutManager.scrollToPosition(scrollPosition);
			}
			recyclerView.setLayoutManager(layoutManager);
			// The footer is attached only once, together with the adapter and layout manager.
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
		}
	}
	
	/**
	 * Creates a courseware on the server; on success it stores a local copy through WareDao and
	 * puts the new item at the top of the list.
	 */
	private void createCourseWare(final String name){
		Map<String, String> params = StoreUtils.buildBaseParams(instance);
		params.put("c", "CourseWare");
		params.put("a", "AddCourseWare");
		params.put("lessonid", String.valueOf(lessonInfo.mLessonId));
		params.put("rid", String.valueOf(lessonInfo.mSchoolId));
		params.put("coursewarename", name);
		
		HttpClient.post().
		url("http://courses.example:8081/indexapp.php")
		.params(params)
		.build()
		.execute(new HttpCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(Object obj) {
				handleResponse((String)obj);
			}

			public void handleResponse(String obj){
				try {
					JSONObject jsonObject = new JSONObject(obj);
					// getBoolean and the getters below throw when a key is missing; the catch only
					// prints the trace, so the list stays unchanged.
					boolean result = jsonObject.getBoolean("success");
					if (result){
						WareInfo wareInfo = new WareInfo();
						wareInfo.warecode = jsonObject.getString("coursewarecode");
						wareInfo.wareid = jsonObject.getInt("coursewareid");
						wareInfo.firstpageid = jsonObject.getInt("firstpageid");
						wareInfo.warename = name;
						WareDao.getInstance(CourseWareManageActivity.this).saveWare(wareInfo);
						// Index 0 makes insertCourseWare put the new item at the front.
						insertCourseWare(0,wareInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_view:
			loadCourseWares();
			break;
		case R.id.operate_view:
			ImportActivity.start(instance,lessonInfo);
			break;
		case R.id.bottom_view:
			// The dialog gets this activity as its result listener, so the typed name comes back
			// through onResultReady.
			new TitleInputDialog(this, this);
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Pages further only while setFooterVisibility leaves the footer shown, so a hidden footer
		// stops loading.
		if (loadMoreView.getVisibility() == View.VISIBLE){
			loadCourseWares();
		}
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
		// Reads spans 0 and 1, so it needs a staggered grid with at least two spans; with another
		// layout manager scrollPosition keeps its value.
		if (mLayoutManager instanceof ExStaggeredGridLayoutManager){
			int[] positions = ((ExStaggeredGridLayoutManager)mLayoutManager).findFirstVisibleItemPositions(null);
			 scrollPosition = Math.min(positions[0], positions[1]);
		}
	}

	/**
	 * Message 0 opens the edit dialog for the index in arg1, 1 refreshes the list, and 2 empties
	 * the list and reloads it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showEditDialog(msg.arg1);
				break;
			case 1:
				updateView();
				break;
			case 2:
				// With the list empty and isLoaded still true, loadCourseWares takes its else
				// branch and asks for page 1, which then resets loadedPages to 1.
				if (courseWares != null){
					courseWares.clear();	
				}
				updateView();
				loadCourseWares();
				break;
			}
		}
	};
	
	private void showEditDialog(int index){
		try{
			// A stale index throws from get and is caught below, so the user sees a toast instead
			// of the dialog.
			new CourseWarePopupDialog(this, courseWares.get(index),index,lessonInfo).show();
		}catch(Exception e){
			e.printStackTrace();
			Log.d("www.courses.example", e.toString());
			Toast.makeText(this, "\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void twoIntFilter(int tag, int second) {
		// Only tag 0 is handled: second is the item index, posted as message 0 so the dialog opens
		// from the handler.
		switch (tag) {
		case 0:
			Message message = new Message();
			message.what = 0;
			message.arg1 = second;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onResultReady(String obj) {
		createCourseWare(obj);
	}
	
	/**
	 * Removes only the first item whose wareid matches, deletes its local copy and refreshes; an
	 * unknown id changes nothing.
	 */
	public void removeCourseWare(int wareId){
		for (int i = 0; i < courseWares.size(); i++) {
			if (courseWares.get(i).wareid == wareId){
				courseWares.remove(i);
				if (CourseWareaAddActivity.getInstance() != null){
					CourseWareaAddActivity.getInstance().markNeedRefresh();
				}
				WareDao.getInstance(this).deleteWare(wareId);
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}
	
	public void saveCourseWare(WareInfo wareInfo){
		WareDao.getInstance(this).saveWare(wareInfo);
		// Any index other than 0 appends, so -1 adds the item at the end.
		insertCourseWare(-1,wareInfo);
	}
	
	public void replaceCourseWare(int wareIndex,WareInfo wareInfo){
		// An index outside 0 to size-1 is ignored with no refresh; e.g. with 5 items, index 5 does
		// nothing.
		if (wareIndex >= 0 && wareIndex <= courseWares.size() - 1){
			courseWares.set(wareIndex, wareInfo);
			if (CourseWareaAddActivity.getInstance() != null){
				CourseWareaAddActivity.getInstance().markNeedRefresh();
			}
			handler.sendEmptyMessage(1);
		}
	}
	
	private void insertCourseWare(int seletedIndex,WareInfo wareInfo){
		// Only index 0 inserts at the front; any other value, including -1, appends at the end.
		if (seletedIndex != 0){
			courseWares.add(wareInfo);
		}else{
			courseWares.add(0,wareInfo);
		}
		// The add screen is only marked for refresh, and only while it exists.
		if (CourseWareaAddActivity.getInstance() != null){
			CourseWareaAddActivity.getInstance().markNeedRefresh();
		}
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(this);
	}
}
