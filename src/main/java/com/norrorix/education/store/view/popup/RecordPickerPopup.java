/*
 * Shows a wheel of strings read from the record string-array resource. On confirm it sends the
 * chosen string, not its index, to a CatalogCallback along with typeId. The constructor inflates
 * dialog_picker_record and wires both buttons. It then loads items and builds the adapter, and
 * only after that binds the wheel listeners, which read that adapter. selectedText starts as a
 * fixed string and is replaced by the wheel's current label each time a scroll finishes. The sure
 * button sends whatever value it holds at that moment.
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
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.view.wheelview.OnWheelChangedListener;
import com.norrorix.education.store.view.wheelview.OnWheelScrollListener;
import com.norrorix.education.store.view.wheelview.WheelView;
import com.norrorix.education.store.view.wheelview.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike an index-based picker, it tracks the selection as the label text itself.
 */
public class RecordPickerPopup extends PopupWindow implements View.OnClickListener {

	/**
	 * 滚轮
	 */
	private WheelView wheelView;

	/**
	 * 学历数据
	 */
	private List<String> items = new ArrayList<String>();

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
	 * 选中文字大小
	 */
	private int textSizeSelected = 24;

	/**
	 * 普通文字大小
	 */
	private int textSizeNormal = 14;

	/**
	 * 选中的学历
	 */
	private String selectedText = "博士";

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
	 */
	public RecordPickerPopup(Context context, CatalogCallback callback,
	                         int typeId) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.typeId = typeId;
		View view = View.inflate(context, R.layout.dialog_picker_record, null);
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
		// initItems must run before bindWheelListeners, because the listeners dereference the
		// adapter that initWheel creates.
		initItems();
		bindWheelListeners();
	}


	/**
	 * 初始化Items
	 */
	private void initItems() {
		String[] strItems = context.getResources().getStringArray(R.array.record);
		// Arrays.asList wraps the resource array in a fixed-size list backed by that array.
		// Entries can be read and replaced, but not added or removed.
		items = Arrays.asList(strItems);
		initWheel();
	}

	/**
	 * 初始化滚轮
	 */
	private void initWheel() {
		// The last two arguments take the text sizes 24 and 14.
		adapter = new TextAdapter(context, items, 0, textSizeSelected,
				textSizeNormal);
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(adapter);
		// The wheel always opens on the first entry of the array.
		wheelView.setCurrentItem(0);
	}

	/**
	 * 绑定滚轮滚动监听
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
				// Stores the label at the stopping position. Later wheel changes restyle labels
				// but do not touch selectedText until the next scroll finishes.
				selectedText = (String) adapter.getItemText(wheel
						.getCurrentItem());
				updateTextSizes(selectedText, adapter);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (StoreUtils.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
			case R.id.btn_sure:
				// Sends the stored text, not a position in items.
				callback.oneIntOneString(typeId, selectedText);
				dismiss();
				break;
			// Any other clicked view, including cancel, closes the popup without calling the
			// callback.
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
		// Each item view held by the adapter whose text equals currentText is set to 24; all
		// others are set to 14. Every held view is cast to TextView.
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

	/**
	 * 文字适配器
	 */
	private class TextAdapter extends AbstractWheelAdapter {
		List<String> items;

		protected TextAdapter(Context context, List<String> items,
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
			return items.get(index);
		}
	}
}
