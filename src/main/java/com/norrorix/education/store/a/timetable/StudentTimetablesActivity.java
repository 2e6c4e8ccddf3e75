/*
 * Shows the student's own class history as a paged list, filtered to all, recent, or a chosen date
 * range. A tap on the title opens a SchoolTimetablePopupWindow. Its callbacks (twoIntFilter,
 * noValueFilter, oneIntTwoString) post messages to mHandler, which shows the pop-up, resets the
 * arrow, opens the date dialog or restarts loading. getDatas sends a paged GET through
 * OkHttpUtils, JsonDataUtil appends parsed rows to mTimeTableInfos, and showUI feeds that same
 * list to a wrapped adapter with a load-more footer. mRequestSeq and mIsLoadFlags together allow
 * one live request and drop replies to superseded ones.
 */
package com.norrorix.education.store.a.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.adapter.timetable.StudentTimeTableAdapter;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.dialog.timetable.SetSelectDateDialog;
import com.norrorix.education.store.popupwindow.school.SchoolTimetablePopupWindow;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.NoValueFilter;
import com.norrorix.education.store.utils.filter.OneIntTwoStringFilter;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentTimetablesActivity  extends Activity implements RecyclerScrollListener.ScrollCallback,View.OnClickListener, FilterListener, NoValueFilter, OneIntTwoStringFilter {

	/** 类属性定义 **/
	public static final String mTAG = StudentTimetablesActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set in getIntentData and cleared in onDestroy; the request callbacks check it for null to
	 * skip UI work once the page is gone, and it is handed to the pop-up as context and as its
	 * listeners.
	 */
	public static StudentTimetablesActivity mIntance;
	
	/** 与handler消息对应定义 **/
	public static final int mHandlerType_Lesson = 0;      //课程显示类型
	public static final int mHandlerType_Identity=1;
	public static final int mHandlerType_GetDatas=2;
	public static final int mHandlerType_Close_Lesson=3; 
	public static final int mHandlerType_DateDialog=4; 
	
	/**
	 * Filter modes kept in mSelectPosition_Lesson; twoIntFilter compares the pop-up's
	 * selectPosition directly with mDATE_TYPE, so these values must match the pop-up's row
	 * positions.
	 */
	public static final int mALL_TYPE = 0;      //全部
	public static final int mRECENTLY_TYPE = 1; //最近
	public static final int mDATE_TYPE = 2;     //日期段查询
	
	/** UI控件定义 **/
	private View mView,mFooter_View;
	private TextView mTitle_Text;
	private TextView mStart_Text,mEnd_Text;
	private RelativeLayout mBack_View;
	private RelativeLayout mLoad_View;
	private RelativeLayout mLoadIng_View;
	private RecyclerView mRecycler_View;
	private LinearLayout mDate_View;
	private LinearLayout mTitle_View;
	private ImageView mReload_Img;
	private ImageView mArrow_Img;
	private TextView mLoadMore_Text;
	
	/** 自定义弹窗定义 **/
	private SchoolTimetablePopupWindow mPopupWindow;

	/** RecyclerView加载更多动画 **/
	private LayoutInflater mInflater;
	private AnimationDrawable mAnimationDrawable;
	private AnimationDrawable mFooterAnimationDrawable;
	private RecyclerView.LayoutManager mManager;
	private WrapperAdapter mAdapter;
	
	private int mFooterHeight;    //低部布局的高度
	private int mScreenHeight;    //屏幕高度
	private int mScreenWidth;    //屏幕宽度
	/**
	 * 45dp plus the status bar height; the pop-up is drawn this far down and made this much
	 * shorter than the screen, so it opens below the title area.
	 */
	private int mScrollY;        //Y轴偏离值
	/**
	 * Saved in onSaveInstanceState and scrolled to when showUI first builds the adapter; -1 skips
	 * the scroll.
	 */
	private int mCurrentIdex;    //RecyclerView当前处于第几个

	/** 请求参数定义 **/
	private int mFooterLen;
	/**
	 * One list shared with StudentTimeTableAdapter: startGetDatas clears it and JsonDataUtil
	 * appends to it in place, so the adapter only needs notifyDataSetChanged.
	 */
	private ArrayList<TimeTableInfo> mTimeTableInfos = new ArrayList<TimeTableInfo>();
	
	private boolean mIsLoadFlags = false;  //是否正在加载
	/**
	 * True once a first-page load succeeded; only then does getDatas derive the page number from
	 * the list size.
	 */
	private boolean mIsLoaded = false;     //是否加载成功
	/**
	 * Bumped by startGetDatas; each request captures the value and ignores its own callbacks once
	 * it has changed.
	 */
	private int mRequestSeq = 0;           //当前请求序号
	
	private String mNowDate = "";        //当前日期 
	private String mStartDate = "";        // 开始日期
	private String mEndDate = "";        // 结束日期
	/**
	 * Day count from DateUtil.daysBetween, sent as querydays in date mode.
	 */
	private String mTwoDayBetween = "";        // 日期差
	private final String mTime = " 00:00:00";
	
	/** 当前选中的查询类型 **/
	private int mSelectPosition_Lesson = mALL_TYPE;       //全部,最近,日期段查询
	
	/** 启动本页面入口方法 **/
	public static void goStart(Context context) {
		Intent mIntent = new Intent(context, StudentTimetablesActivity.class);
		context.startActivity(mIntent);
		Util.openActivity(context);
	}

	/** 获取当前实例 **/
	public static StudentTimetablesActivity getmIntance(){
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_timetable);
		getIntentData();
		initUI();
		addEventListener();
		// Only on a fresh start; after recreation onRestoreInstanceState chooses between showing
		// the restored rows and reloading.
		if (savedInstanceState == null) {
			getDatas(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoaded", mIsLoaded);
		// Storing the ArrayList as Serializable also requires every TimeTableInfo to be
		// serializable.
		outState.putSerializable("mTimeTableInfos", mTimeTableInfos);
		outState.putInt("mCurrentIdex", mCurrentIdex);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
		// Rows are restored only if a first load had succeeded; otherwise the first page is
		// fetched again.
		if (mIsLoaded) {
			mCurrentIdex = savedInstanceState.getInt("mCurrentIdex", 0);
			mTimeTableInfos = (ArrayList<TimeTableInfo>) savedInstanceState
					.getSerializable("mTimeTableInfos");
			showUI();
			return;
		}
		getDatas(true);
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
		// Clears the static instance so late request callbacks see null and skip touching views.
		mIntance = null;
	}

	/** 获取前一页面传进来的数据 **/
	private void getIntentData() {
		// Must run before initUI, which needs mInflater, and before any request, whose callbacks
		// check mIntance.
		mIntance = this;
		// Captured once at creation and sent as the start date in recent mode.
		mNowDate = DateUtil.currentDateTime();
		mInflater = LayoutInflater.from(this);
		mFooterHeight = Util.dip2px(this, 60);
		mScreenWidth = Util.getScreenWidth(mIntance);
		mScreenHeight = Util.getScreenHeight(mIntance);
		mScrollY = Util.dip2px(mIntance, 45) + Util.getStatusHeight(this);
		mSelectPosition_Lesson  = mALL_TYPE ;
	}

	/** 初始化界面UI **/
	private void initUI() {
		mView = findViewById(R.id.view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mArrow_Img= (ImageView) findViewById(R.id.arrow_img);
		mTitle_View = (LinearLayout) findViewById(R.id.title_view); 
		mTitle_Text.setText(R.string.jm_show_all_str);
		mDate_View = (LinearLayout) findViewById(R.id.date_view);
		mStart_Text = (TextView) findViewById(R.id.start_text);
		mEnd_Text = (TextView) findViewById(R.id.end_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		
		//footer
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
		//load
		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		// Same load_img id as the footer's, but looked up on the activity, so this is the
		// full-page loader animation.
		mAnimationDrawable = (AnimationDrawable) ((ImageView) this.findViewById(R.id.load_img)).getDrawable();
		mReload_Img = (ImageView) this.findViewById(R.id.reload_img);
	}

	/** 给控件添加事件监听器 **/
	public void addEventListener(){
		// RecyclerScrollListener calls back onLoadMore and onScrollStateChanged on this activity.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mTitle_View.setOnClickListener(this); 
	}
	
	
	/**
	 * Restarts from page one for the current filter: bumping mRequestSeq makes in-flight replies
	 * ignored, and clearing mIsLoadFlags keeps the superseded request from blocking getDatas. The
	 * shared list is emptied and the adapter refreshed before the title and date row change.
	 */
	private  void startGetDatas(){
		mRequestSeq++;
		mIsLoadFlags = false;
		mFooterLen = 0;
		mTimeTableInfos.clear();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}

		//日期差
		if(mSelectPosition_Lesson == mDATE_TYPE){
			mTitle_Text.setText(R.string.jm_search_by_date_str);
			mDate_View.setVisibility(View.VISIBLE);
			mStart_Text.setText(mStartDate);
			mEnd_Text.setText(mEndDate);
		}else {
			mDate_View.setVisibility(View.GONE);
			if(mSelectPosition_Lesson== mALL_TYPE){
				mTitle_Text.setText(R.string.jm_show_all_str);
			}else {
				mTitle_Text.setText(R.string.jm_lesson_recently_str);
			}
		}

		//发送请求
		getDatas(true);
	}

	private void showLessonPop(){
		// Only one pop-up at a time; a new window is built on each open so it shows the current
		// mSelectPosition_Lesson.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return;
		}

		mPopupWindow = new SchoolTimetablePopupWindow(mIntance, mIntance,mIntance, mScreenWidth ,mScreenHeight - mScrollY, 0,mSelectPosition_Lesson);
		mPopupWindow.showAtLocation((View) mView.findViewById(R.id.head_view), Gravity.NO_GRAVITY, 0, mScrollY);
		// Arrow points up while open; noValueFilter turns it back down.
		mArrow_Img.setImageResource(R.mipmap.ic_arrow_up_gray);
	}

	private void showDateDialog(){

		//时间选取器
		new SetSelectDateDialog(mIntance,this,4);
	}
	
	/**
	 * mIsNew true means a first-page load with the full-screen loader and reload button; false
	 * means load-more with the footer spinner.
	 */
	private void getDatas(final boolean mIsNew) {

		//防止重复加载
		if (mIsLoadFlags) {
			return;
		}
		mIsLoadFlags = true;
		// Captured so the callbacks can tell whether startGetDatas has replaced this request.
		final int mSeq = mRequestSeq;

		HashMap<String, String> mMap = Util.getMap(mIntance);
		//我的 历史记录请求
		mMap.put("c", "ClassHistory");
		mMap.put("a", "QueryClassStudentOwnHistory");

		//日期请求
		if(mSelectPosition_Lesson == mRECENTLY_TYPE){
			mMap.put("querystartdate",mNowDate);
		}else if(mSelectPosition_Lesson == mDATE_TYPE){
			mMap.put("querystartdate",mStartDate + " 00:00:00");
			mMap.put("querydays",mTwoDayBetween);
		}
		mMap.put("pagesize", String.valueOf(10));
		// With 20 rows, 20 % 10 == 0 gives pageno 20/10+1 = 3; with 25 rows it gives 25/10+2 = 4.
		// Before the first success, or with an empty list, pageno is 1.
		if(mIsLoaded && mTimeTableInfos.size() != 0){
			int mPageno;
			if(mTimeTableInfos.size() % 10 == 0){
				mPageno = mTimeTableInfos.size()/10 + 1 ;
			}else {
				mPageno = mTimeTableInfos.size()/10 + 2 ;
			}
			mMap.put("pageno",String.valueOf(mPageno));
		}else {
			mMap.put("pageno","1");
		}
		
		OkHttpUtils.get().url("http://api.example:8081/indexapp.php").params(mMap).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {

				// A first-page load shows the full-screen loader and hides the reload button; a
				// load-more swaps the footer text for its spinner.
				if (mIsNew) {
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
					if (!mAnimationDrawable.isRunning()) {
						mAnimationDrawable.start();
					}
				} else {
					mLoadMore_Text.setVisibility(View.GONE);
					mLoadIng_View.setVisibility(View.VISIBLE);
					if (!mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.start();
					}
				}
			}

			@Override
			public void onAfter() {
				// A superseded request leaves the flag and loaders alone, since startGetDatas
				// already cleared the flag and the newer request owns the loaders.
				if (mSeq != mRequestSeq) {
					return;
				}
				mIsLoadFlags = false;

				mLoad_View.setVisibility(View.GONE);
				mLoadMore_Text.setVisibility(View.VISIBLE);
				mLoadIng_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				if (mFooterAnimationDrawable.isRunning()) {
					mFooterAnimationDrawable.stop();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				if (mSeq != mRequestSeq) {
					return;
				}

				// Skips UI updates when the activity is gone or finishing.
				if (null == mIntance || mIntance.isFinishing()) {
					return;
				}

				// The reload button is only offered for a first-page failure; load-more failures
				// just show a toast.
				if (mIsNew) {
					mReload_Img.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(mIntance, e.toString());
			}

			@Override
			public void onResponse(String response) {

				try {
					if (mSeq != mRequestSeq) {
						return;
					}
					if (null == mIntance || mIntance.isFinishing()) {
						return;
					}
					JSONObject jsonObject = new JSONObject(response);
					// Rows are parsed only when success is true and code is 200; anything else
					// takes the msg branch.
					if (jsonObject.getBoolean("success")&& jsonObject.getInt("code") == 200) {
						JSONArray mJSONA = jsonObject.getJSONArray("list");
						String mImgPrefix = jsonObject.getString("imgprefix");
						// Appends parsed rows to the shared list. The returned count drives the
						// footer, and a negative value on the first page shows reload without
						// building the list.
						mFooterLen = JsonDataUtil.getIntance().jsonTimeTableData(mIntance, mJSONA, mTimeTableInfos,mImgPrefix,0);
						if (mIsNew && mFooterLen < 0) {
							mReload_Img.setVisibility(View.VISIBLE);
							return;
						}
						if (mIsNew) {
							// Only a successful first page sets mIsLoaded, which switches later
							// requests to computed page numbers.
							mIsLoaded = true;
						}
						showUI();
					} else {
						if (mIsNew) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
						// Failure and parse errors both set -1 before showUI, so the footer
						// reflects that nothing more was loaded.
						mFooterLen = -1;
						showUI();
						Util.toastMessage(mIntance, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					if (mIsNew) {
						mReload_Img.setVisibility(View.VISIBLE);
					}
					mFooterLen = -1;
					showUI();
					Util.toastMessage(StudentTimetablesActivity.this, e.toString());
				}

			}
		});
	}
	
	/** 显示UI内容 **/
	private void showUI() {
		// The footer is set from mFooterLen and mFooterHeight before the list refreshes.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} 
		else {
			// On the first call this wraps the list adapter, sets a linear layout manager,
			// restores the saved position and attaches the footer.
			mAdapter = new WrapperAdapter(new StudentTimeTableAdapter(this, mRecycler_View,mTimeTableInfos));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(this);

			if (mCurrentIdex != -1) {
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.setFooterView(mRecycler_View, mFooter_View);
		}
	}
	
	@Override
	public void onLoadMore() {

		//滑到底部且底部布局可见时加载更多
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getDatas(false);
		}
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();

		// mCurrentIdex changes only when the list uses ExStaggeredGridLayoutManager, taking the
		// smaller of the first two spans' first visible positions.
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {

			ExStaggeredGridLayoutManager exStaggeredGridLayoutManager = (ExStaggeredGridLayoutManager) layoutManager;
			int[] firstVisibleItemPositions = exStaggeredGridLayoutManager
					.findFirstVisibleItemPositions(null);
			mCurrentIdex = Math.min(firstVisibleItemPositions[0],
					firstVisibleItemPositions[1]);
		}

	}

	 @Override
	 public void onClick(View v) {
		  if (Util.isFastDoubleClick()) {
				return;
		  }
		  switch (v.getId()) {
		  case R.id.bottom_view:
				CreateNewLessonActivity.goStart(this);
				break;
		    case R.id.back_view:
				onBackPressed();
				break;
			 case R.id.title_view:
				 // Opening the pop-up goes through mHandler rather than being called directly.
				 mHandler.sendEmptyMessage(mHandlerType_Lesson);
		     break;
		   default:
		    break;
		  }
	 }


	@Override
	public void twoIntFilter(int itype, int selectPosition) {
		// itype 0 is the lesson filter. Choosing the date mode only opens the date dialog and
		// leaves mSelectPosition_Lesson unchanged until oneIntTwoString receives a range. Other
		// choices set the mode and reload.
		switch (itype) {
			case 0: //课程
				if(selectPosition == mDATE_TYPE ){
					Log.d("store.example","StudentTimetablesActivity  选择日期查询");
					mHandler.sendEmptyMessage(mHandlerType_DateDialog);
				}else {
					mSelectPosition_Lesson = selectPosition;
					mHandler.sendEmptyMessage(mHandlerType_GetDatas);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void noValueFilter() {
		// Called when the pop-up closes without a choice; the arrow is turned back down.
		mHandler.sendEmptyMessage(mHandlerType_Close_Lesson);
	}

	/**
	 * The Handler is created during construction on the main thread, so these cases run on the UI
	 * thread after the posting callback returns.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case mHandlerType_Lesson:
					showLessonPop();
					break;
			    case mHandlerType_Close_Lesson:
				    mArrow_Img.setImageResource(R.mipmap.ic_arrow_down_gray);
				    break;
			    case mHandlerType_GetDatas:
				    startGetDatas();
				    break;
			    case mHandlerType_DateDialog:
					showDateDialog();
					break;
			     default:
				    break;
		    }
	    }
   };

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void oneIntTwoString(int middlePosition, String startDate, String endDate) {
		// Applying a range sets date mode, stores both dates and the day count between them at
		// midnight, then reloads from page one.
		mSelectPosition_Lesson = mDATE_TYPE;
		mStartDate = startDate;
		mEndDate = endDate;
		mTwoDayBetween = DateUtil.daysBetween(startDate + mTime, endDate + mTime);
		mHandler.sendEmptyMessage(mHandlerType_GetDatas);
	}
}
