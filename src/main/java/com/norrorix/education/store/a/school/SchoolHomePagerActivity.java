/*
 * Shows one school's home page: its header details, a follow button, three tabs that filter its
 * lessons, and a paged lesson list fetched by HTTP POST. The activity is entered through start,
 * which passes the SchoolInfo as an extra that getIntentData reads back. Tab switches, reloads and
 * follow-state redraws all go as messages through one Handler. Code 2 recolours the tabs and then
 * posts 1, and 1 or -999 clears the shared lessons list and loads page one. loadLessons fills the
 * list through the parser and refreshList redraws it, while the footer's visibility decides
 * whether scrolling to the end fetches the next page.
 */
package com.norrorix.education.store.a.school;

import com.nostra13.universalimageloader.core.ImageLoader;
import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.user.UserSearchActivity;
import com.norrorix.education.store.adapter.homepage.LessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.thread.social.AddRoomConcernRequest;
import com.norrorix.education.store.thread.social.DeleteRoomConcernRequest;
import com.norrorix.education.store.thread.shareurl.RoomShareUrlThread;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.view.popup.SharePopup;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHomePagerActivity extends BaseActivity implements View.OnClickListener,ActionResultListener,AccountSaveListener,CodeListener,RecyclerScrollListener.ScrollCallback {

    /**
     * Opens this screen for one school; the extra key "mSchoolInfo" must match the key
     * getIntentData reads, and the slide-in transition is applied right after the launch.
     */
    public static void start(Context context,SchoolInfo mSchoolInfo){
        Intent intent=new Intent(context, SchoolHomePagerActivity.class);
        intent.putExtra("mSchoolInfo",mSchoolInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    private RelativeLayout rootView;
    private RelativeLayout backView,searchView,operateView;
    private View underlineView;
    private TextView allText,auditionText,choiceText;
    private ImageView headImage,coverImage;
    private TextView nameText,fansCountText,teacherOnlineText;
    private TextView collectionText;
    private RecyclerView recyclerView;
    private WrapperAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View loadMoreView;
    private RelativeLayout loadingView,loadView;
    private TextView loadMoreText;
    private LinearLayout reloadView;
    private LayoutInflater inflater;
    private SharePopup sharePopup;

    private AnimationDrawable loadAnimation;
    private AnimationDrawable loadMoreAnimation;

    private Point size=new Point(0,0);
    private int tabWidth,loadMoreHeight,underlineOffset;

    private TranslateAnimation underlineAnimation;

    /**
     * Replaced by the intent extra in getIntentData; its fields feed the header, the follow button
     * and the request's rid parameter.
     */
    private SchoolInfo schoolInfo=new SchoolInfo();
    /**
     * One list shared with the LessonAdapter made in refreshList; the handler clears it on reload
     * and the parser fills it, so its size also sets the next page number.
     */
    private ArrayList<LessonInfo> lessons=new ArrayList<>();

    private Activity context;

    /**
     * Value the parser returned for the last page; refreshList hands it to
     * StoreUtils.setFooterVisibility, and the footer's visibility then decides whether onLoadMore
     * fetches again.
     */
    private int loadedCount;
    private int mainType,subType,thirdType,level;
    /**
     * Position the list scrolls to when its layout manager is first created; it starts at 0 and,
     * in this class, changes only in onScrollStateChanged.
     */
    private int scrollOffset;
    private int demoClass=-1; //-1全部，0选修，1试听

    /**
     * concernChangeCount counts updateConcernState calls since initUI reset it to zero; only calls
     * after the first one adjust the fan count.
     */
    private int currentTab=0,concernChangeCount=0;

    /**
     * The tab values double as the multiplier of tabWidth for the underline shift in
     * updateTabColors.
     */
    private final int TAB_ALL=0,TAB_AUDITION=1,TAB_CHOICE=2;

    @Override
    protected int layoutView() {
        return R.layout.activity_school_homepager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every start, fresh or recreated, selects the initial tab and loads. The message is handled on the main
        // looper after onCreate returns, so the views it touches already exist by then.
        Message message=new Message();
        message.what=2;
        message.arg1=currentTab;
        handler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void getIntentData() {
        context=this;
        loadMoreHeight= StoreUtils.dpToPx(context,60);
        inflater=LayoutInflater.from(context);
        schoolInfo= (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        size.set(StoreUtils.dpToPx(this,60),StoreUtils.dpToPx(this,30));
        tabWidth=StoreUtils.dpToPx(this,60);
        underlineOffset=StoreUtils.dpToPx(context,2);
    }

    @Override
    public void initUI() {
        rootView= (RelativeLayout) findViewById(R.id.view);
        backView= (RelativeLayout) findViewById(R.id.back_view);
        searchView= (RelativeLayout) findViewById(R.id.search_view);
        operateView= (RelativeLayout) findViewById(R.id.operate_view);
        operateView.setVisibility(View.GONE);

        underlineView=findViewById(R.id.underline_view);
        allText=(TextView)findViewById(R.id.all_text);
        auditionText=(TextView)findViewById(R.id.audition_text);
        choiceText=(TextView)findViewById(R.id.choice_text);
        collectionText=(TextView)findViewById(R.id.collection_text);

        headImage=(ImageView)findViewById(R.id.head_img);
        coverImage=(ImageView)findViewById(R.id.cover_img);
        nameText=(TextView)findViewById(R.id.name_text);
        fansCountText=(TextView)findViewById(R.id.fanscount_text);
        teacherOnlineText=(TextView)findViewById(R.id.teacheronline_text);

        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);

        //加载更多
        loadMoreView= inflater.inflate(R.layout.layout_load_more,null);
        loadMoreText= (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView= (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        ImageView loadMoreImage= (ImageView) loadMoreView.findViewById(R.id.load_img);
        loadMoreAnimation = (AnimationDrawable) loadMoreImage.getDrawable();

        //加载页
        loadView= (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImage= (ImageView) findViewById(R.id.load_img);
        loadAnimation = (AnimationDrawable) loadImage.getDrawable();

        reloadView= (LinearLayout) findViewById(R.id.reload_view);

        ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath,headImage);
        ImageLoader.getInstance().displayImage(schoolInfo.mSchoolCoverPath,coverImage);

        nameText.setText(schoolInfo.mSchoolName);
        teacherOnlineText.setText(schoolInfo.mTeacherCount+"");

        // Resetting the counter makes the first redraw show the school's stored fan count
        // unchanged; only later follow changes add or remove one.
        concernChangeCount=0;
        handler.sendEmptyMessage(0);
        updateUnderline();
    }

    /**
     * This toggles the stored fan count with the follow state. The adjusted value is shown only
     * from the second call on, floored at 1 while followed and at 0 while not. Example: 5 fans and
     * followed gives a display of 5 on the first call and the stored value stays 5.
     */
    private void updateConcernState() {
        fansCountText.setText(schoolInfo.mFansCount+"");
        if (schoolInfo.mIsConcern==1){
            collectionText.setText(R.string.jm_collectioned_str);
            if (concernChangeCount>0){
                schoolInfo.mFansCount++;
                fansCountText.setText(schoolInfo.mFansCount>=1?schoolInfo.mFansCount+"":1+"");
            }
            collectionText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ccc_btn);
        } else {
            collectionText.setText(R.string.jm_collection_shcool_str);
            if (concernChangeCount>0){
                schoolInfo.mFansCount--;
                fansCountText.setText(schoolInfo.mFansCount<0?0+"":schoolInfo.mFansCount+"");
            }
            collectionText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ffcc00_yellow_btn);
        }
        concernChangeCount++;
    }

    /**
     * Sizes the underline to 30dp and centres it under the first tab, shifted right by
     * underlineOffset; with 60dp tabs that is a left margin of 15dp plus 2dp, so 17dp. Later tab
     * moves are translations from this spot.
     */
    private void updateUnderline() {
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
        layoutParams.width= StoreUtils.dpToPx(this,30);
        layoutParams.leftMargin=(tabWidth-layoutParams.width)/2+underlineOffset;
        underlineView.setLayoutParams(layoutParams);
    }

    @Override
    public void addEventListener() {
        allText.setOnClickListener(this);
        operateView.setOnClickListener(this);
        auditionText.setOnClickListener(this);
        choiceText.setOnClickListener(this);
        collectionText.setOnClickListener(this);
        searchView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs
     * messages on that thread's looper, the main one; UI changes from clicks and network callbacks
     * funnel through it.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: //关注变化，调整数据
                    updateConcernState();
                    break;
                // Tab change: recolour first, then queue 1 so the list reload follows as its own
                // message.
                case 2: //切换TAB
                    updateTabColors(msg.arg1);
                    handler.sendEmptyMessage(1);
                    break;
                case -999:      //手动加载
                case 1:         //再次加载数据
                    // Resetting the count and the list before loading makes loadLessons compute
                    // page 1, and notifying the adapter at once clears the old rows while the
                    // request is pending.
                    loadedCount=0;
                    lessons.clear();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    loadLessons(true);
                    break;
            }
        }
    };

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The footer is shown or hidden from loadedCount before the redraw, and that visibility
        // later gates onLoadMore.
        StoreUtils.setFooterVisibility(loadMoreView,loadedCount,loadMoreHeight);
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        } else {
            adapter=new WrapperAdapter(new LessonAdapter(context,lessons));
            recyclerView.setAdapter(adapter);
            layoutManager=new LinearLayoutManager(context);
            if (scrollOffset!=-1){
                layoutManager.scrollToPosition(scrollOffset);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView,loadMoreView);
        }
    }

    /**
     * 加载课程列表
     */
    private void loadLessons(final boolean isRefresh) {
        HashMap<String,String> map= StoreUtils.buildBaseParams(context);
        map.put("c","Lesson");
        map.put("a","QueryLessonCanOrder");
        map.put("rid",schoolInfo.mSchoolId);
        // Page number from the rows held, at 10 per page: 0 rows gives page 1, 20 gives page 3,
        // and a partial count such as 25 gives 25/10+2, which is page 4.
        map.put("pageno",lessons.size()%10==0?lessons.size()/10+1+"":lessons.size()/10+2+"");
        map.put("pagesize",10+"");
        // Each filter is sent only when it is above zero; demoClass is sent only when a tab other
        // than all has set it to 0 or 1.
        if (level>0){
            map.put("level",level+"");
        }
        if (mainType>0){
            map.put("maintype",mainType+"");
        }
        if (subType>0){
            map.put("subtype",subType+"");
        }
        if (thirdType>0){
            map.put("thirdtype",thirdType+"");
        }
        if (demoClass>-1){
            map.put("democlass",demoClass+"");
        }
        HttpClient.post().url("http://api.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
               handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                // For a refresh the whole-page loader replaces any reload prompt; for a page load
                // the footer's text gives way to its spinner. Each animation starts only if it is
                // not already running.
                if (isRefresh){
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadAnimation.isRunning()){
                        loadAnimation.start();
                    }
                } else {
                    loadMoreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (!loadMoreAnimation.isRunning()){
                        loadMoreAnimation.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Skipped once the activity is finishing; only a failed refresh shows the reload
                // view, since a failed page load leaves the existing rows in place.
                if (context!=null&&!context.isFinishing()){
                    if (isRefresh){
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(context,e.toString());
                }
            }

            public void handleResponse(String s){
                if (context!=null&&!context.isFinishing()){
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // Both success true and code 200 are required; any other reply changes
                        // nothing, and a missing key or bad JSON throws JSONException, which is
                        // shown as a toast.
                        if (jsonObject.getBoolean("success")&&jsonObject.getInt("code")==200){
                            String imgPrefix=jsonObject.getString("imgprefix");
                            JSONArray jsonArray=jsonObject.getJSONArray("list");
                            // The parser receives the shared list and the image prefix; its return
                            // value becomes loadedCount, which drives footer visibility in
                            // refreshList.
                            loadedCount= JsonParser.getInstance().parseLessons(context,jsonArray,lessons,imgPrefix,0);
                            refreshList();
                        }
                    } catch (JSONException e) {
                        StoreUtils.showToast(context,e.toString());
                    }
                }

            }

            @Override
            public void onAfter() {
                loadView.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (loadAnimation.isRunning()){
                    loadAnimation.stop();
                }
                if (loadMoreAnimation.isRunning()){
                    loadMoreAnimation.stop();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All clicks are dropped while StoreUtils.isFastDoubleClick reports a rapid repeat.
        if (!StoreUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.reload_view:
                    // Same path as a reload: -999 clears the list and requests page 1.
                    handler.sendEmptyMessage(-999);
                    break;
                case R.id.all_text: //全部
                    selectTab(TAB_ALL);
                    break;
                case R.id.audition_text: //试听
                    selectTab(TAB_AUDITION);
                    break;
                case R.id.choice_text: //选修
                    selectTab(TAB_CHOICE);
                    break;
                case R.id.collection_text://收藏
                    // The request follows the current state. The result comes back through
                    // onStateChanged, which redraws the button and the count.
                    if (schoolInfo.mIsConcern==1){
                        new DeleteRoomConcernRequest(context,this,schoolInfo.mSchoolId).deleteRoomConcern();
                    } else {
                        new AddRoomConcernRequest(context,this,schoolInfo.mSchoolId).addRoomConcern();
                    }
                    break;
                case R.id.search_view:
                    UserSearchActivity.start(context);
                    break;
                case R.id.operate_view:
                    // Share button; the request reports back through showSharePopup, and
                    // operateView is set to GONE in initUI.
                    new RoomShareUrlThread(context,this,schoolInfo.mSchoolId).request();
                    break;
            }
        }
    }

    /**
     * Maps the tab to the demoClass filter before posting, so the reload queued by message 2
     * already uses it: all gives -1, audition gives 1 and any other value gives 0. The parameter
     * shadows the field, which updateTabColors sets instead.
     */
    private void selectTab(int currentTab){
        Message message=new Message();
        message.what=2;
        message.arg1=currentTab;
        if (currentTab==TAB_ALL){
            demoClass=-1;
        } else if (currentTab==TAB_AUDITION){
            demoClass=1;
        }else {
            demoClass=0;
        }
        handler.sendMessage(message);
    }

    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (loadMoreView.getVisibility()==View.VISIBLE){
            loadLessons(false);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] lastPositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            scrollOffset = Math.min(lastPositions[0], lastPositions[1]);
        }
    }

    /**
     * Moves the underline with a zero-length TranslateAnimation kept after it ends, so it jumps by
     * tabWidth times type from its laid-out spot: type 2 with 60dp tabs shifts it 120dp. All tab
     * colours are reset and then one is highlighted; any type other than 0 or 1 highlights choice.
     */
    public void updateTabColors(int type) {
        underlineView.clearAnimation();
        underlineAnimation=new TranslateAnimation(0,tabWidth*type,0,0);
        currentTab=type;
        underlineAnimation.setFillAfter(true);
        underlineAnimation.setDuration(0);
        underlineView.startAnimation(underlineAnimation);
        currentTab=type;
        allText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
        auditionText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
        choiceText.setTextColor(ContextCompat.getColor(this,R.color.color_tv_normal));
        if (type==TAB_ALL){
            allText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        } else if (type==TAB_AUDITION){
            auditionText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        } else {
            choiceText.setTextColor(ContextCompat.getColor(this,R.color.color_check_on));
        }
    }


    @Override
    public void showSharePopup(String title, String content, String url, String logopath) {
        sharePopup=new SharePopup(context,schoolInfo.mSchoolName,content,url,schoolInfo.mSchoolHeadPath);
        sharePopup.showAtLocation(rootView,Gravity.BOTTOM,0,0);
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void onStateChanged(int isConcern) {
        schoolInfo.mIsConcern=isConcern;
        handler.sendEmptyMessage(0);
    }
}
