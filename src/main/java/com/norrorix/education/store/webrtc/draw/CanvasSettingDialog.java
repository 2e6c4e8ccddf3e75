/*
 * Shows the canvas settings as a DialogFragment: color, shape or eraser tool, and pen and eraser
 * sizes, all preset by the caller through the public fields. onAttach binds the host activity as
 * the CanvasSettingDialogListener. onCreateDialog inflates the layout, and init wires eight shape
 * buttons, five color buttons and two seek bars and highlights the preset choices. Clicks and seek
 * bar moves then update the fields and size labels. The positive button hands the final values to
 * the listener, and onResume stretches the window over the visible display frame.
 */
package com.norrorix.education.store.webrtc.draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrorix.education.store.R;

import java.util.ArrayList;
import java.util.List;

public class CanvasSettingDialog extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Public so the caller can preset the tool before the dialog is created; init reads it to pick
	 * the highlighted button.
	 */
	public DrawView.ActionType selectedActionType;
	public int selectedColor;
	/**
	 * Host activity, set in onAttach and called only by the positive button.
	 */
	private CanvasSettingDialogListener mListener;
	private SeekBar mPenSizeSeekbar;
	private SeekBar mEraserSeekbar;
	private List<String> mColorButtonList;
	private List<String> mShapeButtonList;
	public int currentSize;
	public int eraserCurrentSize;
	/**
	 * Root of the inflated layout. Every view lookup in this class goes through it, so it must be
	 * inflated before init runs.
	 */
	private View dialogView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement CanvasSettingDialogListener; otherwise attaching
			// fails with a ClassCastException that names the activity.
			mListener = (CanvasSettingDialogListener) activity;
		}
		catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The layout is inflated without a parent because the builder hosts it. init must follow
		// so that the buttons are wired and highlighted before the view is shown.
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.canvassetting, null);
		init();

		builder.setView(dialogView).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tool travels as its enum name, so FillecRect becomes "FillecRect", which
				// translateShapeType maps back. If no tool was ever set, the text is "null", which
				// translates to Path.
				mListener.onCanvasSettingDialogPositiveClick(CanvasSettingDialog.this, String.valueOf(selectedActionType),
						selectedColor, currentSize, eraserCurrentSize);

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Cancelling closes the dialog without calling the listener.
				CanvasSettingDialog.this.getDialog().cancel();
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Reads the preset values from the public fields rather than from intent extras, and adds a
	 * shape_triangle button to the shape group.
	 */
	private void init() {
		mColorButtonList = new ArrayList<String>();
		mShapeButtonList = new ArrayList<String>();
		// 构造所有颜色按钮的id
		mColorButtonList.add(String.valueOf(R.id.color_red));
		mColorButtonList.add(String.valueOf(R.id.color_blue));
		mColorButtonList.add(String.valueOf(R.id.color_yellow));
		mColorButtonList.add(String.valueOf(R.id.color_black));
		mColorButtonList.add(String.valueOf(R.id.color_white));

		mShapeButtonList.add(String.valueOf(R.id.shape_brush));
		mShapeButtonList.add(String.valueOf(R.id.shape_circle));
		mShapeButtonList.add(String.valueOf(R.id.shape_fillcircle));
		mShapeButtonList.add(String.valueOf(R.id.shape_erase));
		mShapeButtonList.add(String.valueOf(R.id.shape_line));
		mShapeButtonList.add(String.valueOf(R.id.shape_rect));
		mShapeButtonList.add(String.valueOf(R.id.shape_fillrect));
		mShapeButtonList.add(String.valueOf(R.id.shape_triangle));

		// 添加onclick监听
		for (int i = 0; i < mColorButtonList.size(); i++) {
			int viewId = Integer.parseInt(mColorButtonList.get(i));
			dialogView.findViewById(viewId).setOnClickListener(this);
		}
		for (int i = 0; i < mShapeButtonList.size(); i++) {
			int viewId = Integer.parseInt(mShapeButtonList.get(i));
			dialogView.findViewById(viewId).setOnClickListener(this);
		}

		mPenSizeSeekbar = (SeekBar) dialogView.findViewById(R.id.pen_size_seekbar);
		mEraserSeekbar = (SeekBar) dialogView.findViewById(R.id.eraser_size_seekbar);
		mPenSizeSeekbar.setOnSeekBarChangeListener(this);
		mEraserSeekbar.setOnSeekBarChangeListener(this);

		// Listeners are attached first, so each setProgress can call onProgressChanged, which
		// writes the clamped progress back and refreshes the labels.
		mEraserSeekbar.setProgress(eraserCurrentSize);
		mPenSizeSeekbar.setProgress(currentSize);

		// Any color other than the five constants, including the 0 of an unset field, falls back
		// to highlighting red.
		int colorViewId = R.id.color_red;
		if (selectedColor == Color.RED){
			colorViewId = R.id.color_red;
		} else if (selectedColor == Color.BLUE){
			colorViewId = R.id.color_blue;
		} else if (selectedColor == Color.YELLOW){
			colorViewId = R.id.color_yellow;
		} else if (selectedColor == Color.BLACK){
			colorViewId = R.id.color_black;
		} else if (selectedColor == Color.WHITE){
			colorViewId = R.id.color_white;
		}

		View selectedColorView = dialogView.findViewById(colorViewId);
		selectedColorView.setBackgroundResource(R.drawable.bg_selected);
		selectedColorView.setSelected(true);

		// Polygon maps to shape_triangle here. A null tool, as on a fresh instance, matches no
		// branch and leaves the brush highlighted.
		int shapeViewId = R.id.shape_brush;
		if (selectedActionType == DrawView.ActionType.Path){
			shapeViewId = R.id.shape_brush;
		} else if (selectedActionType == DrawView.ActionType.Circle){
			shapeViewId = R.id.shape_circle;
		} else if (selectedActionType == DrawView.ActionType.FilledCircle){
			shapeViewId = R.id.shape_fillcircle;
		} else if (selectedActionType == DrawView.ActionType.Rect){
			shapeViewId = R.id.shape_rect;
		} else if (selectedActionType == DrawView.ActionType.FillecRect){
			shapeViewId = R.id.shape_fillrect;
		} else if (selectedActionType == DrawView.ActionType.Line){
			shapeViewId = R.id.shape_line;
		} else if (selectedActionType == DrawView.ActionType.Polygon){
			shapeViewId = R.id.shape_triangle;
		} else if (selectedActionType == DrawView.ActionType.Eraser){
			shapeViewId = R.id.shape_erase;
		}
		View selecteShapeView = dialogView.findViewById(shapeViewId);
		selecteShapeView.setBackgroundResource(R.drawable.bg_selected);
		selecteShapeView.setSelected(true);

		// Fills both size labels with the preset values so they show before the first seek bar
		// move.
		refreshSize();
	}

	public static DrawView.ActionType translateShapeType(String typeStr) {
		DrawView.ActionType shapeType = DrawView.ActionType.Path;

		if (typeStr.compareToIgnoreCase("Path") == 0) {
			shapeType = DrawView.ActionType.Path;
		} else if (typeStr.compareToIgnoreCase("Circle") == 0) {
			shapeType = DrawView.ActionType.Circle;
		} else if (typeStr.compareToIgnoreCase("FilledCircle") == 0) {
			shapeType = DrawView.ActionType.FilledCircle;
		} else if (typeStr.compareToIgnoreCase("Line") == 0) {
			shapeType = DrawView.ActionType.Line;
		} else if (typeStr.compareToIgnoreCase("Rect") == 0) {
			shapeType = DrawView.ActionType.Rect;
		} else if (typeStr.compareToIgnoreCase("FillecRect") == 0) {
			shapeType = DrawView.ActionType.FillecRect;
		} else if (typeStr.compareToIgnoreCase("Polygon") == 0) {
			shapeType = DrawView.ActionType.Polygon;
		} else if (typeStr.compareToIgnoreCase("Eraser") == 0) {
			shapeType = DrawView.ActionType.Eraser;
		}

		return shapeType;
	}

	/**
	 * A color click resets only the color buttons and a shape click only the shape buttons, so
	 * each group keeps one highlight. For example, picking the triangle keeps the current color
	 * highlighted and sets the tool to Polygon.
	 */
	@Override
	public void onClick(View view) {
		// 每次点击，首先设置选中的colorbutton的背景为unselected，然后设置当前colorbutton为bg_selected
		for (int i = 0; i < mColorButtonList.size(); i++) {
			if (view.getId() != Integer.parseInt(mColorButtonList.get(i))) {
				continue;
			}
			// 首先修改所有背景
			for (int k = 0; k < mColorButtonList.size(); k++) {
				View v = dialogView.findViewById(Integer.parseInt(mColorButtonList.get(k)));
				v.setBackgroundResource(R.drawable.bg_unselected);
				v.setSelected(false);
			}
			break;
		}
		// 每次点击，首先设置选中的shapebutton的背景为unselected，然后设置当前slectedShape的背景为bg_selected

		for (int i = 0; i < mShapeButtonList.size(); i++) {
			if (view.getId() != Integer.parseInt(mShapeButtonList.get(i))) {
				continue;
			}
			// 首先修改所有背景
			for (int k = 0; k < mShapeButtonList.size(); k++) {
				View v = dialogView.findViewById(Integer.parseInt(mShapeButtonList.get(k)));
				v.setBackgroundResource(R.drawable.bg_unselected);
				v.setSelected(false);

			}
			break;
		}

		// 设置按钮选中的bg
		View selectView = dialogView.findViewById(view.getId());

		// Highlighting comes after the reset loops; done earlier, the loop for this group would
		// clear it again.
		selectView.setBackgroundResource(R.drawable.bg_selected);
		selectView.setSelected(true);

		// 设置选中项
		switch (view.getId()) {
		case R.id.shape_brush:
			selectedActionType = DrawView.ActionType.Path;
			break;
		case R.id.shape_line:
			selectedActionType = DrawView.ActionType.Line;
			break;
		case R.id.shape_rect:
			selectedActionType = DrawView.ActionType.Rect;
			break;
		case R.id.shape_fillrect:
			selectedActionType = DrawView.ActionType.FillecRect;
			break;
		case R.id.shape_circle:
			selectedActionType = DrawView.ActionType.Circle;
			break;
		case R.id.shape_fillcircle:
			selectedActionType = DrawView.ActionType.FilledCircle;
			break;
		case R.id.shape_triangle:
			selectedActionType = DrawView.ActionType.Polygon;
			break;
		case R.id.shape_erase:
			selectedActionType = DrawView.ActionType.Eraser;
			break;
		case R.id.color_red:
			selectedColor = Color.RED;
			break;
		case R.id.color_blue:
			selectedColor = Color.BLUE;
			break;
		case R.id.color_yellow:
			selectedColor = Color.YELLOW;
			break;
		case R.id.color_black:
			selectedColor = Color.BLACK;
			break;
		case R.id.color_white:
			selectedColor = Color.WHITE;
			break;
		default:
			break;
		}

	}

	/**
	 * Either label may be absent from the layout; a missing sizetext or erasersizetext is simply
	 * skipped.
	 */
	private void refreshSize() {
		TextView sizeText = (TextView) dialogView.findViewById(R.id.sizetext);
		if (null != sizeText)
			sizeText.setText(String.valueOf(currentSize));

		TextView eraserSizeText = (TextView) dialogView.findViewById(R.id.erasersizetext);
		if (null != eraserSizeText)
			eraserSizeText.setText(String.valueOf(eraserCurrentSize));
	}

	// action when seekbar progres changed

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {
		case R.id.pen_size_seekbar:
			currentSize = progress;

			break;
		case R.id.eraser_size_seekbar:
			eraserCurrentSize = progress;
			break;
		default:
			break;
		}

		// Labels are refreshed on every change, including the programmatic setProgress calls from
		// init.
		refreshSize();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Implemented by the host activity. It receives the tool as its enum name plus color, pen size
	 * and eraser size, only when the positive button is pressed.
	 */
	public interface CanvasSettingDialogListener {
		public void onCanvasSettingDialogPositiveClick(DialogFragment dialog, String selectedShaptType, int selectedColor,
				int brushSize, int eraserSize);
	}

	@Override
	public void onResume() {
		super.onResume();
		// getDialog() is set by now because onCreateDialog has run. The window takes the width and
		// height of the decor view's visible display frame and stays centered.
		Window window = getDialog().getWindow();

		Rect rect = new Rect();
		View v = window.getDecorView();
		v.getWindowVisibleDisplayFrame(rect);
		window.setLayout(rect.width(), rect.height());// 设置窗体大小
		window.setGravity(Gravity.CENTER);
	}
}
