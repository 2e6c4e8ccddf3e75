/*
 * Shows three difficulty choices with the current one highlighted and reports the tapped choice to
 * a FilterListener as twoIntFilter(typeId, n), where n is 0, 1 or 2. The constructor stores level
 * before highlightLevel reads it, then binds the cancel view and the three choice views to this
 * listener. Tapping a choice sends its fixed number and closes the popup, whatever level was
 * highlighted. Cancel closes the popup without reporting anything.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;

/**
 * 作品难度选择PopupWindow
 *
 */
public class WorkLevelPopup extends PopupWindow implements
		View.OnClickListener {

	/**
	 * 难度1文本
	 */
	private TextView lowText;

	/**
	 * 难度2文本
	 */
	private TextView mediumText;

	/**
	 * 难度3文本
	 */
	private TextView higherText;

	/**
	 * 取消文本
	 */
	private TextView cancelButton;

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 选择监听器
	 */
	private FilterListener callback;

	/**
	 * 用于区分各个Filter
	 */
	private int typeId;

	/**
	 * 难度级别
	 */
	private int level = 0;

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param callback
	 * @param typeId
	 * @param level
	 */
	public WorkLevelPopup(Context context, FilterListener callback,
	                      int typeId, int level) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.typeId = typeId;
		this.level = level;
		View view = View.inflate(this.context, R.layout.popupwindow_choose_work_level, null);
		cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
		lowText = (TextView) view.findViewById(R.id.level_low_text);
		mediumText = (TextView) view.findViewById(R.id.level_medium_text);
		higherText = (TextView) view.findViewById(R.id.level_higher_text);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// highlightLevel depends on this.level, which is assigned above.
		highlightLevel();
		bindListeners();
	}

	/**
	 * 高亮选中的级别
	 */
	private void highlightLevel() {
		// Only levels 0, 1 and 2 get the blue text and blue-bordered background; any other value
		// leaves all three choices unstyled. For example, level 1 marks only mediumText.
		if (this.level == 0) {
			lowText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
			lowText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
		} else if (this.level == 1) {
			mediumText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
			mediumText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
		} else if (this.level == 2) {
			higherText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
			higherText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		lowText.setOnClickListener(this);
		mediumText.setOnClickListener(this);
		higherText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each choice view sends a fixed number that does not depend on level: low sends 0, medium
		// sends 1 and higher sends 2.
		switch (view.getId()) {
			case R.id.cancel_btn:
				dismiss();
				break;
			case R.id.level_low_text:
				callback.twoIntFilter(typeId, 0);
				dismiss();
				break;
			case R.id.level_medium_text:
				callback.twoIntFilter(typeId, 1);
				dismiss();
				break;
			case R.id.level_higher_text:
				callback.twoIntFilter(typeId, 2);
				dismiss();
				break;
			// Clicks on other views do nothing and leave the popup open.
			default:
				break;
		}
	}
}
