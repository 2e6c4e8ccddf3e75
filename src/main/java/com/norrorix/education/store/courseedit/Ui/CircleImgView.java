/*
 * Shows a colour swatch as a filled circle 25 dp across, drawn in the top-left corner of the view.
 * setBackgroundColor is redirected to the circle's paint, so callers change the swatch colour
 * rather than the view background.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.util.CommonUtils;

/**
 * 圆形颜色预览控件
 */
public class CircleImgView extends ImageView {
	int radius;
	/**圆形画笔*/
	Paint paint;

	public CircleImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Integer division, so an odd pixel size loses its half pixel.
		radius = CommonUtils.dpToPx(context, 25) / 2;
		//初始成员变量
		paint = new Paint();
		paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.transparent));
	}

	public CircleImgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImgView(Context context) {
		this(context, null);
	}
	//绘制圆形
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(radius, radius, radius, paint);
	}
	
	//设置圆形的填充颜色
	@Override
	public void setBackgroundColor(int color) {
		// postInvalidate lets this be called from a non-UI thread as well.
		paint.setColor(color);
		postInvalidate();
	}
}
