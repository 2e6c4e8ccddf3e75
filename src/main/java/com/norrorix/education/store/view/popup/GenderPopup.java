/*
 * Shows a wheel picker with two fixed strings in a full-screen, dimmed popup. On confirm it sends
 * the chosen string, not its index, to a CatalogCallback along with typeId. The constructor
 * inflates the layout and finds the wheel and both buttons first. initItems then fills items and
 * creates the TextAdapter, and only after that are listeners bound, because the wheel listeners
 * read adapter. While the wheel moves, updateTextSizes enlarges the label that matches the current
 * item. selectedIndex changes only when a scroll finishes, and the sure button uses it to pick
 * from items.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;

/**
 * 性别选择PopupWindow
 *
 */
public class GenderPopup extends PopupWindow implements
		View.OnClickListener {

	/**
	 * 滚轮
	 */
	private WheelView wheelView;

	/**
	 * 性别数据
	 */
	private ArrayList<String> items = new ArrayList<>();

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
	private CatalogCallback callback;

	/**
	 * 用于区分各个Catalog
	 */
	private int typeId;

	/**
	 * 性别
	 */
	private String selectedGender = "男";

	/**
	 * 选中文字大小
	 */
	private int textSizeSelected = 24;

	/**
	 * 普通文字大小
	 */
	private int textSizeNormal = 14;

	/**
	 * 选中的性别索引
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
     * @param typeId
     */
	public GenderPopup(Context context,
	                   CatalogCallback callback, int typeId) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.typeId = typeId;
		// SchoolTypePopup and LessonTypePopup inflate this same layout, with the same wheel and
		// button ids.
		View view = View.inflate(this.context, R.layout.popupwindow_create_school_choose_type, null);
		wheelView = (WheelView) view.findViewById(R.id.wv_birth_year);
		sureButton = (TextView) view.findViewById(R.id.btn_sure);
		cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// initItems has to run before bindListeners. The wheel callbacks dereference adapter, and
		// initItems is where adapter is assigned.
		initItems();
		bindListeners();
	}

	/**
	 * 初始化Items
	 */
	private void initItems() {
		// The insertion order sets the indexes. The first string is index 0, which is also the
		// default selectedIndex and the wheel's starting item.
		items.add("男");
		items.add("女");
		// The 0 is the adapter's initial current item, matching selectedIndex. The two sizes, 24
		// and 14, are the same values that updateTextSizes applies later.
		adapter = new TextAdapter(context, items, 0, textSizeSelected,
				textSizeNormal);
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(selectedIndex);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		// This runs each time the wheel's current item changes. It only restyles labels;
		// selectedIndex is left untouched here.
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
				// This is the only place selectedIndex is written. A confirm tap therefore reports
				// the item where the last finished scroll stopped.
				selectedIndex = wheel.getCurrentItem();
				String currentText = (String) adapter.getItemText(wheel
						.getCurrentItem());
				updateTextSizes(currentText, adapter);
			}
		});
	}

	/**
	 * 计算文本字大小
	 *
	 * @param currentText
	 * @param adapter
	 */
	public void updateTextSizes(String currentText, TextAdapter adapter) {
		// Compares each item view held by the adapter with currentText by string value. Matching
		// views get textSizeSelected and all others get textSizeNormal. For example, if the second
		// string is current, the first view is set to 14 and the second to 24. Matching is by
		// text, so identical labels would all be enlarged. Each held view must be a TextView, or
		// the cast fails.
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_sure:
				// selectedIndex comes from the wheel's current item over the two-entry list, so it
				// ranges from 0 to 1.
				callback.oneIntOneString(typeId, items.get(selectedIndex));
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			// A click on any other view id does nothing and leaves the popup open.
			default:
				break;
		}
	}

	/**
	 * 文字适配器
	 */
	private class TextAdapter extends AbstractWheelAdapter {
		ArrayList<String> items;

		protected TextAdapter(Context context, ArrayList<String> items,
		                      int currentItem, int selectedTextSize, int normalTextSize) {
			super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, normalTextSize);

			this.items = items;
			// Tells the base adapter which child view inside the row layout receives the item
			// text.
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Adds nothing; it returns whatever the base class builds for this index.
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
}
