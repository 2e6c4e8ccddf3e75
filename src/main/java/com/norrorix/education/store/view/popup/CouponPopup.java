/*
 * Shows a full-screen, dimmed popup with a grid of string options and sends the index of the
 * tapped option to a FilterListener. The constructor stores its arguments and then runs four setup
 * steps in a fixed order, because each step uses views or fields that the step before it sets. The
 * list adapter gets this popup as its CodeListener, so an item tap comes back through
 * onItemSelected. That method forwards typeId with the index and closes the popup. Any click that
 * passes the fast-click check also closes the popup, without reporting anything.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.choose.StringChooseAdapter;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.itemdecoration.GridSpacesItemDecorationNoColor;

import java.util.ArrayList;

/**
 * 通用Coupon选择PopupWindow
 *
 */
public class CouponPopup extends PopupWindow implements View.OnClickListener,
		CodeListener {

	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	/**
	 * 类型Text
	 */
	private TextView typeText;

	/**
	 * 选项列表
	 */
	private RecyclerView recyclerView;

	/**
	 * RecyclerView布局管理器
	 */
	private GridLayoutManager layoutManager;

	/**
	 * RecyclerView Adapter
	 */
	private WrapperAdapter adapter;

	/**
	 * 选项列表
	 */
	private ArrayList<String> items = new ArrayList<>();

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * ContentView
	 */
	private View contentView;

	/**
	 * 回调
	 */
	private FilterListener callback;

	/** 用于区分各个Filter */
	private int typeId;

	/**
	 * 列表间距
	 */
	private int spacing;

	/**
	 * Passed on to StringChooseAdapter in initRecycler, together with items.
	 */
	private int spanCount;

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param callback
	 * @param typeId
	 * @param spanCount
	 * @param items
	 */
	public CouponPopup(Context context, FilterListener callback, int typeId,
					   int spanCount, ArrayList<String> items) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.typeId = typeId;
		// 10 dp converted to pixels, e.g. 20 px at density 2.0. The value is used for both
		// spacings of GridSpacesItemDecorationNoColor.
		spacing = StoreUtils.dpToPx(this.context, 10.0F);
		this.spanCount = spanCount;
		this.items = items;
		// The order matters. initViews reads contentView, which initView creates. bindListeners
		// and initRecycler then use the button and RecyclerView that initViews looks up.
		initView();
		initViews();
		bindListeners();
		initRecycler();
	}

	/***
	 * 初始化view
	 */
	public void initView() {
		// The layout is inflated without a parent, so its root layout params have no parent to
		// apply to. The popup's size is therefore set explicitly just below.
		contentView = View.inflate(this.context, R.layout.popupwindow_choose_coupon, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// 0xb0000000 is ARGB black with alpha 0xb0 (176 of 255). It draws a translucent dark layer
		// across the whole full-screen popup.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		recyclerView = (RecyclerView) contentView
				.findViewById(R.id.recycler_view);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
		typeText = (TextView) contentView.findViewById(R.id.type_text);
		typeText.setText(R.string.jm_please_choose_class_dete_str);
	}

	/**
	 * View绑定监听器
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 初始化RecyclerView
	 */
	private void initRecycler() {
		// Passing this as the CodeListener is what routes item taps to onItemSelected.
		// WrapperAdapter wraps the string adapter, which holds items and spanCount.
		adapter = new WrapperAdapter(new StringChooseAdapter(this.context, this, spanCount, items));
		// A vertical grid with three columns. The item decoration below gets the same pixel
		// spacing for both of its spacing arguments.
		layoutManager = new GridLayoutManager(this.context, 3, GridLayoutManager.VERTICAL, false);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new GridSpacesItemDecorationNoColor(spacing, spacing));
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	public void onClick(View view) {
		// When StoreUtils.isFastDoubleClick reports true, the click is ignored and the popup stays
		// open.
		if (StoreUtils.isFastDoubleClick()) {
			return;
		}
		// Every branch calls dismiss, so the view id only picks a label, not an outcome. Within
		// this class, only cancel_btn has this listener set.
		switch (view.getId()) {
			case R.id.cancel_btn:
				dismiss();
				break;
			case R.id.btn_sure:
				dismiss();
				break;
			default:
				dismiss();
				break;
		}
	}

	@Override
	public void onItemSelected(int index) {
		callback.twoIntFilter(typeId, index);
		dismiss();
	}
}
