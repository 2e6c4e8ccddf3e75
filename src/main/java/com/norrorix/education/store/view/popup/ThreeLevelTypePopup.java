/*
 * Shows a full-screen popup with three WheelView columns for a three-level course type tree and
 * reports the position chosen in each. Levels are fetched lazily by HTTP POST and cached in each
 * parent TypeInfo's mTypes, so the calls chain as load then bind: loadYearTypes, bindYearWheel,
 * loadMonthTypes, bindMonthWheel, loadDayTypes, bindDayWheel. yearIndex, monthIndex and dayIndex
 * hold the selection; each bind resets the indices below it, and a wheel coming to rest updates
 * its index and reloads the columns under it. Confirm passes the three indices with typeList to
 * the listener.
 */
package com.norrorix.education.store.view.popup;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.OnIntroduceClickListener;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;
import com.norrorix.education.store.utils.parser.JsonParser;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;


import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三级课程分类选择弹窗
 */
public class ThreeLevelTypePopup extends PopupWindow implements View.OnClickListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Rebuilt on every bind; the change and scroll listeners read these fields, so they act on the
     * adapter currently shown.
     */
    private TypeWheelAdapter yearAdapter;
    private TypeWheelAdapter monthAdapter;
    private TypeWheelAdapter dayAdapter;

    private Context context;
    private OnIntroduceClickListener listener;
    private TextView sureButton, cancelButton;
    /**
     * Replaced by the constructor argument, so the caller's own list receives the first level and
     * is the one returned in onTypeSelected; lower levels hang off each entry's mTypes.
     */
    private ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();
    /**
     * Five placeholder entries with every id set to -1, used as the third column for second-level
     * types without children; the one instance is shared by all such types.
     */
    private ArrayList<TypeInfo> longTypesList = new ArrayList<TypeInfo>();
    /**
     * Row text sizes for the selected row and the others, given to each adapter and applied by
     * highlightSelected.
     */
    private int selectedTextSize = 24;
    private int normalTextSize = 14;
    /**
     * Positions within the lists the three columns currently show; they mean nothing against any
     * other list.
     */
    private int yearIndex = 0, monthIndex = 0, dayIndex = 0;

    public ThreeLevelTypePopup(Context context, OnIntroduceClickListener listener, ArrayList<TypeInfo> typesList) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.typeList = typesList;

        View typePopupView = View.inflate(context, R.layout.dialog_picker_date, null);
        yearWheel = (WheelView) typePopupView.findViewById(R.id.wv_birth_year);
        monthWheel = (WheelView) typePopupView.findViewById(R.id.wv_birth_month);
        dayWheel = (WheelView) typePopupView.findViewById(R.id.wv_birth_day);
        sureButton = (TextView) typePopupView.findViewById(R.id.btn_sure);
        cancelButton = (TextView) typePopupView.findViewById(R.id.btn_cancel);

        setContentView(typePopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The placeholders must exist before any load runs, since loadDayTypes can assign them.
        fillTypes();

        // A non-empty list is bound as is, which expects typeList.get(0).mTypes to be non-null and
        // its first entry to already carry its own mTypes, since bindMonthWheel and bindDayWheel
        // read both.
        if (isListEmpty(typeList)) {
            //分类为空时先请求第一级分类
            loadYearTypes();
        } else {
            bindYearWheel();
            bindMonthWheel();
            bindDayWheel();
        }

        setupWheelListeners();
    }

    private void fillTypes() {
        for (int m = 0; m < 5; m++) {
            TypeInfo mDayEntity = new TypeInfo();
            mDayEntity.mThirdTypeId = -1;
            mDayEntity.mParentId = -1;
            mDayEntity.mTypeId = -1;
            longTypesList.add(mDayEntity);
        }
    }

    //获取第一级分类
    private void loadYearTypes() {
        // StoreUtils' base parameters are extended with the Lesson and QueryLessonType values and
        // parentid 0.
        HashMap<String, String> map = StoreUtils.buildBaseParams(context);
        map.put("c", "Lesson");
        map.put("a", "QueryLessonType");
        map.put("parentid", "0");//第一级分类的parentid为0
        HttpClient.post().url("http://lessons.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {

            }

            public void handleResponse(String arg0) {
                try {
                    // Replies are dropped when context is null; JSON errors and failed replies are
                    // shown as toasts, not thrown.
                    if (context != null) {
                        JSONObject jsonData = new JSONObject(arg0);
                        boolean issuccess = jsonData.getBoolean("success");
                        int code = jsonData.getInt("code");
                        // A reply counts only with success true and code 200; any other pair shows
                        // the server's msg.
                        if (issuccess && code == 200) {
                            JSONArray list = jsonData.getJSONArray("list");
                            JsonParser.getInstance().parseTypes(context, list, typeList, "");
                            // The first column is bound even when the list came back empty; the
                            // second level is requested only when an entry exists at yearIndex.
                            bindYearWheel();
                            if (!isListEmpty(typeList)) {
                                loadMonthTypes(typeList.get(yearIndex));
                            }
                        } else {
                            StoreUtils.showToast(context, jsonData.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    StoreUtils.showToast(context, e.toString());
                }
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Call arg0, Exception arg1) {
                if (context != null)
                    StoreUtils.showToast(context, arg1.toString());
            }
        });
    }

    //获取第二级分类
    private void loadMonthTypes(final TypeInfo longTypes) {
        // Cached children are shown at once and the cascade goes on with the entry at monthIndex,
        // which bindMonthWheel has just reset to 0.
        if (!isListEmpty(longTypes.mTypes)) {
            bindMonthWheel();
            loadDayTypes(longTypes.mTypes.get(monthIndex));
        } else {
            HashMap<String, String> map = StoreUtils.buildBaseParams(context);
            map.put("c", "Lesson");
            map.put("a", "QueryLessonType");
            // Children are looked up by the parent's mTypeId; for example, a first-level type with
            // id 12 sends parentid 12.
            map.put("parentid", String.valueOf(longTypes.mTypeId));
            HttpClient.post().url("http://lessons.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onBefore(Request request) {

                }

                public void handleResponse(String arg0) {
                    try {
                        if (context != null) {
                            JSONObject jsonData = new JSONObject(arg0);
                            boolean issuccess = jsonData.getBoolean("success");
                            int code = jsonData.getInt("code");
                            if (issuccess && code == 200) {
                                JSONArray list = jsonData.getJSONArray("list");
                                JsonParser.getInstance().parseTypes(context, list, longTypes.mTypes,"");
                                // If the first wheel has moved on while this request ran, the
                                // children stay cached in longTypes.mTypes for a later visit, but
                                // the wheels are not rebound with them.
                                if (longTypes == typeList.get(yearIndex)) {
                                    bindMonthWheel();
                                    if (!isListEmpty(longTypes.mTypes)) {
                                        loadDayTypes(longTypes.mTypes.get(monthIndex));
                                    }
                                }
                            } else {
                                StoreUtils.showToast(context, jsonData.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        StoreUtils.showToast(context, e.toString());
                    }
                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onError(Call arg0, Exception arg1) {
                    if (context != null)
                        StoreUtils.showToast(context, arg1.toString());
                }
            });
        }

    }

    //获取第三级分类
    private void loadDayTypes(final TypeInfo classTypes) {
        // An mThirdTypeId of 0 marks a second-level type with no third level; it gets the shared
        // placeholders, so the third column still shows five rows.
        if (classTypes.mThirdTypeId == 0) {
            //没有第三级分类,使用占位数据
            classTypes.mTypes = longTypesList;
            bindDayWheel();
        } else {
            // Third-level types already cached are shown without a request.
            if (!isListEmpty(classTypes.mTypes)) {
                bindDayWheel();
            } else {
                // Unlike the levels above, the third level is queried by the second level's
                // mThirdTypeId, not by its mTypeId.
                HashMap<String, String> map = StoreUtils.buildBaseParams(context);
                map.put("c", "Lesson");
                map.put("a", "QueryLessonThirdType");
                map.put("thirdtypeid", String.valueOf(classTypes.mThirdTypeId));//第二级的thirdtypeid传给第三级查询
                HttpClient.post().url("http://lessons.example:8081/indexapp.php").params(map).build().execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onBefore(Request request) {

                    }

                    public void handleResponse(String arg0) {
                        try {
                            if (context != null) {
                                JSONObject jsonData = new JSONObject(arg0);
                                boolean issuccess = jsonData.getBoolean("success");
                                int code = jsonData.getInt("code");
                                if (issuccess && code == 200) {
                                    JSONArray list = jsonData.getJSONArray("list");
                                    JsonParser.getInstance().parseTypes(context, list, classTypes.mTypes,"");
                                    // An empty reply falls back to the placeholders, so the next
                                    // visit to this type takes the cached branch instead of asking
                                    // again.
                                    if (isListEmpty(classTypes.mTypes)) {
                                        classTypes.mTypes = longTypesList;
                                    }
                                    bindDayWheel();
                                } else {
                                    StoreUtils.showToast(context, jsonData.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            StoreUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onError(Call arg0, Exception arg1) {
                        if (context != null)
                            StoreUtils.showToast(context, arg1.toString());
                    }
                });
            }
        }
    }

    private void bindYearWheel() {
        // The first column lists typeList itself at the kept yearIndex; the lower indices restart
        // at 0 because the lower columns are rebound for the new first-level entry.
        yearAdapter = new TypeWheelAdapter(context, typeList, 0, selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);
        monthIndex = 0;
        dayIndex = 0;
    }

    private void bindMonthWheel() {
        // Shows the children of the selected first-level type from row 0, so monthIndex is reset
        // to match.
        monthAdapter = new TypeWheelAdapter(context, typeList.get(yearIndex).mTypes, 0, selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(0);
        monthIndex = 0;
        dayIndex = 0;
    }

    private void bindDayWheel() {
        // Reads the third level through yearIndex and monthIndex, so both must point at entries
        // whose lists exist.
        dayAdapter = new TypeWheelAdapter(context, typeList.get(yearIndex).mTypes.get(monthIndex).mTypes, 0, selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayIndex = 0;
        // setCurrentItem is skipped for an empty list, leaving that wheel with no chosen row.
        if (typeList.get(yearIndex).mTypes.get(monthIndex).mTypes.size() > 0) {
            dayWheel.setCurrentItem(0);
        }
    }

    private void setupWheelListeners() {
        // While a wheel moves, its changing listener only resizes row text; the scrolling-finished
        // listener commits the index and starts any loads.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentYearString = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, yearAdapter);
            }
        });
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // For example, stopping on row 2 sets yearIndex to 2 and calls loadMonthTypes for
                // typeList.get(2), which shows its cached children or requests them by its
                // mTypeId.
                yearIndex = wheel.getCurrentItem();
                String currentYearString = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, yearAdapter);
                loadMonthTypes(typeList.get(yearIndex));
            }
        });
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentYearString = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, monthAdapter);
            }
        });
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                monthIndex = wheel.getCurrentItem();
                String currentYearString = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, monthAdapter);
                // The chosen second-level type decides the third column, whether from cache, from
                // the placeholders or from a new request.
                loadDayTypes(typeList.get(yearIndex).mTypes.get(monthIndex));
            }
        });
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentYearString = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, dayAdapter);
            }
        });
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The last column only records its index, which is read on confirm.
                dayIndex = wheel.getCurrentItem();
                String currentYearString = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, dayAdapter);
            }
        });
    }

    /**
     * Wheel adapter over a TypeInfo list: the row count is the list size, and each row shows
     * mTypeName in the R.id.tempValue view of item_birth_year.
     */
    private class TypeWheelAdapter extends AbstractWheelAdapter {

        ArrayList<TypeInfo> items;

        protected TypeWheelAdapter(Context context, ArrayList<TypeInfo> items, int minValue, int selectTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, minValue, selectTextSize, normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).mTypeName;
        }

    }

    @Override
    public void onClick(View v) {
        // A click that isFastDoubleClick flags is ignored; otherwise confirm reports the three
        // indices with typeList, and any other clicked view, here the cancel button, just
        // dismisses.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_sure:
                    listener.onTypeSelected(yearIndex, monthIndex, dayIndex, typeList);
                    dismiss();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Matches by text, so every row whose text equals selectedValue is enlarged, duplicate names
     * included; each view from getItemViews is cast to TextView.
     */
    public void highlightSelected(String selectedValue, TypeWheelAdapter myAdapter) {
        ArrayList<View> arrayList = myAdapter.getItemViews();
        for (int i = 0, size = arrayList.size(); i < size; i++) {
            TextView tv = (TextView) arrayList.get(i);
            String value = tv.getText().toString();
            if (selectedValue.equals(value)) {
                tv.setTextSize(selectedTextSize);
            } else {
                tv.setTextSize(normalTextSize);
            }
        }
    }

    /**
     * Null and empty count alike, so callers can test an mTypes list that was never filled.
     */
    private boolean isListEmpty(ArrayList<TypeInfo> lsList) {
        return lsList == null || lsList.size() == 0;
    }
}
