/*
 * Shows the school's lessons in a paged list: loadLessons posts a QueryLesson request for ten
 * items at a time, its callback parses the reply into lessonInfos, and updateList builds the
 * adapter on its first call and only refreshes it afterwards. Scrolling calls onLoadMore, which
 * asks for the next page while the footer is visible, and the reload view retries after a failed
 * first load. Other screens reach the live screen through the static instance to append a lesson
 * with addLesson or to replace one with sendLessonUpdate, which goes through the handler.
 * isLoaded, lessonInfos and currentIndex are saved across recreation, so a loaded list is rebuilt
 * without a request.
 */
package com.norrorix.education.store.a.lesson;

import okhttp3.Call;
import okhttp3.Request;

import android.annotation.SuppressLint;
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

import com.alibaba.fastjson.JSON;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.adapter.introduce.TeacherLessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.QueryLessonBean;
import com.norrorix.education.store.utils.StoreUtils;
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

/**
 * Description: 课程管理
 */
public class LessonManagerActivity extends BaseActivity implements View.OnClickListener, RecyclerScrollListener.ScrollCallback {
	/**
	 * Class name plus the load time in milliseconds, so the value differs each time the class is
	 * loaded.
	 */
	public static final String TAG = LessonManagerActivity.class.getSimpleName()+System.currentTimeMillis();
	private RecyclerView recyclerView;
	private RelativeLayout backView;
    private TextView titleText;
    private RelativeLayout operateView;
    private TextView operateText;
	/**
	 * Receives the messages posted by sendLessonUpdate on the looper of the thread that created
	 * the activity. A message with what 0 carries the lesson under mLessonInfo; any other what is
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    LessonInfo lessonInfo = (LessonInfo) bundle.getSerializable("mLessonInfo");
                    updateLesson(lessonInfo);
                    break;

				default:
					break;
			}
		}

	};
	
	private LinearLayout reloadView; // 重新加载
	private RelativeLayout loadView; //加载
	private AnimationDrawable loadAnim;

	private WrapperAdapter adapter;
	private RecyclerView.LayoutManager layoutManager; // 布局管理器
	/**
	 * 60dp in pixels, set in getIntentData and passed with loadResult to setFooterVisibility.
	 */
	private int itemOffset;
	private LayoutInflater inflater;
	
	private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();
    /**
     * Set in getIntentData and cleared in onDestroy. Request callbacks check it before touching
     * views, and other screens use it through getInstance to add or update lessons, so it is null
     * once this screen is gone.
     */
    public static LessonManagerActivity instance;
	private View loadMoreView; // 显示加载更多的布局
	private AnimationDrawable loadMoreAnim; //加载更多动画
	private RelativeLayout loadingView; //加载视图
	private TextView loadMoreText; //加载文本
	/**
	 * Keeps loadLessons from sending overlapping requests; set before a request is sent and
	 * cleared only in onAfter.
	 */
	private boolean isLoading = false; //判断是否正在加载
	/**
	 * Becomes true only after the first page parses with a non-negative result. Until then,
	 * failures show the reload view and onBefore shows the full-screen loader instead of the
	 * footer spinner.
	 */
	private boolean isLoaded = false; //判断是否已加载成功
	/**
	 * Counts lessons appended by addLesson, which did not come from the server, so the page
	 * computation can leave them out.
	 */
	private int addedCount = 0; //本地添加的课程数量
	public static void start(Context context){
		Intent intent = new Intent(context, LessonManagerActivity.class);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
	
	public static LessonManagerActivity getInstance(){
		return instance;
	}
	
	/**
	 * Result of the last parse, or -1 after a server failure or bad JSON; a negative value means
	 * failure, and updateList hands it to setFooterVisibility.
	 */
	private int loadResult; //加载结果
	/**
	 * Starts at 0 and is saved across recreation; updateList scrolls to it when it first builds
	 * the adapter.
	 */
	private int currentIndex; //当前滑动到位置
	private final int initValue = 0;
	private String queryRid = ""; //机构id
    QueryLessonBean queryBean; //加载课程的结果

	@Override
	protected int layoutView() {
		return R.layout.activity_lesson_manager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start sends a request here. After recreation onRestoreInstanceState takes the
		// list from the bundle, or sends the request if nothing had been loaded yet.
		if(savedInstanceState == null){
			loadLessons();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can rebuild the list without a request.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mLessonInfos", lessonInfos);
		outState.putInt("mCurrentIdex", currentIndex);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		// A new instance has no adapter yet, so updateList builds one around the restored list.
		if(isLoaded){
			currentIndex = savedInstanceState.getInt("mCurrentIdex", initValue);
			lessonInfos = (ArrayList<LessonInfo>) savedInstanceState.getSerializable("mLessonInfos");
			updateList();
		} else {
			loadLessons();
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
        // Must be set before loadLessons runs, because the request parameters are built from the
        // static instance.
        instance = this;
		queryRid = StoreUtils.getSchoolId(this);
		inflater = LayoutInflater.from(this);
		itemOffset = StoreUtils.dpToPx(this, 60.0f);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateView.setVisibility(View.VISIBLE);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setTextColor(getResources().getColor(R.color.color_check_on));
        operateText.setText(R.string.jm_new_str);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_lesson_control);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
		loadMoreAnim = (AnimationDrawable) ((ImageView)loadMoreView.findViewById(R.id.load_img)).getDrawable();
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadAnim = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	@Override
	public void addEventListener() {
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		reloadView.setOnClickListener(this);
        operateView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}
	
	/**
	 * 添加课程
	 * */
	public void addLesson(LessonInfo lessonInfo){
		// Appends a lesson created on another screen and refreshes the list; addedCount keeps the
		// next page number based on the server's items only.
		if(lessonInfos != null){
			lessonInfos.add(lessonInfo);
			addedCount++;
			updateList();
		}
	}

	
	/**
     * 加载课程
     * */
    private void loadLessons() {
        // A call made while a request is in flight does nothing, so repeated load-more scroll
        // events send only one request.
        if(!isLoading){
        	isLoading = true;
            HashMap<String, String> hashMap = StoreUtils.buildBaseParams(LessonManagerActivity.instance);
            hashMap.put("c", "Lesson");
            hashMap.put("a", "QueryLesson");
            hashMap.put("queryrid", queryRid);
            hashMap.put("pagesize", String.valueOf(10));
	        // A first load, or a loaded but empty list, asks for page 1.
	        if (isLoaded && lessonInfos.size() != initValue) {
	        	// Page number from the loaded count less lessons added by addLesson. With 20 items,
	        	// 20 % 10 == 0 gives 20 / 10 + 1 = page 3. With 23 items it gives 23 / 10 + 2 = page 4.
	        	int serverSize = lessonInfos.size() - addedCount;
	        	hashMap.put("pageno", String.valueOf(serverSize % 10 == initValue ? serverSize / 10 + 1 : serverSize / 10 + 2));
			} else {
				hashMap.put("pageno", "1");
			}
			HttpClient.post().url("http://api.example:8081/indexapp.php").params(hashMap).build().execute(new HttpCallback() {

				@Override
				public void onResponse(Object object) {
					handleResponse((String) object);
				}

				@Override
				public void onError(Call call, Exception e) {
					// Views are touched only while this screen is live and not finishing. After
					// the first load, a failure leaves the list as it is and only shows a toast.
					if (LessonManagerActivity.instance != null && !LessonManagerActivity.instance.isFinishing()) {
						// 处理失败的结果
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						StoreUtils.showToast(LessonManagerActivity.instance, e.toString());
					}
				}
				
				@Override
                public void onBefore(Request request) {
                    // The first load shows the full-screen loader and hides the reload view; later
                    // pages show the spinner in the list footer.
                    if (!isLoaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadAnim.isRunning()) {
                            loadAnim.start();
                        }
                    }else{
                    	loadMoreText.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						if (!loadMoreAnim.isRunning()) {
							loadMoreAnim.start();
						}
                    }
                }

                @Override
                public void onAfter() {
                	// Clears the loading flag and resets both indicators whatever the outcome, so
                	// the next load can start.
                	isLoading = false;
                    loadView.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
    				loadingView.setVisibility(View.GONE);
                    if (loadAnim.isRunning()) {
                        loadAnim.stop();
                    }
                    if(loadMoreAnim.isRunning()){
                    	loadMoreAnim.stop();
                    }
                }



				// A reply with success true and code 200 has its list appended to lessonInfos by
				// parseLessons, using imgprefix. A negative result on the first load shows the
				// reload view and returns before isLoaded is set, so a reload click asks for page
				// 1 again.
				public void handleResponse(String response) {
					try {
						if (LessonManagerActivity.instance != null && !LessonManagerActivity.instance.isFinishing()) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								String imgPrefix = jsonObject.getString("imgprefix");
								loadResult = JsonParser.getInstance().parseLessons(LessonManagerActivity.instance, jsonArray, lessonInfos, imgPrefix,0);
								if (!isLoaded) {
									if (loadResult < initValue) {
										reloadView.setVisibility(View.VISIBLE);
										return;
									} else {
										isLoaded = true;
									}
								}
								updateList();
							} else {
								// Any other reply is also parsed into queryBean. loadResult is set
								// to -1 so the footer reflects the failure, and the server's msg
								// is shown as a toast.
								queryBean = JSON.parseObject(response, QueryLessonBean.class);
								if (!isLoaded) {
									reloadView.setVisibility(View.VISIBLE);
								}
								loadResult = -1;
								updateList();
								StoreUtils.showToast(LessonManagerActivity.instance, jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing key is handled like a server failure.
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						loadResult = -1;
						updateList();
						StoreUtils.showToast(LessonManagerActivity.this, e.toString());
					}
				}
			});
        }
    }
	
	/**
     * 更新列表
     * */
    private void updateList() {
		// Footer visibility is set from loadResult first. The adapter, the layout manager, the
		// swipe listener and the footer are created only once, so later calls just notify the
		// existing adapter.
		StoreUtils.setFooterVisibility(loadMoreView, loadResult, itemOffset);
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}else{
			adapter = new WrapperAdapter(new TeacherLessonAdapter(this, recyclerView, lessonInfos));
			recyclerView.setAdapter(adapter);
			layoutManager = new LinearLayoutManager(this);
            // Handles swipe gestures on items. It is added only while the adapter is being built,
            // so it is not stacked again on each refresh.
            recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(instance));
			if(currentIndex != -1){
				layoutManager.scrollToPosition(currentIndex);
			}
			recyclerView.setLayoutManager(layoutManager);
			RecyclerViewUtils.setFooterView(recyclerView, loadMoreView); //设置显示加载更多的视图
    	}
	}

	@Override
	public void onLoadMore() {
		// Scroll callback; it requests the next page only while the footer is visible, and
		// updateList decides that visibility from loadResult.
		if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadLessons();
        }
	}

    @Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    	// Records the first visible position only when the layout manager is an
    	// ExStaggeredGridLayoutManager, taking the smaller of the first two span positions; with
    	// any other layout manager currentIndex is left unchanged.
    	RecyclerView.LayoutManager adapterLayoutManager = recyclerView.getLayoutManager();
		if(adapterLayoutManager instanceof ExStaggeredGridLayoutManager){
			int[] indexs = ((ExStaggeredGridLayoutManager)adapterLayoutManager).findFirstVisibleItemPositions(null);
			currentIndex = Math.min(indexs[0], indexs[1]);
		}
	}

    /**
     * 更新课程数据
     * */
    public void sendLessonUpdate(LessonInfo lessonInfo){
        // Posts the lesson with what 0 so that updateLesson runs on the handler's looper, which
        // lets this be called from another thread.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mLessonInfo", lessonInfo);
        message.setData(bundle);
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 更新课程
     * */
    private void updateLesson(LessonInfo lessonInfo){
        // Replaces the first lesson whose mLessonId matches with == and refreshes the list; if
        // none matches, nothing changes.
        for(int i=0;i<lessonInfos.size();i++){
            if(lessonInfos.get(i).mLessonId == lessonInfo.mLessonId){
                lessonInfos.set(i, lessonInfo);
                updateList();
                break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Taps that StoreUtils.isFastDoubleClick reports as too quick are dropped, so one tap
		// can't send two requests or open two screens.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.reload_view:
					loadLessons();
					break;
                case R.id.operate_view:
                    CreateNewLessonActivity.goStart(this);
                    break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back view and the system back button both finish through the right-side transition.
		StoreUtils.finishWithRightTransition(this);
	}
}
