/*
 * Shows the school's manager list and lets the user invite new managers. loadManagers sends one
 * request for the first page of up to 100 managers. parseResponse then refills the shared managers
 * list from the JSON reply, and refreshList either builds the RecyclerView adapter over that list
 * or tells the existing adapter to redraw. The network callbacks check a static instance
 * reference, set in getIntentData and cleared in onDestroy, before touching the screen. The footer
 * opens an invite dialog whose buttons either open teacher selection or share an invite link
 * through WxShareHelper.
 */
package com.norrorix.education.store.a.school;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ManagerInfo;
import com.norrorix.education.store.adapter.list.ManagerAdapter;
import com.norrorix.education.store.dialog3.InviteTypeDialog;
import com.norrorix.education.store.thread.share.WxShareHelper;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理員名單列表
 */
public class ManagersActivity extends BaseActivity implements View.OnClickListener, FilterListener, RecyclerScrollListener.ScrollCallback {

    /**
     * Null while no instance of this screen is alive; the HTTP callbacks return early when it is
     * null or finishing.
     */
    public static ManagersActivity instance;
    /**
     * Appends the class-load time in milliseconds, so the tag differs between process runs.
     */
    public static final String TAG = ManagersActivity.class.getSimpleName() + System.currentTimeMillis();

    private LayoutInflater inflater;
    private WrapperAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View footerView;
    private LinearLayout footersLayout;
    private InviteTypeDialog inviteDialog;

    /**
     * Passed to ManagerAdapter when refreshList builds the adapter.
     */
    private final int headerType=0;
    private final int itemType=1;

    private TextView titleText;
    private RelativeLayout backView;
    private TextView managersCountText;

    //管理员
    private ArrayList<ManagerInfo> managers=new ArrayList<>();
    /**
     * True from the start of a request until onAfter, so a loadManagers call made while a request
     * is in flight is ignored.
     */
    private boolean loading=false;
    /**
     * Becomes true after the first reply that parses with a non-negative result, stays true
     * afterwards, and is written into the saved state.
     */
    private boolean loaded=false;
    /**
     * Holds the result of JsonParser.parseManagers, or -1 when the server reports failure or the
     * reply is not valid JSON.
     */
    private int loadedResult;
    /**
     * Defaults to 0; refreshList scrolls to it unless it is -1.
     */
    private int currentIndex;//RecyclerView当前第一个可见的itemindex

    /**
     * Starts this screen from any context, then plays the left-in transition on that same context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ManagersActivity.class);
        context.startActivity(starter);
        StoreUtils.animateLeftIn(context);
    }

    public static ManagersActivity getInstance() {
        return instance;
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_managers;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start fetches the list. A recreated activity gets it back from the bundle in
        // onRestoreInstanceState instead of fetching again, unless no load had succeeded yet.
        if(savedInstanceState==null){
            loadManagers();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read in onRestoreInstanceState exactly, and
        // ManagerInfo must be serializable for the list to fit in the bundle.
        outState.putBoolean("mIsLoaded",loaded);
        outState.putSerializable("mManagers",managers);
        outState.putInt("mCurrentIdex",currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If no load had succeeded before recreation, the saved list is ignored and a fresh
        // request is sent.
        loaded=savedInstanceState.getBoolean("mIsLoaded",false);
        if(loaded){
            currentIndex=savedInstanceState.getInt("mCurrentIdex",0);
            // The restored list replaces the field before refreshList runs, so the new adapter is
            // built over it.
            managers= (ArrayList<ManagerInfo>) savedInstanceState.getSerializable("mManagers");
            refreshList();
        }else {
            loadManagers();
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
        // Clearing the static reference makes a late network callback stop before it touches this
        // finished activity.
        instance=null;
        StoreUtils.hideSoftInput(this);
    }

    @Override
    public void getIntentData() {
        // loadManagers and shareInvite read instance for their request parameters, so it has to be
        // set before either runs.
        instance=this;
        inflater=LayoutInflater.from(this);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        managersCountText= (TextView) findViewById(R.id.managerscount_text);

        titleText.setText(R.string.jm_manager_str);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Inflated without a parent and attached later by refreshList through
        // RecyclerViewUtils.setFooterView; its footers_view child acts as the invite button.
        footerView = inflater.inflate(R.layout.footer_item_managers, null);
        footersLayout = (LinearLayout) footerView.findViewById(R.id.footers_view);
    }

    @Override
    public void addEventListener() {
        // This activity is the scroll callback and receives onLoadMore and onScrollStateChanged.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));

        backView.setOnClickListener(this);
        footersLayout.setOnClickListener(this);
    }

    /**
     * 加载管理员列表
     */
    public void loadManagers(){
        if(!loading){
            loading=true;
            // Adds the controller, action and school id to the base parameters. It always asks for
            // page 1 with size 100, so a repeated call reloads the same first page rather than
            // appending.
            HashMap<String, String> params = StoreUtils.buildBaseParams(instance);
            params.put("c","Room");
            params.put("a","QueryRoomManagerList");
            params.put("rid",StoreUtils.getSchoolId(instance));
            params.put("pagesize", String.valueOf(100));
            params.put("pageno", "1");

            HttpClient.get().url("http://api.school.example:8081/indexapp.php").params(params).build().execute(new HttpCallback(){

                @Override
                public void onResponse(Object response) {
                    parseResponse((String)response);
                }

                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                    // Resets the guard after success or failure alike, so later calls can send
                    // again.
                    loading=false;
                }

                @Override
                public void onError(Call call, Exception e) {
                    if(instance==null||instance.isFinishing()){
                        return;
                    }
                    if(!loaded){

                    }
                    StoreUtils.showToast(instance,e.toString());
                }

                public void parseResponse(String response) {
                    try {
                        if(instance==null||instance.isFinishing()){
                            return;
                        }
                        JSONObject object=new JSONObject(response);
                        boolean success=object.getBoolean("success");

                        // Needs both success true and code 200; any other combination takes the
                        // branch that shows the server's msg.
                        if(success&&object.getInt("code")==200){
                            JSONArray array=object.getJSONArray("list");
                            String imgPrefix=object.getString("imgprefix");
                            // The adapter holds this same list object, so the parser fills it in
                            // place and notifyDataSetChanged then shows the new contents.
                            managers.clear();
                            loadedResult= JsonParser.getInstance().parseManagers(instance,array,managers,imgPrefix);

                            if(!loaded){
                                // On a first load with a negative result, loaded stays false and
                                // only an existing adapter is redrawn. No adapter is created yet,
                                // and the next reply is still treated as a first load.
                                if(loadedResult<0){
                                    if(adapter!=null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                loaded=true;
                            }

                            refreshList();
                        }else {
                            if(!loaded){
                            }
                            // The list is not cleared on this path, so refreshList keeps showing
                            // whatever it already held.
                            loadedResult=-1;
                            refreshList();
                            StoreUtils.showToast(instance,object.getString("msg"));
                        }

                    } catch (JSONException e) {
                        if(!loaded){
                        }
                        loadedResult=-1;
                        refreshList();
                        StoreUtils.showToast(ManagersActivity.this,e.toString());
                    }
                }
            });
        }
    }

    /**
     * The first call builds the adapter, layout manager and footer. Later calls only notify the
     * adapter, because it wraps the managers list by reference. The count label is written only
     * when the adapter is built.
     */
    private void refreshList(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }else {
            managersCountText.setText("管理员共"+managers.size()+"人");
            adapter=new WrapperAdapter(new ManagerAdapter(this,(this),headerType,recyclerView,managers));
            recyclerView.setAdapter(adapter);

            layoutManager=new LinearLayoutManager(this);
            // scrollToPosition runs before the manager is attached, so the first layout starts at
            // the saved index; for example, a restored index of 12 opens with row 12 at the top.
            if(currentIndex!=-1){
                layoutManager.scrollToPosition(currentIndex);
            }
            recyclerView.setLayoutManager(layoutManager);

            RecyclerViewUtils.setFooterView(recyclerView,footerView);
        }
    }

    @Override
    public void onLoadMore() {
        // Reloads only while the footer is visible.
        if (footerView.getVisibility() == View.VISIBLE) {
            loadManagers();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        // Only a staggered grid manager updates currentIndex; with any other manager the index
        // keeps its previous value.
        if (manager instanceof ExStaggeredGridLayoutManager) {
            //交错列表
            ExStaggeredGridLayoutManager manager2=(ExStaggeredGridLayoutManager)manager;
            int[]indexs=manager2.findFirstVisibleItemPositions(null);
            // Takes the smaller first visible position of the first two spans; for example, [7, 6]
            // gives 6. The manager must have at least two spans for indexs[1] to exist.
            currentIndex=Math.min(indexs[0],indexs[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops a click that follows another too quickly, so the dialog or the next screen does
        // not open twice.
        if(StoreUtils.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.footers_view:
                // Each footer click makes a new dialog with this activity as its listener, and
                // inviteDialog keeps only the latest one.
                inviteDialog=new InviteTypeDialog(this,this);
                inviteDialog.show();
                break;
            case R.id.teacher_btn:
                ChooseTeachseForManagerActivity.start(instance);
                // inviteDialog is null if the footer was never clicked, hence the check.
                if(inviteDialog!=null){
                    inviteDialog.dismiss();
                }
                break;
            case R.id.wechat_btn:
                shareInvite();
                if(inviteDialog!=null){
                    inviteDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void twoIntFilter(int tag, int value) {
        switch (tag){

        }
    }

    /**
     * 分享邀请管理员
     */
    private void shareInvite() {
        // The link carries the logged-in user name as ownerid and the school id as rid, both
        // inserted as they are.
        String shareUrl="http://api.school.example:8081/indexapp.php?a=SendInviteRoomManager&ownerid="
                +StoreUtils.getLoginUserName(instance)+"&c=Room&rid="+StoreUtils.getSchoolId(instance);
        WxShareHelper.getInstance().shareWebpage(instance,
                null,
                "邀请管理员","快来加入我们的管理员行列吧！",shareUrl,0);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling and finishes with the right-side transition that
        // pairs with start's left-in animation.
        StoreUtils.finishWithRightTransition(this);
    }
}
