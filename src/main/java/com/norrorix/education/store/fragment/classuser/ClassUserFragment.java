/*
 * Shows a paged list of class members for one demo class, taken from the mDemoClass argument. The
 * list loads lazily once the fragment is visible and its view exists, or is restored from saved
 * state when that is available. loadClassUsers posts a query whose page number comes from the list
 * size. The HTTP callback shows a full-screen loader for the first page and a footer spinner for
 * later pages, and handleResponse appends the parsed items to classInfos before showList refreshes
 * the adapter or creates it. Row events from ClassUserAdapter arrive through twoIntFilter and the
 * listener callbacks, and a Handler routes them to a teacher contact lookup, a teacher info dialog
 * or a name input dialog; currentPosition holds the selected row between these steps.
 */
package com.norrorix.education.store.fragment.classuser;

import okhttp3.Call;
import okhttp3.Request;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.classes.ClassUserAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.dialog.impl.InputNameDialog;
import com.norrorix.education.store.fragment.LazyFragment;
import com.norrorix.education.store.thread.request.ClassInfoLoader;
import com.norrorix.education.store.thread.request.ClassNameUpdater;
import com.norrorix.education.store.thread.teacher.TeacherContactInfoTask;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.utils.filter.ClassInfoListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.education.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.education.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.view.popup.TeacherInfoDialog;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUserFragment extends LazyFragment implements FilterListener, ClassInfoListener, CatalogCallback, RecyclerScrollListener.ScrollCallback {
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    private View loadMoreView;
    private RecyclerScrollListener scrollListener;
    private RelativeLayout loadView,
            loadingView;
    private LinearLayout reloadView;
    private TextView loadMoreText;
    private AnimationDrawable loadDrawable,
            loadMoreDrawable;
    private RecyclerView.LayoutManager layoutManager;
    private WrapperAdapter adapter;
    /**
     * Page data shared by the adapter, the pager and saved state; JsonParser.parseClasses appends
     * items here, so its size decides the next page number.
     */
    private ArrayList<ClassInfo> classInfos = new ArrayList<>();
    /**
     * footerHeight is 60dp converted to pixels in initData; footerLength is the value parseClasses
     * returns, or -1 after a rejected or unparsable response, and both are passed to
     * StoreUtils.setFooterVisibility.
     */
    private int footerHeight,
            footerLength;
    /**
     * isLoaded becomes true once the first page parses with a non-negative footer value, and from
     * then on the footer spinner is used instead of the full-screen loader; isLoading blocks a
     * second request until onAfter clears it.
     */
    private boolean isLoaded = false,
            isLoading = false;
    /**
     * First visible item, kept across state saves; -1 means showList does not scroll.
     */
    private int currentIndex = -1;
    /**
     * Row chosen by the last catalog 0 event; the handler and showTeacherInfo index classInfos
     * with it, so it must be set before message 0 is sent.
     */
    private int currentPosition;
    /**
     * Message and catalog codes shared by twoIntFilter, the handler and TeacherContactInfoTask.
     */
    private final int codeTwo = 2,
            codeThree = 3,
            codeFive = 5;
    private TeacherInfoDialog teacherDialog;
    private int demoClass = -1;
    /**
     * Kept from onActivityCreated so that a later loadData call can still restore from it.
     */
    private Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; when it is reused it is first
        // detached from its old parent, because Android refuses to add a view that already has
        // one.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Saves the list as a Serializable along with the load flag, footer value and scroll index,
     * under the keys that loadData reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mClassInfos", classInfos);
        outState.putBoolean("isLoaded", isLoaded);
        outState.putInt("mFooterLen", footerLength);
        outState.putInt("mCurrentIndex", currentIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        initListeners();
        // Must be stored before loadData runs, because loadData chooses between a network request
        // and a restore based on it.
        savedState = savedInstanceState;
        loadData();
    }

    @Override
    protected void loadData() {
        if (mIsVisibleToUser) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mViewCreated) {
                    // Only an empty list triggers work, so repeated visibility changes neither
                    // refetch nor duplicate items; without saved state the first page is
                    // requested, otherwise the saved list and flags replace the current ones and
                    // are shown with no request.
                    if (classInfos == null || classInfos.size() <= 0) {
                        if (savedState == null) {
                            loadClassUsers();
                        } else {
                            isLoaded = savedState.getBoolean("isLoaded");
                            classInfos = (ArrayList<ClassInfo>) savedState.getSerializable("mClassInfos");
                            footerLength = savedState.getInt("mFooterLen");
                            currentIndex = savedState.getInt("mCurrentIndex");
                            showList();
                        }
                    }
                }
            }
        }
    }

    public void initData() {
        layoutInflater = LayoutInflater.from(getContext());
        footerHeight = StoreUtils.dpToPx(getActivity(), 60);
        // Without arguments this call fails, and an absent key gives 0; the value is sent as
        // democlass and passed to the teacher task and dialog.
        demoClass = getArguments().getInt("mDemoClass");
        activity = getActivity();
    }

    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The footer view is inflated once and reused; its text, spinner and drawable are looked
        // up again on each call.
        if (loadMoreView == null) {
            loadMoreView = layoutInflater.inflate(R.layout.layout_load_more, null);
        }
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        loadMoreDrawable = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();

        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        loadDrawable = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
    }

    public void initListeners() {
        // Removes any earlier scroll listener first, so that a second call does not register two
        // listeners and fire onLoadMore twice.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassUsers();
            }
        });
    }

    private void loadClassUsers() {
        // Prevents overlapping requests; only onAfter resets isLoading.
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = StoreUtils.buildBaseParams(activity);
            params.put("c", "ClassUser");
            params.put("a", "QueryClassUser");
            params.put("democlass", String.valueOf(demoClass));
            params.put("pagesize", String.valueOf(10));
            // next page number, derived from the number of items already loaded
            if (isLoaded && classInfos.size() != 0) {
                // Pages hold 10 items: with 20 loaded the next pageno is 20/10+1 = 3, and with 23
                // loaded it is 23/10+2 = 4.
                params.put("pageno", String.valueOf(classInfos.size() % 10 == 0 ? classInfos.size() / 10 + 1 : classInfos.size() / 10 + 2));
            } else {
                params.put("pageno", "1");
            }
            HttpClient.post().url("http://api.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object o) {
                    handleResponse((String) o);
                }

                // The first load shows the full-screen loader and hides the reload button; later
                // pages show only the spinner inside the footer.
                @Override
                public void onBefore(Request request) {
                    if (!isLoaded) {
                        loadView.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        if (!loadDrawable.isRunning()) {
                            loadDrawable.start();
                        }
                    } else {
                        loadMoreText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        if (!loadMoreDrawable.isRunning()) {
                            loadMoreDrawable.start();
                        }
                    }
                }

                // Runs after every request, whether it succeeded or failed, to clear isLoading and
                // return both loading indicators to idle.
                @Override
                public void onAfter() {
                    isLoading = false;
                    loadView.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    if (loadDrawable.isRunning()) {
                        loadDrawable.stop();
                    }
                    if (loadMoreDrawable.isRunning()) {
                        loadMoreDrawable.stop();
                    }
                }

                // A failure before the first page loads leaves the reload button visible so the
                // user can retry; after that only a toast is shown.
                @Override
                public void onError(Call call, Exception e) {
                    if (activity != null && !activity.isFinishing()) {
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        StoreUtils.showToast(activity, e.toString());
                    }
                }

                public void handleResponse(String res) {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            JSONObject object = new JSONObject(res);
                            if (object.getBoolean("success") && object.getInt("code") == 200) {
                                JSONArray array = object.getJSONArray("list");
                                String imgPrefix = object.getString("imgprefix");
                                // Only reached when the response reports success and code 200;
                                // parseClasses appends the entries to classInfos using the image
                                // prefix and returns the footer value.
                                footerLength = JsonParser.getInstance().parseClasses(activity, array, classInfos, null, imgPrefix, 0);
                                if (!isLoaded) {
                                    // A negative footer value on the first load counts as no
                                    // usable data: the reload button is shown and the list is not
                                    // built.
                                    if (footerLength < 0) {
                                        reloadView.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        isLoaded = true;
                                    }
                                }
                                showList();
                            } else {
                                // A rejected response forces footerLength to -1 before showList,
                                // so setFooterVisibility receives -1.
                                if (!isLoaded) {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                                footerLength = -1;
                                showList();
                            }
                        }
                    } catch (JSONException e) {
                        if (!isLoaded) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        footerLength = -1;
                        showList();
                        StoreUtils.showToast(activity, e.toString());
                    }
                }
            });
        }
    }

    private void showList() {
        StoreUtils.setFooterVisibility(loadMoreView, footerLength, footerHeight);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Created only once; later calls just notify, so the adapter keeps working on the same
            // classInfos list that responses append to.
            adapter = new WrapperAdapter(new ClassUserAdapter(activity, this, classInfos));
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(activity);
            // The saved first-visible index is applied before the layout manager is attached.
            if (currentIndex != -1) {
                layoutManager.scrollToPosition(currentIndex);
            }
            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewUtils.setFooterView(recyclerView, loadMoreView);
        }
    }

    @Override
    public void onLoadMore() {
        // The footer's visibility gates paging, so load-more events do nothing once
        // setFooterVisibility has hidden the footer.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadClassUsers();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // currentIndex is updated only when an ExStaggeredGridLayoutManager is attached, taking
        // the smaller of the first visible positions of its first two spans.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int firstPositions[] = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            currentIndex = Math.min(firstPositions[0], firstPositions[1]);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0: if the selected row's teacher has no phone number,
                    // TeacherContactInfoTask queries it with codeTwo as its code; otherwise the
                    // dialog opens at once through codeThree.
                    if (StoreUtils.isBlank(classInfos.get(currentPosition).mTeacherInfo.mPhone)) {
                        new TeacherContactInfoTask(activity, ClassUserFragment.this, classInfos.get(currentPosition).mLessonId, classInfos.get(currentPosition).mRid, codeTwo, currentPosition, demoClass).queryContact(classInfos.get(currentPosition).mTeacherInfo);
                    } else {
                        handler.sendEmptyMessage(codeThree);
                    }
                    break;

                case codeThree:
                    showTeacherInfo();
                    break;

                case codeFive:
                    // codeFive carries the row position and user name in its data bundle, with 0
                    // and an empty name as defaults.
                    Bundle bundle1 = msg.getData();
                    showNameInput(bundle1.getInt("position", 0), bundle1.getString("userName", ""));
                    break;

                default:
                    break;
            }
        }
    };

    private void showTeacherInfo() {
        teacherDialog = new TeacherInfoDialog(activity, classInfos.get(currentPosition).mTeacherInfo, demoClass);
        teacherDialog.show();
    }

    private void showNameInput(int position, String name) {
        // The dialog receives this fragment and the row position; oneIntOneString below takes a
        // position and a string and renames that row's class.
        new InputNameDialog(getActivity(), this, true, name, position, R.string.jm_please_set_your_name_str);
    }

    // FilterListener
    @Override
    public void twoIntFilter(int catalog, int position) {
        // catalog 0 selects a row and starts the teacher flow, codeTwo (the code handed to
        // TeacherContactInfoTask) shows the dialog for the row already selected, and 4 loads class
        // info for the position, with the result returned through onClassInfoLoaded.
        switch (catalog) {
            case 0:
                currentPosition = position;
                handler.sendEmptyMessage(0);
                break;

            case codeTwo:
                handler.sendEmptyMessage(codeThree);
                break;

            case 4:
                new ClassInfoLoader(getContext(), this, position, classInfos.get(position).mClassId).load();
                break;
            default:
                break;
        }
    }

    // ClassInfoListener
    @Override
    public void onClassInfoLoaded(int position, ClassInfo classInfo) {
        // Opens the name input through the handler under codeFive instead of directly, with the
        // position and user name packed into the message data.
        Message msg = new Message();
        msg.what = codeFive;
        Bundle bundle = new Bundle();
        bundle.putString("userName", classInfo.mUserName);
        bundle.putInt("position", position);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    // CatalogCallback
    @Override
    public void oneIntOneString(int position, String result) {
        // Sends the entered text as the new name of the class at that position through
        // ClassNameUpdater.
        new ClassNameUpdater(getContext(), result, classInfos.get(position).mClassId).update();
    }
}
