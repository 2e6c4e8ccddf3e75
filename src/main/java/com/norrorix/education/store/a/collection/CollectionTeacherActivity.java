/*
 * Shows the teachers the user follows as a list that grows ten entries per request to the same
 * HTTP endpoint. loadData posts the request and, in its callback, toggles the full-screen or
 * footer spinner, parses the list into teacherInfos and hands off to refreshList. refreshList
 * derives the footer's visibility from lastResultCount and builds the adapter only once;
 * onLoadMore pages only while the footer shows. On recreation, onCreate loads only on a fresh
 * start, and onRestoreInstanceState either rebuilds from the saved list or calls loadData itself
 * when no page had loaded. The bottom view starts an invite request, and oneStringFilter shares a
 * web page for a given URL.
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
import com.norrorix.education.store.adapter.teacher.TeacherRecyclerAdapter;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.thread.share.InviteTeacherThread;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterCallback;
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
 * 收藏教室老师列表展示
 */
public class CollectionTeacherActivity extends BaseActivity implements
    View.OnClickListener,FilterCallback,RecyclerScrollListener.ScrollCallback {

  /**
   * Computed at class initialization from the simple class name and the millisecond clock, so its
   * value varies with when the class was loaded.
   */
  public static final String sessionTag = CollectionTeacherActivity.class.getSimpleName()
      + System.currentTimeMillis();

  /**
   * Opens this screen from the given Context, then runs StoreUtils.animateLeftIn on that context.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, CollectionTeacherActivity.class);
    context.startActivity(intent);
    StoreUtils.animateLeftIn(context);
  }

  /**
   * Holds the live activity from getIntentData until onDestroy; the callbacks test it for null and
   * isFinishing before touching views.
   */
  public static CollectionTeacherActivity instance;

  /** 返回控件 */
  private RelativeLayout backView;
  /** 标题控件 */
  private TextView titleText;
  /** 数据列表 */
  private RecyclerView recyclerView;
  /** 加载更多 */
  private View loadMoreView;
  /**
   * Footer spinner container, made visible by onBefore during later page loads and hidden by
   * onAfter.
   */
  private RelativeLayout loadingView;
  /**
   * Footer label, hidden while a page loads and shown again by onAfter.
   */
  private TextView loadMoreText;
  /** 加载中 */
  private RelativeLayout loadView;
  /** 重新加载 */
  private LinearLayout reloadView;

  /**
   * Made in getIntentData and needed by initUI for the footer, so getIntentData has to run first.
   */
  private LayoutInflater inflater;

  /**
   * Full-screen spinner, used only before the first page arrives.
   */
  private AnimationDrawable loadImgDrawable;
  /**
   * Footer spinner, used for pages after the first.
   */
  private AnimationDrawable loadMoreImgDrawable;

  /**
   * Null until the first refreshList call, which builds it around teacherInfos as it stands then;
   * afterwards it is only notified.
   */
  private WrapperAdapter adapter;
  private RecyclerView.LayoutManager layoutManager;

  /** 收藏教室老师列表 */
  private ArrayList<TeacherInfo> teacherInfos = new ArrayList<>();

  /** 60dp 对应的像素值 */
  private int offsetPx;
  /** 上次返回结果 */
  private int lastResultCount;
  /**
   * Guards loadData against a second request until onAfter clears it.
   */
  private boolean isLoading = false;
  /**
   * Stays false until a first page parses with a non-negative count; it then switches paging,
   * spinner choice and reload handling.
   */
  private boolean isLoaded = false;
  /**
   * Scroll position kept across recreation; refreshList scrolls there when building the layout
   * manager unless it is -1.
   */
  private int currentIndex;

  @Override
  protected int layoutView() {
    // initUI expects this layout to hold the back, title, recycler, load and reload views.
    return R.layout.activity_normal_recyclerview_with_header;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a fresh start fetches data here. A recreated screen rebuilds from the saved list, or
    // fetches again, in onRestoreInstanceState.
    if (savedInstanceState == null) {
      loadData();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back under the same keys in onRestoreInstanceState; mCurrentIdex must match exactly.
    outState.putBoolean("mIsLoaded", isLoaded);
    // Saved as a Serializable list, which needs every TeacherInfo to be serializable.
    outState.putSerializable("mTeachers", teacherInfos);
    outState.putInt("mCurrentIdex",currentIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Both branches of this check are needed, because onCreate skips loading whenever saved state
    // exists.
    isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
    if (isLoaded) {
      currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
      // The saved list replaces the field before refreshList, so the adapter it creates shows the
      // restored teachers.
      teacherInfos = (ArrayList<TeacherInfo>) savedInstanceState
          .getSerializable("mTeachers");
      refreshList();
    } else {
      // Nothing had loaded before recreation, so the first page is requested here.
      loadData();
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
    // Drops the static reference so pending callbacks find null and skip view updates.
    instance = null;
  }

  @Override
  public void getIntentData() {
    // Assigned before the inflater and offset below, which both use it.
    instance = this;
    inflater = LayoutInflater.from(instance);
    // Pixel value of 60dp, passed on to StoreUtils.setFooterVisibility.
    offsetPx = StoreUtils.dpToPx(instance, 60.0F);
  }

  @Override
  public void initUI() {
    backView = (RelativeLayout) findViewById(R.id.back_view);
    titleText = (TextView) findViewById(R.id.title_text);
    titleText.setText(R.string.jm_teacher_of_attention_str);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    // The footer has no parent here; refreshList attaches it through
    // RecyclerViewUtils.setFooterView.
    View view = inflater.inflate(R.layout.layout_load_more, null);
    loadMoreView = view;
    loadMoreText = (TextView) view.findViewById(R.id.loadmore_text);
    loadingView = (RelativeLayout) view.findViewById(R.id.loading_view);
    // The cast requires the footer's load_img drawable to be an AnimationDrawable.
    loadMoreImgDrawable = (AnimationDrawable) ((ImageView) loadMoreView
        .findViewById(R.id.load_img)).getDrawable();

    loadView = (RelativeLayout) findViewById(R.id.load_view);
    // This lookup hits the activity layout's load_img, not the footer's, since the footer is not
    // attached.
    loadImgDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
        .getDrawable();
    reloadView = (LinearLayout) findViewById(R.id.reload_view);
  }

  @Override
  public void addEventListener() {
    // The RecyclerScrollListener calls back into onLoadMore and onScrollStateChanged on this
    // activity.
    recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
    reloadView.setOnClickListener(this);
    backView.setOnClickListener(this);
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // A request already in flight makes this call a no-op.
    if (!isLoading) {
      isLoading = true;
      HashMap<String, String> mapParams = StoreUtils.buildBaseParams(instance);
      mapParams.put("c", "user");
      mapParams.put("a", "QueryConcerns");
      // The fixed 10 here is also the divisor used for the page number below.
      mapParams.put("pagesize", String.valueOf(10));
      /** 根据逻辑获取pageno */
      if (isLoaded) {
        // An empty list after loading asks for page 1 again.
        if (teacherInfos.size() == 0) {
          mapParams.put("pageno", "1");
        } else {
          // For n teachers: n divisible by 10 gives n/10+1, so 10 gives page 2; otherwise n/10+2,
          // so 7 gives 0+2 = 2.
          mapParams.put("pageno", String.valueOf((teacherInfos.size() % 10 == 0) ? (teacherInfos.size() / 10 + 1) : (teacherInfos.size() / 10 + 2)));
        }
      } else {
        // The first request always asks for page 1.
        mapParams.put("pageno", "1");
      }
      // Parameters are StoreUtils.buildBaseParams plus the user query action and the paging
      // fields.
      HttpClient.post()
          .url("http://server.example:8081/indexapp.php")
          .params(mapParams)
          .build()
          .execute(
              new HttpCallback() {

                @Override
                public void onResponse(Object response) {
                  // Casting to String assumes the callback passes the body text.
                  handleResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {
                  // First load uses the full-screen loader and hides reload; paging uses the
                  // footer spinner instead.
                  if (!isLoaded) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    // Checked first, so an already running animation is not restarted.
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
                  // Clears the busy flag and hides both loaders, whichever one was shown.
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
                  // Skips view changes for a destroyed or finishing screen.
                  if (instance != null && !instance.isFinishing()) {
                    // Before any data, the reload view offers a retry; otherwise the list stays
                    // and only a toast appears.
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
                      // Both success and code 200 are required; a missing field throws
                      // JSONException into the catch.
                      if (jObj.getBoolean("success")
                          && jObj.getInt("code") == 200) {
                        JSONArray jArray = jObj.getJSONArray("list");
                        String imgPrefix = jObj.getString("imgprefix");
                        // parseTeachers gets teacherInfos, the image prefix and 0, and returns a
                        // count that later drives footer visibility.
                        lastResultCount = JsonParser.getInstance()
                            .parseTeachers(instance, jArray, teacherInfos, imgPrefix, 0);
                        if (!isLoaded) {
                          // On the first load, a negative count shows reload and returns, so no
                          // adapter is built.
                          if (lastResultCount < 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            return;
                          } else {
                            // Marks the screen as loaded, so later requests page forward.
                            isLoaded = true;
                          }
                        }

                        // Runs for later pages even with a negative count, so the footer can
                        // react.
                        refreshList();
                      } else {
                        if (!isLoaded) {
                          reloadView.setVisibility(View.VISIBLE);
                        }
                        // -1 tells setFooterVisibility that the reply failed.
                        lastResultCount = -1;
                        refreshList();
                      }
                    }
                  } catch (JSONException e) {
                    // A malformed reply is handled like a failed one and also shows the exception
                    // text.
                    if (!isLoaded) {
                      reloadView.setVisibility(View.VISIBLE);
                    }
                    lastResultCount = -1;
                    refreshList();
                    StoreUtils.showToast(CollectionTeacherActivity.this, e.toString());
                  }
                }

              });
    }
  }

  private void refreshList() {
    // The visibility set here is what onLoadMore checks before fetching more.
    StoreUtils.setFooterVisibility(loadMoreView, lastResultCount, offsetPx);
    // Creates the adapter once; every later call only notifies it.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    } else {
      // TeacherRecyclerAdapter sits inside WrapperAdapter, and the footer is attached afterwards
      // through RecyclerViewUtils.setFooterView.
      adapter = new WrapperAdapter(new TeacherRecyclerAdapter(this, teacherInfos));
      recyclerView.setAdapter(adapter);
      layoutManager = new LinearLayoutManager(this);
      // -1 means no saved position, so no scroll is applied.
      if (currentIndex != -1) {
        layoutManager.scrollToPosition(currentIndex);
      }
      recyclerView.setLayoutManager(layoutManager);
      RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
    }
  }

  @Override
  public void onLoadMore() {
    // Pages only while the footer is visible.
    if (loadMoreView.getVisibility() == View.VISIBLE) {
      loadData();
    }
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    // currentIndex changes only under a staggered grid manager, taking the lower first-visible
    // position of spans 0 and 1, which needs at least two spans.
    if (layoutManager instanceof ExStaggeredGridLayoutManager) {
      int[] firstPositions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
      currentIndex = Math.min(firstPositions[0], firstPositions[1]);
    }
  }

  @Override
  public void onClick(View v) {
    // StoreUtils.isFastDoubleClick filters out rapid repeat taps.
    if (!StoreUtils.isFastDoubleClick()) {
      switch (v.getId()) {
      case R.id.back_view:
        onBackPressed();
        break;
      case R.id.reload_view:
        // The reload view appears only while isLoaded is false, so this re-requests page 1.
        loadData();
        break;
      case R.id.bottom_view:
        // Passes this activity, which also implements FilterCallback, along with the instance and
        // 0.
        new InviteTeacherThread(instance,this,0).request();
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void oneStringFilter(String url) {
    // Shares the given URL as a web page with a fixed invite title and description.
    WxShareHelper.getInstance().shareWebpage(instance,null,"邀请老师","快来加入我们的教师行列吧！",url,0);
  }

  @Override
  public void onBackPressed() {
    // Closes through StoreUtils with a right-side exit transition.
    StoreUtils.finishWithRightTransition(this);
  }
}
