/*
 * Draws an EditText on top of a rounded rectangle: first a stroked outer border, then a filled
 * inner area, both laid out from the given view size and stroke width. The size comes from the
 * three-argument constructor or from setup. Either one stores the context and calls initPaints,
 * which starts both paints transparent with zero stroke and zero radius. The AttributeSet
 * constructors leave that work to a later setup call. The setters for stroke, dash, colours, alpha
 * and corner radius change the paints or rectangles and then call invalidate, so onDraw repaints
 * with the new values.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.norrorix.education.store.R;

public class BorderEditText extends EditText {
	Paint borderPaint=new Paint();//边框画笔
	Paint fillPaint=new Paint();//填充画笔
	/**
	 * The outer rectangle is inset by half the stroke so the centred stroke stays inside the view;
	 * the inner one is inset by a further half so the fill starts where the stroke ends.
	 */
	RectF outerRect=new RectF();
	RectF innerRect=new RectF();
    
	float strokeWidth;
	float arcRadius;
	
	/**
	 * View size in pixels as passed in, not measured; the rectangles are recomputed from it only
	 * by setSize, resize and initPaints.
	 */
	float viewWidth;
	float viewHeight;
	
	/**
	 * Colours are kept apart from the paints so resize can reapply them.
	 */
	int borderColor;
	int solidColor;
	
	Context context;

	public BorderEditText(Context context, float viewWidth, float viewHeight) {
		super(context);
		this.viewWidth=viewWidth;
		this.viewHeight=viewHeight;
		this.context=context;
		initPaints();
	}
	
	public BorderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets the stroke width and also turns on a dash whose dash and gap both equal the width.
	 * Example: size 4 in a 100 by 40 view gives an outer rectangle from 2,2 to 98,38 and an inner
	 * one from 4,4 to 96,36.
	 */
	public void setSize(float size){
		this.strokeWidth=size;
		borderPaint.setStrokeWidth(size);
		//设置虚线效果
		borderPaint.setPathEffect(new DashPathEffect(new float[]{size,size},0f));
		//重新计算矩形坐标
		outerRect.left = outerRect.top = strokeWidth * 0.5f;
		outerRect.right = viewWidth - strokeWidth * 0.5f;
        outerRect.bottom = viewHeight - strokeWidth * 0.5f;
        innerRect.left = innerRect.top = outerRect.left + strokeWidth * 0.5f;
        innerRect.right = outerRect.right - strokeWidth * 0.5f;
        innerRect.bottom = outerRect.bottom - strokeWidth * 0.5f;
		invalidate();
	}
	
	public void setArc(float arc){
		this.arcRadius=arc;
		invalidate();
	}
	
	public void setTran(int alpha){
		//设置边框画笔的透明度
		borderPaint.setAlpha(alpha);
		invalidate();
	}
	
	public void setup(Context context,float viewWidth,float viewHeight){
		this.viewWidth=viewWidth;
		this.viewHeight=viewHeight;
		this.context=context;
		initPaints();
	}
	
	/**
	 * Only the sizes change here; the stroke width last set by setSize is reused for the insets.
	 */
	public void resize(float vWidth,float vHeight){
		this.viewWidth=vWidth;
		this.viewHeight=vHeight;
		//重新初始化内部矩形Rect的值
		outerRect.left = outerRect.top = strokeWidth * 0.5f;
		outerRect.right = viewWidth - strokeWidth * 0.5f;
        outerRect.bottom = viewHeight - strokeWidth * 0.5f;
        innerRect.left = innerRect.top = outerRect.left + strokeWidth * 0.5f;
        innerRect.right = outerRect.right - strokeWidth * 0.5f;
        innerRect.bottom = outerRect.bottom - strokeWidth * 0.5f;
        //设置颜色值
		int borderAlpha = borderPaint.getAlpha();
		int fillAlpha = fillPaint.getAlpha();
		borderPaint.setColor(borderColor);
		fillPaint.setColor(solidColor);
		borderPaint.setAlpha(borderAlpha);
		fillPaint.setAlpha(fillAlpha);
		invalidate();
	}
	
	public void clearDash(){
		// 清除虚线效果
		borderPaint.setPathEffect(new DashPathEffect(new float[] {0, 0}, 0));
		invalidate();
	}
	
	public void setLongDash(){
		// 设置长虚线效果
		borderPaint.setPathEffect(new DashPathEffect(new float[] {strokeWidth * 4, strokeWidth}, 0));
		invalidate();
	}
	
	public void setShortDash(){
		// 设置短虚线效果
		borderPaint.setPathEffect(new DashPathEffect(new float[] {strokeWidth, strokeWidth}, 0));
		invalidate();
	}
	
	/**
	 * The string must be in a form Color.parseColor accepts, such as #RRGGBB; otherwise it throws
	 * IllegalArgumentException before the paint or stored colour changes.
	 */
	public void setColor(String color){
		//这个方法是给画笔设置颜色
		borderPaint.setColor(Color.parseColor(color));
		borderColor=Color.parseColor(color);
		invalidate();
	}
	
	public void setWAlpha(int alpha){
		//填充画笔透明度
		fillPaint.setAlpha(alpha);
		invalidate();
	}
	
	/**
	 * Same parsing rule as setColor; the stored solidColor is what resize reapplies.
	 */
	public void setSolid(String color){
		//填充画笔颜色
		fillPaint.setColor(Color.parseColor(color));
		solidColor=Color.parseColor(color);
		invalidate();
	}
	
	void initPaints(){
		strokeWidth=0.0f;
		//设置是否抗锯齿
        borderPaint.setAntiAlias(true);
        //设置画笔颜色
        borderPaint.setColor(context.getResources().getColor(R.color.transparent));
        borderColor = context.getResources().getColor(R.color.transparent);
		//设置画笔宽度
        borderPaint.setStrokeWidth(strokeWidth);
        //设置画笔风格为空心
        borderPaint.setStyle(Paint.Style.STROKE);
        
        //和上述填充画笔设置相同意义
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.transparent));
        // The fill starts fully transparent; setWAlpha raises it.
        fillPaint.setAlpha(0);
        solidColor = context.getResources().getColor(R.color.transparent);
        fillPaint.setStyle(Paint.Style.FILL);
        
        //设置圆角大小
        arcRadius=0.0f;
        
        Log.e("5656888",borderColor+"/"+solidColor);
        
        //矩形四个顶点坐标的赋值
        outerRect.left = outerRect.top = strokeWidth * 0.5f;
        outerRect.right = viewWidth - strokeWidth * 0.5f;
        outerRect.bottom = viewHeight - strokeWidth * 0.5f;
        innerRect.left = innerRect.top = outerRect.left + strokeWidth * 0.5f;
        innerRect.right = outerRect.right - strokeWidth * 0.5f;
        innerRect.bottom = outerRect.bottom - strokeWidth * 0.5f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//先画边框,再在内部矩形画填充颜色
		canvas.drawRoundRect(outerRect, arcRadius, arcRadius, borderPaint);
		canvas.drawRoundRect(innerRect, arcRadius, arcRadius, fillPaint);
		super.onDraw(canvas);
	}
}
