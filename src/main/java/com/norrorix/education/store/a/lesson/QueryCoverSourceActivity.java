/*
 * Shows a two-column grid of lesson cover images for the main, sub and third category types passed
 * in the start intent, loading ten per page with the QueryCoverSource request. loadCovers sends
 * each request, its callback parses covers into coverInfos, and updateList builds the grid once
 * and only refreshes it later; onLoadMore asks for the next page while the footer is visible. The
 * adapter reports taps through onCoverSelected, and confirmSelection hands the chosen cover to
 * whichever of the new-lesson and update-lesson screens is live, then finishes. Load state,
 * covers, scroll position, types and spacing are saved across recreation.
 */
package com.norrorix.education.store.a.lesson;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.adapter.introduce.CoverSourceAdapter;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.LessonCoverInfo;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.itemdecoration.GridSpacesItemDecorationNoColor;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 封面库
 */
public class QueryCoverSourceActivity extends BaseActivity implements View.OnClickListener, CodeListener, RecyclerScrollListener.ScrollCallback{
	/**
	 * Class name plus the load time in milliseconds, so the value differs each time the class is
	 * loaded.
	 */
	public static final String TAG = QueryCoverSourceActivity.class.getSimpleName()+System.currentTimeMillis();
	private RecyclerView recyclerView;
	private RelativeLayout backView;
	private TextView localView; //本地
	private TextView confirmView; //确认
	private TextView titleText;
	
	/**
	 * 10dp in pixels, used as both the horizontal and the vertical gap of the grid decoration;
	 * saved under mLineHeigh.
	 */
	private int itemSpacing; //item之间的间距
	/**
	 * The three category types come from the start intent, are sent as maintype, subtype and
	 * thirdtype, and default to 0 when missing.
	 */
	private int mainType; //主分类类型
	private int subType; //子分类类型
	private int thirdType; //三级分类类型
	private LinearLayout reloadView; // 重新加载
	private RelativeLayout loadView; //加载
	private AnimationDrawable loadImgAnim;

	private WrapperAdapter adapter;
	private GridLayoutManager layoutManager; // 布局管理器
	private int itemOffset;
	private LayoutInflater inflater;
	
	private ArrayList<LessonCoverInfo> coverInfos = new ArrayList<>();
    /**
     * Set in getIntentData and cleared in onDestroy. Callbacks check it before touching views, and
     * it serves as the context for the parameters, the parser, the grid and the toasts.
     */
    public static QueryCoverSourceActivity instance;
	private View loadMoreView; // 显示加载更多的布局
	private AnimationDrawable loadMoreAnim; //加载更多动画
	private RelativeLayout loadingView; //加载视图
	private TextView loadMoreText; //加载文本
	/**
	 * Keeps loadCovers from sending overlapping requests; cleared only in onAfter.
	 */
	private boolean isLoading = false; //判断是否正在加载
	/**
	 * Becomes true only after the first page parses with a non-negative result. Until then,
	 * failures show the reload view and the full-screen loader is used.
	 */
	private boolean isLoaded = false; //判断是否已加载成功
	/**
	 * Puts the three types under the same keys that getIntentData reads back.
	 */
	public static void start(Context context, int mainType, int subType, int thirdType){
		Intent intent = new Intent(context, QueryCoverSourceActivity.class);
		intent.putExtra("mMainType", mainType);
		intent.putExtra("mSubtype", subType);
		intent.putExtra("mThirdtype", thirdType);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}
	
	public static QueryCoverSourceActivity getInstance(){
		return instance;
	}
	
	/**
	 * Result of the last parse, or -1 after a server failure or bad JSON; updateList passes it to
	 * setFooterVisibility.
	 */
	private int loadResult; //加载结果
	/**
	 * At -1, updateList does not scroll when it builds the grid.
	 */
	private int currentIndex = -1; //当前滑动到位置
	private String queryRid = ""; //机构id
	/**
	 * Position in coverInfos set by onCoverSelected, where -1 means nothing is chosen. It is not
	 * saved, so after recreation it starts at -1 again.
	 */
	private int selectedIndex = -1; //当前选中的封面位置

	@Override
	protected int layoutView() {
		return R.layout.activity_query_cover_sourse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start, or a recreation before the first page loaded, sends a request. Otherwise
		// the list is restored from the bundle.
		if(savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)){
			loadCovers();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can rebuild the grid without a request.
		outState.putBoolean("mIsLoaded", isLoaded);
		outState.putSerializable("mLessonCoverInfos", coverInfos);
		outState.putInt("mCurrentIdex", currentIndex);
		outState.putInt("mMainType", mainType);
		outState.putInt("mSubtype", subType);
		outState.putInt("mThirdtype", thirdType);
		outState.putInt("mLineHeigh", itemSpacing);
	}
	
	@SuppressWarnings({ "unchecked"})
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		// Only a loaded state is restored here. An unloaded state keeps the values from the
		// intent, and the request sent in onCreate fills the grid.
		if(isLoaded){
			currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
			itemSpacing = savedInstanceState.getInt("mLineHeigh", 0);
			mainType = savedInstanceState.getInt("mMainType", 0);
			subType = savedInstanceState.getInt("mSubtype", 0);
			thirdType = savedInstanceState.getInt("mThirdtype", 0);
			coverInfos = (ArrayList<LessonCoverInfo>) savedInstanceState.getSerializable("mLessonCoverInfos");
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
        // Must be set before loadCovers runs, because the request parameters are built from the
        // static instance.
        instance = this;
		mainType = getIntent().getIntExtra("mMainType", 0);
		subType = getIntent().getIntExtra("mSubtype", 0);
		thirdType = getIntent().getIntExtra("mThirdtype", 0);
		queryRid = StoreUtils.getSchoolId(this);
		inflater = LayoutInflater.from(this);
		itemOffset = StoreUtils.dpToPx(this, 60.0f);
		itemSpacing = StoreUtils.dpToPx(this, 10.0f);
	}

	@Override
	public void initUI() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		localView = (TextView) findViewById(R.id.local_view);
		confirmView = (TextView) findViewById(R.id.confirm_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_choose_cover_str);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
		loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
		loadMoreAnim = (AnimationDrawable) ((ImageView)loadMoreView.findViewById(R.id.load_img)).getDrawable();
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		loadImgAnim = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	@Override
	public void addEventListener() {
		recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
		reloadView.setOnClickListener(this);
		localView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}
	
	/**
     * 加载封面
     * */
    private void loadCovers() {
        // A call made while a request is in flight does nothing, so repeated load-more scroll
        // events send only one request.
        if(!isLoading){
        	isLoading = true;
            HashMap<String, String> hashMap = StoreUtils.buildBaseParams(QueryCoverSourceActivity.instance);
            hashMap.put("c", "Lesson");
            hashMap.put("a", "QueryCoverSource"); 
            hashMap.put("maintype", String.valueOf(mainType));
            hashMap.put("subtype", String.valueOf(subType));
            hashMap.put("thirdtype", String.valueOf(thirdType));
            hashMap.put("pagesize", String.valueOf(10));
	        // The page comes from the number of covers held: 10 covers gives 10 / 10 + 1 = page 2,
	        // and 13 covers gives 13 / 10 + 2 = page 3. An unloaded or empty list asks for page 1.
	        if (isLoaded && coverInfos.size() != 0) {
	        	hashMap.put("pageno", String.valueOf(coverInfos.size() % 10 == 0 ? coverInfos.size() / 10 + 1 : coverInfos.size() / 10 + 2));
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
					// the first load, a failure keeps the grid and only shows a toast.
					if (QueryCoverSourceActivity.instance != null && !QueryCoverSourceActivity.instance.isFinishing()) {
						// 处理失败的结果
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						StoreUtils.showToast(QueryCoverSourceActivity.instance, e.toString());
					}
				}
				
				@Override
                public void onBefore(Request request) {
                    // The first load shows the full-screen loader and hides the reload view; later
                    // pages show the spinner in the footer.
                    if (!isLoaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadImgAnim.isRunning()) {
                            loadImgAnim.start();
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
                    if (loadImgAnim.isRunning()) {
                        loadImgAnim.stop();
                    }
                    if(loadMoreAnim.isRunning()){
                    	loadMoreAnim.stop();
                    }
                }

				// A reply with success true and code 200 has its list appended to coverInfos by
				// parseLessonCovers, using imgprefix. A negative result on the first load shows
				// the reload view and returns before isLoaded is set, so a reload asks for page 1
				// again.
				public void handleResponse(String response) {
					try {
						if (QueryCoverSourceActivity.instance != null && !QueryCoverSourceActivity.instance.isFinishing()) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								String imgPrefix = jsonObject.getString("imgprefix");
								loadResult = JsonParser.getInstance().parseLessonCovers(QueryCoverSourceActivity.instance, jsonArray, coverInfos, imgPrefix);
								if (!isLoaded) {
									if (loadResult < 0) {
										reloadView.setVisibility(View.VISIBLE);
										return;
									} else {
										isLoaded = true;
									}
								}
								updateList();
							} else {
								// Any other reply sets loadResult to -1 so the footer reflects the
								// failure, and the server's msg is shown as a toast.
								if (!isLoaded) {
									reloadView.setVisibility(View.VISIBLE);
								}
								loadResult = -1;
								updateList();
								StoreUtils.showToast(QueryCoverSourceActivity.instance, jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing key is handled like a server failure.
						if (!isLoaded) {
							reloadView.setVisibility(View.VISIBLE);
						}
						loadResult = -1;
						updateList();
						StoreUtils.showToast(QueryCoverSourceActivity.this, e.toString());
					}
				}
			});
        }
    }
	
	/**
     * 更新列表
     * */
    private void updateList() {
    	// Footer visibility is set from loadResult first. The adapter, the grid, the decoration
    	// and the footer are created only once, and later calls just notify the existing adapter.
    	StoreUtils.setFooterVisibility(loadMoreView, loadResult, itemOffset);
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}else{
    		adapter = new WrapperAdapter(new CoverSourceAdapter(this, this, coverInfos));
			recyclerView.setAdapter(adapter);
			// Two columns with vertical scrolling.
			layoutManager = new GridLayoutManager(QueryCoverSourceActivity.instance, 2, GridLayoutManager.VERTICAL, false);
			// Added only while the adapter is being built, since each addItemDecoration call adds
			// another set of gaps.
			recyclerView.addItemDecoration(new GridSpacesItemDecorationNoColor(itemSpacing, itemSpacing));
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
            loadCovers();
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

	@Override
	public void onClick(View v) {
		// Taps that StoreUtils.isFastDoubleClick reports as too quick are dropped, so one tap
		// can't send two requests or open two screens.
		if (!StoreUtils.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.local_view:
					openLocalSelect();
					break;
				case R.id.confirm_view:
					confirmSelection();
					break;
				case R.id.reload_view:
					loadCovers();
					break;
			}
		}
	}
	
	/**
	 * 打开本地筛选
	 * */
	private void openLocalSelect(){
		// The preference value is written before the image category screen starts, so it is
		// already stored when that screen opens with CHOOSE_USER_COVER_IMG.
		PreferenceUtils.getInstance().putInt(instance, "Norrorix_SingleImg", 3);
        ImageCategoryActivity.start(this, DiyInfo.CHOOSE_USER_COVER_IMG);
	}
	
	/**
	 * 确认选择
	 * */
	private void confirmSelection(){
		// With no selection, only a toast is shown and the screen stays open. Otherwise the cover
		// at selectedIndex goes to each of the two editing screens that is live, both get it if
		// both exist, and this screen finishes.
		if(selectedIndex == -1){
			StoreUtils.showToastResId(instance, R.string.jm_please_choose_school_cover_str);
		}else{
			if(CreateNewLessonActivity.getmIntance() != null){
				CreateNewLessonActivity.getmIntance().onCoverInfoSelected(coverInfos.get(selectedIndex));
			}
            if(UpdateLessonActivity.getInstance() != null){
                UpdateLessonActivity.getInstance().onCoverSelected(coverInfos.get(selectedIndex));
            }
			finish();
		}
	}

	@Override
	public void onCoverSelected(int index) {
		// CodeListener callback from CoverSourceAdapter, which received this activity as its
		// listener; each tap overwrites the earlier choice.
		selectedIndex = index;
	}

	@Override
	public void onBackPressed() {
		// The back view and the system back button both finish through the right-side transition.
		StoreUtils.finishWithRightTransition(this);
	}
}
