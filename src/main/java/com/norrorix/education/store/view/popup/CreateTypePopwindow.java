/*
 * A full-screen popup with three linked wheels for a three-level type tree. The first level comes
 * from the caller, or from the server with parent id 0. Each second level is fetched with its
 * parent's mTypeId and cached in that parent's mTypes. Each third level is fetched with the
 * second-level item's mThirdTypeId through a different action and cached in that item's mTypes.
 * When a wheel's scroll settles, its index is stored and the levels below are loaded or read from
 * the cache; each show method redraws a wheel and resets the indices below it to 0. Confirm
 * reports all three indices and the tree to the filter.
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
import com.norrorix.education.store.utils.filter.SelectTypesFilter;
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

public class CreateTypePopwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Used for requests, toasts and adapters. Every network callback returns early when it is
	 * null.
	 */
	private Context mContext;

	private CalendarTextAdapter mYearAdapter;
	private CalendarTextAdapter mMonthAdapter;
	private CalendarTextAdapter mDaydapter;

	private String selectYear, selectMonth;

	private ArrayList<TypeInfo> mFirstDatas = new ArrayList<TypeInfo>();
	/**
	 * Five placeholder entries with all ids set to -1, and names left unset here. A single list is
	 * shared by every second-level item that has no third level, so the third wheel always has
	 * rows to draw.
	 */
	private ArrayList<TypeInfo> mNullDatas = new ArrayList<TypeInfo>();

	private int maxTextSize = 24;
	private int minTextSize = 14;
	
	private boolean issetdata = false;
	
	private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    private TextView btnSure,btnCancel;
    
    private SelectTypesFilter mFilter;
    /**
     * Indices of the chosen item on each wheel. They are set only when a scroll settles, and they
     * are reset to 0 whenever a higher wheel is redrawn.
     */
    private int mCurrentFirst = 0,mCurrentSecond = 0 ,mCurrentThrid = 0;

    @SuppressLint("InflateParams")
	public CreateTypePopwindow(Context context,SelectTypesFilter selectTypesFilter,ArrayList<TypeInfo> firstDatas) {
    	super(context);
    	this.mContext = context;
    	this.mFilter = selectTypesFilter;
    	this.mFirstDatas = firstDatas;
        View mView = View.inflate(context, R.layout.dialog_myinfo_changebirth,null);
        wvYear = ( WheelView) mView.findViewById(R.id.wv_birth_year);
        wvMonth = ( WheelView) mView.findViewById(R.id.wv_birth_month);
        wvDay  = ( WheelView) mView.findViewById(R.id.wv_birth_day);
        btnSure = ( TextView ) mView.findViewById(R.id.btn_sure);
        btnCancel = ( TextView ) mView.findViewById(R.id.btn_cancel);
        this.setContentView(mView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Placeholders must exist before any loading, because initThridData may assign them.
        setNullDatas();
        // With data supplied, all three wheels are drawn straight from the cached tree. This needs
        // the first entry's mTypes to be non-empty and its first child's mTypes to be non-null.
        if(isNull(mFirstDatas)){
        	initFirstData();
        }else{
        	showFirstUI();
        	showSecondUI();
        	showThridUI();
        }
        addEventListener();
    }
    
    /**
     * Creates as many placeholders as the wheels have visible rows.
     */
    private void setNullDatas(){
    	for(int i = 0; i < 5;i++){
    		TypeInfo mTypeInfo = new TypeInfo();
    		mTypeInfo.mThirdTypeId = -1;
    		mTypeInfo.mParentId = -1;
    		mTypeInfo.mTypeId = -1;
    		mNullDatas.add(mTypeInfo);
    	}
    }
    
    /**
     * Loads the top level with parentid=0. On success it draws the first wheel and then loads the
     * second level for the current first item, which is index 0 after showFirstUI. An empty result
     * stops the cascade there.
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
						// Errors only show a toast, so the popup stays open with whatever wheels
						// are already drawn.
						if (mContext == null)
							return;
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
						try {
							if (mContext == null)
								return;
							JSONObject jsonobject = new JSONObject(response);
							if (!jsonobject.getBoolean("success")|| jsonobject.getInt("code") != 200) {
								Util.toastMessage(mContext,jsonobject.getString("msg"));
								return;
							}
							JSONArray jsonrray = jsonobject.getJSONArray("list");
							JsonDataUtil.getIntance().jsonTypeData(mContext,jsonrray, mFirstDatas,"");
							showFirstUI();
							if(!isNull(mFirstDatas))
								initSecondData(mFirstDatas.get(mCurrentFirst));
						} catch (JSONException e) {
							Util.toastMessage(mContext, e.toString());
						}

					}
				});
    }
    
    /**
     * If this item's children are already cached, the second wheel is redrawn and the cascade
     * continues without a request. showSecondUI reads mFirstDatas.get(mCurrentFirst) rather than
     * typeInfo, so callers pass that same item.
     */
    private void initSecondData(final TypeInfo typeInfo){
    	if(!isNull(typeInfo.mTypes)){
			showSecondUI();
			// showSecondUI has just reset mCurrentSecond to 0, so this loads the third level of
			// the first child.
			initThridData(typeInfo.mTypes.get(mCurrentSecond));
			return;
		}
    	HashMap<String, String> map = Util.getMap(mContext);
    	map.put("c", "Lesson");
		map.put("a", "QueryLessonType");
		// Children are requested by the parent's mTypeId.
		map.put("parentid", String.valueOf(typeInfo.mTypeId));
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
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
						try {
							if (mContext == null)
								return;
							JSONObject jsonobject = new JSONObject(response);
							if (!jsonobject.getBoolean("success")|| jsonobject.getInt("code") != 200) {
								Util.toastMessage(mContext,jsonobject.getString("msg"));
								return;
							}
							JSONArray jsonrray = jsonobject.getJSONArray("list");
							// Results are stored in the item itself, so selecting the same first
							// item again is served from the cache.
							JsonDataUtil.getIntance().jsonTypeData(mContext,jsonrray, typeInfo.mTypes,"");
							// Discards a late reply for display only. For example, if item 2 was
							// requested and the user settled on item 4 before the reply came, item
							// 2's children are cached but the wheel is left for item 4's own load.
							if(typeInfo != mFirstDatas.get(mCurrentFirst))
								return;
							showSecondUI();
							if(!isNull(typeInfo.mTypes))
								initThridData(typeInfo.mTypes.get(mCurrentSecond));
						} catch (JSONException e) {
							Util.toastMessage(mContext, e.toString());
						}

					}
				});
    }
    
    /**
     * An mThirdTypeId of 0 is answered with the placeholder list and no request is sent.
     */
    private void initThridData(final TypeInfo typeInfo){
    	if(typeInfo.mThirdTypeId == 0){
    		typeInfo.mTypes = mNullDatas;
    		showThridUI();
			return;
    	}
    	// A non-empty mTypes, including the shared placeholders, counts as already loaded.
    	if(!isNull(typeInfo.mTypes)){
			showThridUI();
			return;
		}
    	HashMap<String, String> map = Util.getMap(mContext);
    	map.put("c", "Lesson");
		// The third level uses a separate action and is keyed by thirdtypeid instead of parentid.
		map.put("a", "QueryLessonThirdType");
		map.put("thirdtypeid", String.valueOf(typeInfo.mThirdTypeId));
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
						Util.toastMessage(mContext, e.toString());
					}

					@Override
					public void onResponse(String response) {
						try {
							if (mContext == null)
								return;
							JSONObject jsonobject = new JSONObject(response);
							if (!jsonobject.getBoolean("success")|| jsonobject.getInt("code") != 200) {
								Util.toastMessage(mContext,jsonobject.getString("msg"));
								return;
							}
							JSONArray jsonrray = jsonobject.getJSONArray("list");
							JsonDataUtil.getIntance().jsonTypeData(mContext,jsonrray, typeInfo.mTypes,"");
							// An empty reply is replaced by the placeholders. This gives the wheel
							// rows to show and makes later visits hit the cache instead of asking
							// again.
							if(isNull(typeInfo.mTypes))
								typeInfo.mTypes = mNullDatas;
							// Draws the third level of whichever first and second items are
							// current when the reply arrives.
							showThridUI();
						} catch (JSONException e) {
							Util.toastMessage(mContext, e.toString());
						}

					}
				});
    }

    /**
     * A new first wheel invalidates both lower selections, so they are reset here.
     */
    private void showFirstUI() {
        mYearAdapter = new CalendarTextAdapter(mContext, mFirstDatas,0,maxTextSize, minTextSize);
        wvYear.setVisibleItems(5);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(mCurrentFirst);
        mCurrentSecond = 0;
		mCurrentThrid = 0;
    }
    
    private void showSecondUI(){
    	// Lists the children of the current first item and always starts at row 0.
    	mMonthAdapter = new CalendarTextAdapter(mContext, mFirstDatas.get(mCurrentFirst).mTypes,0, maxTextSize, minTextSize);
        wvMonth.setVisibleItems(5);
        wvMonth.setViewAdapter(mMonthAdapter);
        wvMonth.setCurrentItem(0);
        mCurrentSecond = 0;
        mCurrentThrid = 0;
    }
    
    private void showThridUI(){
    	// Requires the current second-level list to hold mCurrentSecond and that item's mTypes to
    	// be non-null.
    	mDaydapter = new CalendarTextAdapter(mContext, mFirstDatas.get(mCurrentFirst).mTypes.get(mCurrentSecond).mTypes,0, maxTextSize, minTextSize);
        wvDay.setVisibleItems(5);
        wvDay.setViewAdapter(mDaydapter);
        // An empty third level is given no current item.
        if(mFirstDatas.get(mCurrentFirst).mTypes.get(mCurrentSecond).mTypes.size() > 0)
        	wvDay.setCurrentItem(0);
        mCurrentThrid = 0;
    }

	/**
     * 添加改变监听
     */
    private void addEventListener() {
    	wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
				// Settling the first wheel commits its index and starts the cascade. The second
				// level is loaded or reused, then the third level of its first child.
				mCurrentFirst = wheel.getCurrentItem();
				String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter);
				initSecondData(mFirstDatas.get(mCurrentFirst));
			}
		});
    	
    	wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				selectMonth = currentText;
				setTextviewSize(currentText, mMonthAdapter);
			}
		});
    	wvMonth.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Commits the second index and loads the third level of the pair (mCurrentFirst,
				// mCurrentSecond).
				mCurrentSecond = wheel.getCurrentItem();
				String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mMonthAdapter);
				initThridData(mFirstDatas.get(mCurrentFirst).mTypes.get(mCurrentSecond));
			}
		});
    	wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mDaydapter);
				
			}
		});
    	wvDay.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The third wheel has nothing below it, so only its index is recorded.
				mCurrentThrid = wheel.getCurrentItem();
				String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mDaydapter);
			}
		});
    	
    }
    @Override
    public void onClick(View v) {
    	if(Util.isFastDoubleClick())
			return;
        switch (v.getId()) {
	        case R.id.btn_sure:
	        	// The receiver resolves the choice itself, for example
	        	// mFirstDatas.get(1).mTypes.get(2).mTypes.get(0). When there is no third level,
	        	// that item is a placeholder whose ids are -1.
	        	mFilter.selectTypesFilter(mCurrentFirst,mCurrentSecond,mCurrentThrid,mFirstDatas);
				dismiss();
	            break;
	        default:
	        	dismiss();
	            break;
        }
    }


    /**
     * Enlarges every cached item view whose text equals the given text and shrinks the rest.
     * Because matching is by text, duplicate names are all enlarged. Each view is cast to
     * TextView.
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
	 * Shows each TypeInfo's mTypeName in the tempValue view of item_birth_year. It keeps the list
	 * reference it was given, so the shared placeholder list backs every third wheel that uses it.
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
	 * Null and empty lists both count as not loaded.
	 */
	private boolean isNull(ArrayList<TypeInfo> list){
		if(list == null || list.size() == 0)
			return true;
		return false;
	}
	
}
