/*
 * A full-screen popup with a single wheel for picking one top-level type. When the list passed in
 * is null or empty, it asks the server for types with parent id 0, parses the reply into
 * mFirstDatas and then draws the wheel; otherwise it draws the wheel at once. The wheel's scroll
 * listeners track the highlighted row and resize item text. The confirm button hands the last
 * settled index and the whole list to the filter callback; any other click closes the popup.
 */
package com.norrorix.education.store.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.SelectSchoolTypesFilter;
import com.norrorix.education.store.utils.json.JsonDataUtil;
import com.norrorix.education.store.utils.okhttp.OkHttpUtils;
import com.norrorix.education.store.utils.okhttp.callback.StringCallback;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSchoolTypeChoosePopwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Used for the request parameters, toasts and adapters; the network callbacks return early
	 * when it is null.
	 */
	private Context mContext;

	private CalendarTextAdapter mYearAdapter;

	private String selectYear, selectMonth;

	private ArrayList<TypeInfo> mFirstDatas = new ArrayList<TypeInfo>();

	/**
	 * Text size in sp for the row whose text matches the current item; every other row gets
	 * minTextSize.
	 */
	private int maxTextSize = 24;
	private int minTextSize = 14;
	
	private boolean issetdata = false;
	
	private WheelView wvYear;

    private TextView btnSure,btnCancel;
    
    private SelectSchoolTypesFilter mFilter;
    /**
     * Index of the chosen type. It is updated only when a scroll settles, not on every change, and
     * it is what confirm reports.
     */
    private int mCurrentFirst = 0;

    @SuppressLint("InflateParams")
	public CreateSchoolTypeChoosePopwindow(Context context,SelectSchoolTypesFilter selectTypesFilter,ArrayList<TypeInfo> firstDatas) {
    	super(context);
    	this.mContext = context;
    	this.mFilter = selectTypesFilter;
    	this.mFirstDatas = firstDatas;
        View mView = View.inflate(context, R.layout.popupwindow_create_school_choose_type,null);
        wvYear = ( WheelView) mView.findViewById(R.id.wv_birth_year);
        btnSure = ( TextView ) mView.findViewById(R.id.btn_sure);
        btnCancel = ( TextView ) mView.findViewById(R.id.btn_cancel);
        this.setContentView(mView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        if(isNull(mFirstDatas))
        	initFirstData();
        else
        	showFirstUI();
        addEventListener();
    }
    
    /**
     * Sends a GET with c=Lesson, a=QueryLessonType and parentid=0 on top of the common map from
     * Util.getMap. On success the list is parsed into mFirstDatas and the wheel is drawn.
     */
    private void initFirstData() {
    	HashMap<String, String> map = Util.getMap(mContext);
		map.put("c", "Lesson");
		map.put("a", "QueryLessonType");
		map.put("parentid", "0");
		OkHttpUtils.get()
				.url("http://school.example:8081/indexapp.php")
				.params(map)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Call call, Exception e) {
						if (mContext == null)
							return;
						// A network failure closes the popup and shows the exception text.
						dismiss();
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
						try {
							if (mContext == null)
								return;
							JSONObject jsonobject = new JSONObject(response);
							// The reply must have both success true and code 200. Otherwise the
							// server's msg is shown and the popup stays open with no wheel data.
							if (!jsonobject.getBoolean("success")|| jsonobject.getInt("code") != 200) {
								Util.toastMessage(mContext,jsonobject.getString("msg"));
								return;
							}
							JSONArray jsonrray = jsonobject.getJSONArray("list");
							JsonDataUtil.getIntance().jsonTypeData(mContext,jsonrray, mFirstDatas,"");
							showFirstUI();
						} catch (JSONException e) {
							// Malformed JSON, or a missing key such as "list", lands here and
							// closes the popup.
							dismiss();
							Util.toastMessage(mContext, e.toString());
						}

					}
				});
    }


    /**
     * Builds a new adapter on each call, shows five rows and restores the saved index. On first
     * load that index is 0.
     */
    private void showFirstUI() {
        mYearAdapter = new CalendarTextAdapter(mContext, mFirstDatas,0,maxTextSize, minTextSize);
        wvYear.setVisibleItems(5);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(mCurrentFirst);
    }
    
	/**
     * 添加改变监听
     */
    private void addEventListener() {
    	wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Fires continuously while the wheel moves, so it only updates text sizes and does
				// not commit the selection.
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				selectYear = currentText;
				setTextviewSize(currentText, mYearAdapter);
			}
		});
    	wvYear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The selection is committed only here, once scrolling stops.
				mCurrentFirst = wheel.getCurrentItem();
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
			}
		});

    }
    @Override
    public void onClick(View v) {
    	// A second tap within Util's double-click window is ignored.
    	if(Util.isFastDoubleClick())
			return;
        switch (v.getId()) {
	        case R.id.btn_sure:
	        	// The receiver gets the index and the list, not the item, so it looks the item up
	        	// itself with mFirstDatas.get(mCurrentFirst).
	        	mFilter.selectTypesFilter(mCurrentFirst,mFirstDatas);
				dismiss();
	            break;
	        default:
	        	dismiss();
	            break;
        }
    }


    /**
     * Compares the given text with every cached item view and enlarges the ones that match.
     * Matching is by text, so two types with the same name are both enlarged. Each item view is
     * cast to TextView.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
        	TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if(curriteItemText.equals(currentText)){
            	textvew.setTextSize(maxTextSize);
            }else{
            	textvew.setTextSize(minTextSize);
            }
        }
    }

	/**
	 * Wheel adapter that shows each TypeInfo's mTypeName in the tempValue view of item_birth_year.
	 * It keeps the same list object it was given, so its count follows that list's size.
	 */
	private class CalendarTextAdapter extends AbstractWheelAdapter {
		ArrayList<TypeInfo> list;

		protected CalendarTextAdapter(Context context,ArrayList<TypeInfo> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize,minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).mTypeName;
		}
	}
	
	/**
	 * Null and empty lists are treated the same, and both trigger a load or fallback.
	 */
	private boolean isNull(ArrayList<TypeInfo> list){
		if(list == null || list.size() == 0)
			return true;
		return false;
	}
	
}
