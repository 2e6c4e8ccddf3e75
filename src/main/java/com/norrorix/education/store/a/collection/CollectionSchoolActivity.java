/*
 * Shows the rooms the user follows as a paged list, fetched ten at a time by POST to an HTTP
 * endpoint. loadData builds the request. Its callback shows a full-screen spinner before the first
 * page or a footer spinner for later pages, parses the reply into schoolInfos and calls
 * refreshList. refreshList sets the footer's visibility from lastResultCount and creates the
 * adapter once; onLoadMore fetches the next page only while that footer is visible. isLoading
 * blocks overlapping requests and isLoaded separates the first load from paging; together with the
 * list and scroll index they decide what is saved and restored when the activity is recreated.
 */
package com.norrorix.education.store.a.collection;

import okhttp3.Call;
import okhttp3.Request;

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
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.adapter.homepage.SchoolAdapter;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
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
 * 收藏教室列表展示
 */
public class CollectionSchoolActivity extends BaseActivity implements
    View.OnClickListener,RecyclerScrollListener.ScrollCallback {

  /**
   * Built once at class initialization from the simple class name plus the current millisecond
   * time, so its value depends on when the class was loaded.
   */
  public static final String sessionTag = CollectionSchoolActivity.class.getSimpleName()
      + System.currentTimeMillis();

  /**
   * Starts this screen from any Context, then applies StoreUtils.animateLeftIn on that same
   * context for the entry transition.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, CollectionSchoolActivity.class);
      context.startActivity(intent);
    StoreUtils.animateLeftIn(context);
  }

  /**
   * Set to the live activity in getIntentData and cleared in onDestroy; onError and handleResponse
   * check it for null and isFinishing so they skip UI work once the screen is gone.
   */
  public static CollectionSchoolActivity instance;

  /** 返回控件 */
  private RelativeLayout backView;
  /** 标题控件 */
  private TextView titleText;
  /** 数据列表 */
  private RecyclerView recyclerView;
  /** 加载更多 */
  private View loadMoreView;
  /**
   * Footer child shown while a later page loads; onBefore shows it and onAfter hides it.
   */
  private RelativeLayout loadingView;
  /**
   * Footer text, hidden during a page load and shown again in onAfter.
   */
  private TextView loadMoreText;
  /** 加载中 */
  private RelativeLayout loadView;
  /** 重新加载 */
  private LinearLayout reloadView;

  /**
   * Created in getIntentData and used by initUI to inflate the footer, so getIntentData must run
   * before initUI.
   */
  private LayoutInflater inflater;

  /**
   * Spinner for the full-screen loading view, run only while the first page is fetched.
   */
  private AnimationDrawable loadImgDrawable;
  /**
   * Spinner inside the footer, run while a later page is fetched.
   */
  private AnimationDrawable loadMoreImgDrawable;

  /**
   * Created on the first refreshList call from the schoolInfos list of that moment; later calls
   * only notify it.
   */
  private WrapperAdapter adapter;
  private RecyclerView.LayoutManager layoutManager;

  /** 收藏教室列表 */
  private ArrayList<SchoolInfo> schoolInfos = new ArrayList<>();

  /** 60dp 对应的像素值 */
  private int offsetPx;
  /** 上次返回结果 */
  private int lastResultCount;
  /**
   * True from the start of loadData until the callback's onAfter resets it, so scroll, reload and
   * footer triggers cannot stack requests.
   */
  private boolean isLoading = false;
  /**
   * False until a first page succeeds; it picks page 1 or a later page, the full-screen or the
   * footer spinner, and whether failures show the reload view.
   */
  private boolean isLoaded = false;
  /**
   * First visible position, kept across recreation and applied by refreshList when it builds the
   * layout manager; -1 skips the scroll.
   */
  private int currentIndex;

  @Override
  protected int layoutView() {
    // initUI looks up the back, title, recycler, loading and reload views in this layout.
    return R.layout.activity_normal_recyclerview_with_header;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh start, or a recreation before any page had loaded, requests data. Otherwise the
    // list comes from the saved state in onRestoreInstanceState.
    if (savedInstanceState == null || !savedInstanceState.getBoolean("mIsLoaded", false)) {
      loadData();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones onCreate and onRestoreInstanceState read, spelling of
    // mCurrentIdex included.
    outState.putBoolean("mIsLoaded", isLoaded);
    // The list is stored whole as a Serializable, so each SchoolInfo in it must be serializable.
    outState.putSerializable("mSchoolInfos", schoolInfos);
    outState.putInt("mCurrentIdex",currentIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Only a saved successful load restores anything; otherwise onCreate has already started a
    // fresh request.
    isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
    if (isLoaded) {
      currentIndex = savedInstanceState.getInt("mCurrentIdex",0);
      // The restored list replaces the field before refreshList builds the adapter, so the adapter
      // is created on the restored data.
      schoolInfos = (ArrayList<SchoolInfo>) savedInstanceState
          .getSerializable("mSchoolInfos");
      refreshList();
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
    // Clearing the static reference lets late callbacks see that the screen is gone and stops it
    // holding a destroyed activity.
    instance = null;
  }

  @Override
  public void getIntentData() {
    // Set first, because the inflater, the pixel offset and later requests all use it.
    instance = this;
    inflater = LayoutInflater.from(instance);
    // 60dp in pixels for this display, handed to StoreUtils.setFooterVisibility.
    offsetPx = StoreUtils.dpToPx(instance, 60.0F);
  }

  @Override
  public void initUI() {
    backView = (RelativeLayout) findViewById(R.id.back_view);
    titleText = (TextView) findViewById(R.id.title_text);
    titleText.setText(R.string.jm_school_collection_str);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    // Inflated with no parent; RecyclerViewUtils.setFooterView attaches it in refreshList.
    View view = inflater.inflate(R.layout.layout_load_more, null);
    loadMoreView = view;
    loadMoreText = (TextView) view.findViewById(R.id.loadmore_text);
    loadingView = (RelativeLayout) view.findViewById(R.id.loading_view);
    // Both spinners are cast to AnimationDrawable, so each load_img image must be an animation
    // drawable.
    loadMoreImgDrawable = (AnimationDrawable) ((ImageView) loadMoreView
        .findViewById(R.id.load_img)).getDrawable();

    loadView = (RelativeLayout) findViewById(R.id.load_view);
    // Searched in the activity's own layout, so this is a different view from the footer's
    // load_img, which is not attached yet.
    loadImgDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
        .getDrawable();
    reloadView = (LinearLayout) findViewById(R.id.reload_view);
  }

  @Override
  public void addEventListener() {
    // The listener takes this activity as its ScrollCallback, which routes scroll events to
    // onLoadMore and onScrollStateChanged.
    recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
    reloadView.setOnClickListener(this);
    backView.setOnClickListener(this);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // Drops the call while a request is in flight.
    if (!isLoading) {
      isLoading = true;
      HashMap<String, String> mapParams = StoreUtils.buildBaseParams(instance);
      mapParams.put("c", "room");
      mapParams.put("a", "GetConcernRooms");
      // Page size is fixed at 10, and the page number below is derived from the same 10.
      mapParams.put("pagesize", String.valueOf(10));
      /** 根据逻辑获取pageno */
      if (isLoaded) {
        // Loaded but still empty starts again at page 1.
        if (schoolInfos.size() == 0) {
          mapParams.put("pageno", "1");
        } else {
          // With n items: a multiple of 10 asks for n/10+1, so 20 gives page 3; otherwise n/10+2,
          // so 15 gives 15/10+2 = 3.
          mapParams.put("pageno", String.valueOf((schoolInfos.size() % 10 == 0) ? (schoolInfos.size() / 10 + 1) : (schoolInfos.size() / 10 + 2)));
        }
      } else {
        // Before any success, the first page is requested.
        mapParams.put("pageno", "1");
      }
      // The map holds the base parameters from StoreUtils.buildBaseParams plus the room action and
      // the paging fields.
      HttpClient.post()
          .url("http://server.example:8081/indexapp.php")
          .params(mapParams)
          .build()
          .execute(
              new HttpCallback() {

                @Override
                public void onResponse(Object response) {
                  // The response is cast to String, so the callback must deliver the body as text.
                  handleResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {
                  // Before the first page, the full-screen loader replaces any reload view;
                  // afterwards only the footer switches to its spinner.
                  if (!isLoaded) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    // Starting only when stopped keeps repeated calls from restarting the
                    // animation.
                    if (!loadImgDrawable.isRunning()) {
                      loadImgDrawable.start();
                    }
                  } else {
                    loadMoreText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (!loadMoreImgDrawable.isRunning()) {
                      loadMoreImgDrawable.start();
                    }
                  }
                }

                @Override
                public void onAfter() {
                  // Resets every loading indicator, whichever was shown, and lets loadData run
                  // again.
                  isLoading = false;
                  loadView.setVisibility(View.GONE);
                  loadMoreText.setVisibility(View.VISIBLE);
                  loadingView.setVisibility(View.GONE);
                  if (loadImgDrawable.isRunning()) {
                    loadImgDrawable.stop();
                  }
                  if (loadMoreImgDrawable.isRunning()) {
                    loadMoreImgDrawable.stop();
                  }
                }

                @Override
                public void onError(Call call, Exception e) {
                  // Skips UI work once the screen is destroyed or finishing.
                  if (instance != null && !instance.isFinishing()) {
                    // The reload view appears only before the first success; with data already
                    // shown, a failed page just shows the error text.
                    if (!isLoaded) {
                      reloadView.setVisibility(View.VISIBLE);
                    }
                    StoreUtils.showToast(instance, e.toString());
                  }
                }

                public void handleResponse(String response) {
                  try {
                    if (instance != null && !instance.isFinishing()) {
                      JSONObject jObj = new JSONObject(response);
                      // Data is used only when success is true and code is 200; a missing key
                      // throws JSONException, which goes to the catch.
                      if (jObj.getBoolean("success")
                          && jObj.getInt("code") == 200) {
                        JSONArray jArray = jObj.getJSONArray("list");
                        String imgPrefix = jObj.getString("imgprefix");
                        // parseSchools receives schoolInfos and the image prefix and returns a
                        // count, which drives the footer's visibility.
                        lastResultCount = JsonParser.getInstance()
                            .parseSchools(instance, jArray, schoolInfos, imgPrefix);
                        if (!isLoaded) {
                          // A negative count on the first load shows the reload view and returns
                          // before refreshList, so no adapter exists yet.
                          if (lastResultCount < 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            return;
                          } else {
                            // From here on, requests page forward instead of retrying the first
                            // load.
                            isLoaded = true;
                          }
                        }
                        // For later pages this runs even with a negative count, so the footer
                        // reflects it.
                        refreshList();
                      } else {
                        if (!isLoaded) {
                          reloadView.setVisibility(View.VISIBLE);
                        }
                        // -1 marks a failed reply for setFooterVisibility.
                        lastResultCount = -1;
                        refreshList();
                      }
                    }
                  } catch (JSONException e) {
                    // Parse errors take the same route as an unsuccessful reply, plus a toast with
                    // the exception text.
                    if (!isLoaded) {
                      reloadView.setVisibility(View.VISIBLE);
                    }
                    lastResultCount = -1;
                    refreshList();
                    StoreUtils.showToast(CollectionSchoolActivity.this, e.toString());
                  }
                }

              });
    }
  }

  private void refreshList() {
    // Visibility comes from the last result count and the 60dp offset; onLoadMore reads it to
    // decide whether to fetch more.
    StoreUtils.setFooterVisibility(loadMoreView, lastResultCount, offsetPx);
    // Built once; later calls only report changed data.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    } else {
      // WrapperAdapter wraps SchoolAdapter, and RecyclerViewUtils.setFooterView then attaches the
      // footer to the RecyclerView.
      adapter = new WrapperAdapter(new SchoolAdapter(this, schoolInfos));
      recyclerView.setAdapter(adapter);
      layoutManager = new LinearLayoutManager(this);
      // Scrolls to the saved position before the manager is attached; -1 means none.
      if (currentIndex != -1) {
        layoutManager.scrollToPosition(currentIndex);
      }
      recyclerView.setLayoutManager(layoutManager);
      RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
    }
  }

  @Override
  public void onLoadMore() {
    // The footer's visibility, set in refreshList, gates paging.
    if (loadMoreView.getVisibility() == View.VISIBLE) {
      loadData();
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // Only a staggered grid manager updates currentIndex. The smaller of the first visible
    // positions of the first two spans is kept, so the manager needs at least two spans.
    if (layoutManager instanceof ExStaggeredGridLayoutManager) {
      int[] firstPositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
      currentIndex = Math.min(firstPositions[0], firstPositions[1]);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks that StoreUtils.isFastDoubleClick reports as too quick are ignored.
    if (!StoreUtils.isFastDoubleClick()) {
      switch (v.getId()) {
      case R.id.back_view:
        onBackPressed();
        break;
      case R.id.reload_view:
        // Reload repeats the first-page request, because isLoaded is still false whenever the
        // reload view is shown.
        loadData();
        break;
      case R.id.bottom_view:
        CreateNewLessonActivity.goStart(CollectionSchoolActivity.this);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Finishes through StoreUtils with a right-side exit transition instead of the default one.
    StoreUtils.finishWithRightTransition(this);
  }
}
