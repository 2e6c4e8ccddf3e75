/*
 * An ImageView that reports its measured width and height to an optional listener after every
 * measure pass.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{


	private OnMeasureListener measureListener;

	public void setOnMeasureListener(OnMeasureListener listener) {
		measureListener = listener;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnMeasureListener{
		void onMeasured(int width, int height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Called after super.onMeasure, so it gets this pass's final size; measuring can run
		// several times per layout.
		if (measureListener != null) {
			measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
}
