/*
 * Shows a full-screen popup with two WheelView columns for the first two levels of the course type
 * tree and reports the chosen positions. When the caller's list is empty, the first level is
 * fetched by a POST with parentid 0, then the first entry's children are loaded. Bringing the
 * first wheel to rest updates yearIndex and shows that entry's children, fetching them by its
 * mTypeId when mTypes is empty; fetched children stay cached in each parent's mTypes. Confirm
 * passes the indices and typeList to the listener, then closes.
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
 * 两级课程分类选择弹窗
 */
public class TwoLevelTypePopup extends PopupWindow implements View.OnClickListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    /**
     * Rebuilt on every bind; the listeners read these fields, so they act on the adapter currently
     * shown.
     */
    private TypeWheelAdapter yearAdapter;
    private TypeWheelAdapter monthAdapter;

    private Context context;
    private OnIntroduceClickListener listener;
    private TextView sureButton, cancelButton;
    /**
     * The caller's own list once the constructor runs; fetched first-level types are attached to
     * it, and it is returned in onTypeSelected.
     */
    private ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();
    private ArrayList<TypeInfo> shortTypesList = new ArrayList<TypeInfo>();
    private int selectedTextSize = 24;
    private int normalTextSize = 14;
    /**
     * subIndex is only ever set to 0 in this class, so the third index reported on confirm is 0.
     */
    private int yearIndex = 0, monthIndex = 0, subIndex = 0;

    public TwoLevelTypePopup(Context context, OnIntroduceClickListener listener, ArrayList<TypeInfo> typesList) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.typeList = typesList;

        View typePopupView = View.inflate(context, R.layout.dialog_picker_type2, null);
        yearWheel = (WheelView) typePopupView.findViewById(R.id.wv_birth_year);
        monthWheel = (WheelView) typePopupView.findViewById(R.id.wv_birth_month);
        sureButton = (TextView) typePopupView.findViewById(R.id.btn_sure);
        cancelButton = (TextView) typePopupView.findViewById(R.id.btn_cancel);

        setContentView(typePopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        fillTypes();

        // A non-empty list is bound directly, which needs typeList.get(0).mTypes to be non-null.
        if (isListEmpty(typeList)) {
            //分类为空时先请求第一级分类
            loadYearTypes();
        } else {
            bindYearWheel();
            bindMonthWheel();
        }

        setupWheelListeners();
    }

    private void fillTypes() {
        for (int m = 0; m < 5; m++) {
            TypeInfo mDayEntity = new TypeInfo();
            mDayEntity.mThirdTypeId = -1;
            mDayEntity.mParentId = -1;
            mDayEntity.mTypeId = -1;
            shortTypesList.add(mDayEntity);
        }
    }

    private void loadYearTypes() {
        // StoreUtils' base parameters are extended with Lesson, QueryLessonType and parentid 0 to
        // request the first level.
        HashMap<String, String> map = StoreUtils.buildBaseParams(context);
        map.put("c", "Lesson");
        map.put("a", "QueryLessonType");
        map.put("parentid", "0");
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
                    // Nothing happens when context is null; JSON errors and failed replies become
                    // toasts.
                    if (context != null) {
                        JSONObject jsonData = new JSONObject(arg0);
                        boolean issuccess = jsonData.getBoolean("success");
                        int code = jsonData.getInt("code");
                        // Only success true together with code 200 counts; any other reply shows
                        // its msg.
                        if (issuccess && code == 200) {
                            JSONArray list = jsonData.getJSONArray("list");
                            JsonParser.getInstance().parseTypes(context, list, typeList, "");
                            // The first column is bound even for an empty list; children are
                            // requested only when an entry exists at yearIndex.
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

    private void loadMonthTypes(final TypeInfo shortTypes) {
        // Cached children skip the request and are shown straight away.
        if (!isListEmpty(shortTypes.mTypes)) {
            bindMonthWheel();
        } else {
            HashMap<String, String> map = StoreUtils.buildBaseParams(context);
            map.put("c", "Lesson");
            map.put("a", "QueryLessonType");
            // Children are looked up by the parent's mTypeId; for example, id 7 sends parentid 7.
            map.put("parentid", String.valueOf(shortTypes.mTypeId));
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
                                JsonParser.getInstance().parseTypes(context, list, shortTypes.mTypes,"");
                                // The rebind reads typeList.get(yearIndex), the entry selected at
                                // the moment the reply arrives.
                                bindMonthWheel();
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

    private void bindYearWheel() {
        // The first column is placed at the kept yearIndex; the other indices restart at 0 for the
        // new parent.
        yearAdapter = new TypeWheelAdapter(context, typeList, 0, selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);
        monthIndex = 0;
        subIndex = 0;
    }

    private void bindMonthWheel() {
        // Lists the selected first-level type's children from row 0, so monthIndex is reset to
        // match.
        monthAdapter = new TypeWheelAdapter(context, typeList.get(yearIndex).mTypes, 0, selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(0);
        monthIndex = 0;
    }

    private void setupWheelListeners() {
        // Changing listeners only resize text while a wheel moves; the scrolling-finished
        // listeners commit the index.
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
                // For example, resting on row 1 sets yearIndex to 1 and shows
                // typeList.get(1).mTypes in the second column, fetching them first if empty.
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
                // The second column only records its index, which is read on confirm.
                monthIndex = wheel.getCurrentItem();
                String currentYearString = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentYearString, monthAdapter);
            }
        });
    }

    /**
     * Adapter over a TypeInfo list: the item count is its size, and each row shows mTypeName in
     * the R.id.tempValue view of item_birth_year.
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
        // A click that isFastDoubleClick flags is ignored; otherwise confirm reports yearIndex,
        // monthIndex, subIndex and typeList, and any other view, here cancel, only dismisses.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_sure:
                    listener.onTypeSelected(yearIndex, monthIndex, subIndex, typeList);
                    dismiss();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Matches rows by their text, so every row equal to selectedValue is enlarged, duplicates
     * included; each view from getItemViews must be a TextView.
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
     * Null and empty count alike, so an mTypes list that was never filled reads as empty.
     */
    private boolean isListEmpty(ArrayList<TypeInfo> lsList) {
        return lsList == null || lsList.size() == 0;
    }
}
