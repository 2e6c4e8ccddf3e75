/*
 * Lets the user pick a lesson category on a wheel and passes the selected index, together with the
 * whole TypeInfo list, to a SchoolInfoCallback. If the constructor receives a non-empty list, it
 * builds the wheel at once. Otherwise it posts a QueryLessonType request and builds the wheel only
 * after a successful response has been parsed into that same items list. The wheel listeners are
 * bound in both cases, but adapter exists only once initWheel has run. Scrolling resizes the
 * centred label and records selectedIndex when the scroll finishes. Any click that passes the
 * fast-click check closes the popup; only the sure button also reports a choice.
 */
package com.norrorix.education.store.view.popup;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.SchoolInfoCallback;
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
 * 课程分类选择PopupWindow
 *
 */
public class LessonTypePopup extends PopupWindow implements
        View.OnClickListener {

    /**
     * 滚轮
     */
    private WheelView wheelView;

    /**
     * 课程分类数据
     */
    private ArrayList<TypeInfo> items = new ArrayList<>();

    /**
     * 文字适配器
     */
    private TextAdapter adapter;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 确定监听器
     */
    private SchoolInfoCallback callback;

    /**
     * 选中文字大小
     */
    private int textSizeSelected = 24;

    /**
     * 普通文字大小
     */
    private int textSizeNormal = 14;

    /**
     * 选中的类型索引
     */
    private int selectedIndex = 0;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 确定按钮
     */
    private TextView sureButton;

    /**
     * 构造方法
     *
     * @param context
     * @param callback
     * @param items
     */
    public LessonTypePopup(Context context,
                           SchoolInfoCallback callback, ArrayList<TypeInfo> items) {
        super(context);
        this.context = context;
        this.callback = callback;
        // A null argument is replaced with an empty list, so that isListEmpty, parseTypes and
        // TextAdapter always receive a real list. When the caller's list is non-null, the popup
        // keeps and fills that same list object.
        this.items = items != null ? items : new ArrayList<TypeInfo>();
        View view = View.inflate(context, R.layout.popupwindow_create_school_choose_type, null);
        wheelView = (WheelView) view.findViewById(R.id.wv_birth_year);
        sureButton = (TextView) view.findViewById(R.id.btn_sure);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A null or empty list triggers the network load. Any other list is shown straight away.
        if (isListEmpty(this.items)) {
            loadTypes();
        } else {
            initWheel();
        }

        // This runs on both paths. On the load path the listeners are attached before adapter
        // exists, and they read adapter only when the wheel reports a change or a finished scroll.
        bindWheelListeners();
    }

    private void loadTypes() {
        // 加载课程分类
        HashMap<String, String> paramsMap = StoreUtils.buildBaseParams(context);
        paramsMap.put("c", "Lesson");
        paramsMap.put("a", "QueryLessonType");
        paramsMap.put("parentid", "0");
        // The request is asynchronous. The constructor returns before any result arrives, and the
        // wheel stays without an adapter until handleResponse succeeds.
        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php")
                .params(paramsMap)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A transport failure closes the popup and shows the exception text as a
                        // toast. The context check lets the handler return early when context is
                        // null.
                        if (context == null) {
                            return;
                        }

                        dismiss();
                        StoreUtils.showToast(context, e.toString());
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        // The body must parse as a JSON object, and it counts as a success only
                        // when success is true and code equals 200. For example, success true with
                        // code 500 shows the msg field as a toast and leaves the popup open. A
                        // missing key or malformed text throws JSONException, which is handled in
                        // the catch below.
                        try {
                            if (context == null) {
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")
                                    && jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // parseTypes receives items as its target list, with an empty
                                // string as the last argument. initWheel then builds the adapter
                                // over that same list.
                                JsonParser.getInstance().parseTypes(context, jsonArray, items, "");
                                initWheel();
                            } else {
                                StoreUtils.showToast(context, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A JSON error closes the popup rather than leaving it open, and shows
                            // the exception text.
                            dismiss();
                            StoreUtils.showToast(context, e.toString());
                        }
                    }
                });
    }

    /**
     * 初始化滚轮
     */
    private void initWheel() {
        // The adapter keeps a reference to items rather than a copy of the entries. The wheel
        // starts at selectedIndex, which is 0 unless a scroll has already finished.
        adapter = new TextAdapter(context, items, 0, textSizeSelected,
                textSizeNormal);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedIndex);
    }

    /**
     * 绑定监听器
     */
    private void bindWheelListeners() {

        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) adapter.getItemText(wheel
                        .getCurrentItem());
                updateTextSizes(currentText, adapter);
            }
        });

        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The only place selectedIndex changes. The sure button reports the position where
                // the last finished scroll stopped.
                selectedIndex = wheel.getCurrentItem();
                String currentText = (String) adapter.getItemText(wheel
                        .getCurrentItem());
                updateTextSizes(currentText, adapter);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // When StoreUtils.isFastDoubleClick reports true, the click is dropped and the popup stays
        // open.
        if (StoreUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_sure:
                // Both the index and the full list are passed on, not a single TypeInfo.
                callback.onTypeSelected(selectedIndex, items);
                dismiss();
                break;
            // The cancel button, and any other view using this listener, closes the popup without
            // calling the callback.
            default:
                dismiss();
                break;
        }
    }

    /**
     * 计算文本字大小
     *
     * @param currentText
     * @param adapter
     */
    public void updateTextSizes(String currentText, TextAdapter adapter) {
        // Each item view held by the adapter is compared with currentText by string value. A match
        // gets size 24 and every other view gets 14, so equal labels would all be enlarged.
        ArrayList<View> arrayList = adapter.getItemViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            String currentTextView = textView.getText().toString();
            if (currentText.equals(currentTextView)) {
                textView.setTextSize(textSizeSelected);
            } else {
                textView.setTextSize(textSizeNormal);
            }
        }
    }

    /** 判断List是否为空 */
    private boolean isListEmpty(ArrayList<TypeInfo> list) {
        // True for both null and size 0.
        return (null == list || list.size() == 0);
    }

    /**
     * 文字适配器
     */
    private class TextAdapter extends AbstractWheelAdapter {
        ArrayList<TypeInfo> items;

        protected TextAdapter(Context context, ArrayList<TypeInfo> items,
                              int currentItem, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, normalTextSize);

            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The wheel label for each entry is its mTypeName field.
            return items.get(index).mTypeName;
        }
    }
}
