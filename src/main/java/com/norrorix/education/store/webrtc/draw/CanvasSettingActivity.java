/*
 * Lets the user pick a drawing color, a shape or eraser tool, and pen and eraser sizes, starting
 * from values passed as intent extras. onCreate registers this class as the click listener for
 * five color and seven shape buttons and as the change listener for both seek bars. It then
 * restores the incoming state and highlights the matching buttons. Each click moves the highlight
 * within the clicked button's group and records the chosen color or tool; seek bar moves update
 * the size fields, and onResume keeps the screen landscape.
 */
package com.norrorix.education.store.webrtc.draw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.norrorix.education.store.R;

import java.util.ArrayList;
import java.util.List;

public class CanvasSettingActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Current tool; it starts from the "selectedshapetype" extra and changes on shape clicks.
	 */
	private DrawView.ActionType selectedActionType;
	/**
	 * ARGB color; clicks only ever set Color.RED, BLUE, YELLOW, BLACK or WHITE.
	 */
	private int selectedColor;
	/**
	 * Button ids are kept as decimal strings, so every use parses them back with Integer.parseInt.
	 * The list order only fixes the order in which listeners are attached and backgrounds are
	 * reset.
	 */
	private List<String> mColorButtonList;
	private List<String> mShapeButtonList;
	private int currentSize;
	private int eraserCurrentSize;
	private SeekBar mPenSizeSeekbar;
	private SeekBar mEraserSeekbar;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvassetting);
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

		// 添加onclick监听
		for (int i = 0; i < mColorButtonList.size(); i++) {
			int viewId = Integer.parseInt(mColorButtonList.get(i));
			// Every id must exist in the canvassetting layout; otherwise findViewById returns null
			// and setOnClickListener throws.
			findViewById(viewId).setOnClickListener(this);
		}
		for (int i = 0; i < mShapeButtonList.size(); i++) {
			int viewId = Integer.parseInt(mShapeButtonList.get(i));
			findViewById(viewId).setOnClickListener(this);
		}

		mPenSizeSeekbar = (SeekBar) findViewById(R.id.pen_size_seekbar);
		mEraserSeekbar = (SeekBar) findViewById(R.id.eraser_size_seekbar);
		mPenSizeSeekbar.setOnSeekBarChangeListener(this);
		mEraserSeekbar.setOnSeekBarChangeListener(this);

		// getExtras() returns null when the launching intent has no extras, so the caller must
		// supply these keys. A missing int key reads as 0, and a missing shape string reaches
		// translateShapeType as null.
		Bundle extras = getIntent().getExtras();
		selectedColor = extras.getInt("selectedcolor");
		String shapeStr = extras.getString("selectedshapetype");
		currentSize = extras.getInt("brushsize");
		eraserCurrentSize = extras.getInt("erasersize");

		selectedActionType = translateShapeType(shapeStr);

		// The listeners are already attached, so setProgress can call onProgressChanged, which
		// writes the progress, clamped to the bar's range, back into the size fields.
		mEraserSeekbar.setProgress(eraserCurrentSize);
		mPenSizeSeekbar.setProgress(currentSize);

		// Red is the fallback. An int that matches none of the five constants, such as 0 from a
		// missing extra, highlights the red button.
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

		View selectedColorView = findViewById(colorViewId);
		selectedColorView.setBackgroundResource(R.drawable.bg_selected);
		selectedColorView.setSelected(true);

		// Polygon has no button in this list, so a Polygon tool highlights the brush button while
		// selectedActionType stays Polygon.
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
		} else if (selectedActionType == DrawView.ActionType.Eraser){
			shapeViewId = R.id.shape_erase;
			}
		View selecteShapeView = findViewById(shapeViewId);
		selecteShapeView.setBackgroundResource(R.drawable.bg_selected);
		selecteShapeView.setSelected(true);
	}

	/**
	 * Matches the whole string against the enum names, ignoring case, and returns Path for
	 * anything else; for example, "circle" gives Circle and "Triangle" gives Path. typeStr must
	 * not be null because compareToIgnoreCase is called on it.
	 */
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
	 * Only the group that contains the clicked id is reset. Tapping blue clears the five color
	 * backgrounds but leaves the highlighted shape alone.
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
				View v = findViewById(Integer.parseInt(mColorButtonList.get(k)));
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
				View v = findViewById(Integer.parseInt(mShapeButtonList.get(k)));
				v.setBackgroundResource(R.drawable.bg_unselected);
				v.setSelected(false);

			}
			break;
		}

		// 设置按钮选中的bg
		View selectView = findViewById(view.getId());

		// Highlighting comes after the reset loops; done earlier, the loop would clear it again.
		// The switch below then maps the id to a tool or color, and other ids change neither
		// field.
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

	// action when seekbar progres changed

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// The moving bar is identified by its id. Both user drags and programmatic setProgress
		// calls arrive here.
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

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Landscape is requested only when another orientation is set, and before super.onResume runs.
	 */
	@Override
	public void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
	}
}
