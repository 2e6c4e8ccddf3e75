/*
 * Draws a horizontal bar of 24 fixed colours that the user presses and drags along to pick one.
 * onDraw paints one rectangle for each colorList entry, stored as a decimal "r-g-b" string, and
 * puts a thumb under the bar at thumbX. Touch events move thumbX. applyCurrentColor then turns the
 * segment under the thumb into a #rrggbb string, shows it in the preview circle and applies it to
 * the target edit box according to targetType. It also records the colour in the text data held by
 * TextEditActivity. setTargets supplies the preview and the target; without them only
 * selectedColor is updated.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.edit.TextEditActivity;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.util.ArrayList;

/**
 * 颜色选择
 */
public class ColorChooseView extends ImageView{
	/**画笔*/
	Paint colorPaint=new Paint();
	/**滑块画笔*/
	Paint thumbPaint=new Paint();
	/**边框画笔*/
	Paint borderPaint=new Paint();
	
	Bitmap thumbBitmap;
	
	/**区段数*/
	static int segmentCount=24;
	/**
	 * Bar width: the screen width less 140 dp.
	 */
	int paletteWidth;
	/**当前bar条高度*/
	int barHeight;
	int thumbSize;
	/**
	 * Integer division leaves up to 23 pixels over; onDraw stretches the last rectangle across
	 * them. Example: a 500 px bar gives 20 px segments covering 480 px.
	 */
	int segmentWidth;
	
	Canvas canvas;
	
	/**存取所有控件颜色值(RGB)*/
	ArrayList<String> colorList=new ArrayList<String>();
	
	/**滑动触摸点*/
	PointF downPoint=new PointF();
	PointF movePoint=new PointF();
	
	float thumbX;//点横坐标，绘制滑块使用
	/**
	 * Screen x of the bar's left edge, taken from the first press, so thumbX is a position
	 * relative to the bar.
	 */
	float leftEdge;
	
	/**是否按下*/
	boolean pressed=false;
	
	CircleImgView preview;
	BorderEditText targetEdit;
	int targetType;//修改类型:1文字颜色,2文字背景色,3边框颜色,4填充颜色
	/**
	 * Static, so the last picked colour is shared by every instance.
	 */
	static String selectedColor;
	
	SpannableString spannable;//文字背景色使用
	
	
	
	public ColorChooseView(Context context) {
		this(context,null);
	}

	public ColorChooseView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ColorChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
		addDefaultColors();
	}
	
	void initLayout(Context context){
		paletteWidth=CommonUtils.getScreenWidth(context)-CommonUtils.dpToPx(context, 140);
		barHeight=CommonUtils.dpToPx(context, 10);
		
		//设置抗锯齿
		colorPaint.setAntiAlias(true);
		/**设置一个段的宽度*/
		segmentWidth=paletteWidth/segmentCount;
		thumbBitmap=BitmapFactory.decodeResource(context.getResources(), R.mipmap.colorchoose_triangle);
		thumbSize=CommonUtils.dpToPx(context, 15);
		
		thumbPaint.setAntiAlias(true);
		thumbPaint.setColor(context.getResources().getColor(R.color.white));
		
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(context.getResources().getColor(R.color.graytext));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas=canvas;
		//画左侧参考线
		canvas.drawLine(0, 0,1,barHeight, borderPaint);
		
		// Each "r-g-b" entry becomes two-digit hex parts. Example: "0-85-192" gives 0, 55 and c0;
		// the 0 is padded to 00, so the colour is #0055c0.
		for (int i=0;i<colorList.size();i++) {
			//根据色值绘制矩形
			String[] color=colorList.get(i).split("-");
			String r=color[0];
			String g=color[1];
			String b=color[2];
			r=Integer.toHexString(Integer.parseInt(r));
			g=Integer.toHexString(Integer.parseInt(g));
			b=Integer.toHexString(Integer.parseInt(b));
			if (r.length()==1) {
				r="0"+r;
			}
			if (g.length()==1) {
				g="0"+g;
			}
			if (b.length()==1) {
				b="0"+b;
			}
			colorPaint.setColor(Color.parseColor("#"+r+g+b));
			
			float lx=0+(i*segmentWidth);//该块左(x)点坐标
			float rx=lx+segmentWidth;//右点坐标
			float ry=0+barHeight;//下点坐标
			
			//第一个矩形绘制坐标的改变
			if (i==0) {
				lx+=1;
			}
			
			//最后一个矩形绘制坐标的改变
			if (i==(colorList.size()-1)) {
				if (rx<paletteWidth) {
					rx=paletteWidth;
				}
			}
			canvas.drawRect(lx,0,rx,ry,colorPaint);
		}
		
		// The thumb sits just below the bar: while pressed it is the scaled triangle image,
		// otherwise a white square of the same size.
		if (pressed) {
			Bitmap orig=CommonUtils.scaleBitmap(thumbSize, thumbSize, thumbBitmap);
			canvas.drawBitmap(orig,thumbX,barHeight, thumbPaint);
		}else {
			canvas.drawRect(thumbX,barHeight,thumbX+thumbSize,barHeight+thumbSize,thumbPaint);
		}
	
	}
	
	//颜色值的获取
	void applyCurrentColor(){
		//通过按下矩形块的id，得所在rgb值
		int index=(int)(thumbX/segmentWidth);
		//触摸点超出色条范围时取两端的颜色
		if (index<0) {
			index=0;
		}
		if (index>colorList.size()-1) {
			index=colorList.size()-1;
		}
		String[] color=colorList.get(index).split("-");
		String r=color[0];
		String g=color[1];
		String b=color[2];
		r=Integer.toHexString(Integer.parseInt(r));
		g=Integer.toHexString(Integer.parseInt(g));
		b=Integer.toHexString(Integer.parseInt(b));
		if (r.length()==1) {
			r="0"+r;
		}
		if (g.length()==1) {
			g="0"+g;
		}
		if (b.length()==1) {
			b="0"+b;
		}
		selectedColor="#"+r+g+b;
		if (preview!=null) {
			preview.setBackgroundColor(Color.parseColor(selectedColor));
		}
		if (targetEdit!=null) {
			if (targetType == 1) {
				targetEdit.setTextColor(Color.parseColor(selectedColor));
				TextEditActivity.getInstance().getTextData().setTextColor(selectedColor);
			}else if(targetType==2){
				// A new spannable is built only when none was given or its text no longer matches
				// the box, so unchanged text keeps reusing the same spannable.
				if (spannable == null || !spannable.toString().equals(targetEdit.getText().toString())) {
					spannable =new SpannableString(targetEdit.getText());
				}
				BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor(selectedColor));
				// The span covers the whole text; EXCLUSIVE_INCLUSIVE lets text typed at the end
				// take the background too.
				spannable.setSpan(span, 0, targetEdit.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				targetEdit.setText(spannable);
				TextEditActivity.getInstance().getTextData().setTextBgColor(selectedColor);
			}else if(targetType==3){
				targetEdit.setColor(selectedColor);
				TextEditActivity.getInstance().getTextData().setBorderColor(selectedColor);
			}else if(targetType == 4){
				targetEdit.setSolid(selectedColor);
				TextEditActivity.getInstance().getTextData().setWholeColor(selectedColor);;
			}
		}
	}
	//设置预览控件和要修改的目标
	public void setTargets(CircleImgView preview,BorderEditText targetEdit,int targetType,SpannableString spannable){
		this.preview=preview;
		this.targetEdit=targetEdit;
		this.targetType=targetType;
		this.spannable=spannable;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the gesture, so the MOVE and UP events keep coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x=event.getRawX();
			downPoint.y=event.getRawY();
			Rect hitRect = new Rect();
			//调用getGlobalVisibleRect，如果view有活动的部分(包含x,y和宽*高)那么就会返回true。如果view是invisible或者gone，那么就会返回false(这时候rect是empty)。并且会把rect赋值为全局可见的部分.rect实例返回global可见的部分，x和y是对于最上面的坐标
			getGlobalVisibleRect(hitRect);
			/**滑动控件起点值有变换*/
			if (leftEdge == 0) {
				leftEdge=hitRect.left;
			}
			/** 实际点击距离: downPoint.x-hitRect.left */
			thumbX=downPoint.x-leftEdge;
			pressed=true;
			postInvalidate();
			applyCurrentColor();
			break;
		case MotionEvent.ACTION_UP:
			// Release only switches the thumb back to the square; the colour from the last move
			// stays applied.
			pressed=false;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			movePoint.x=event.getRawX();
			// Only x is used; the thumb is drawn wherever the finger is, even past either end,
			// while applyCurrentColor clamps the colour to the first or last entry.
			thumbX=movePoint.x-leftEdge;
			postInvalidate();
			applyCurrentColor();//颜色改变
			break;
		}
		return true;
	}
	
	/**
	 * 添加所有颜色值
	 */
	void addDefaultColors(){
		colorList.add("255-255-255");//白色
		colorList.add("180-180-180");//浅灰
		colorList.add("117-117-117");//中灰
		colorList.add("53-53-53");//深灰
		colorList.add("0-0-0");//黑色
		
		colorList.add("94-28-13");//深棕
		colorList.add("241-149-108");//浅棕
		
		colorList.add("255-160-180");//浅红
		
		colorList.add("200-150-255");//浅紫
		colorList.add("190-0-255");//紫色
		colorList.add("255-0-184");//玫红
		colorList.add("84-0-117");//紫黑
		
		colorList.add("0-0-142");//深蓝
		colorList.add("0-85-192");//宝蓝
		colorList.add("0-200-255");//天蓝
		colorList.add("125-255-255");//浅蓝
		colorList.add("79-99-0");//深绿
		
		colorList.add("34-182-0");//正绿
		colorList.add("140-253-153");//浅绿
		colorList.add("187-255-19");//黄绿
		colorList.add("255-240-0");//黄色
		
		colorList.add("255-162-0");//浅橙
		colorList.add("255-100-0");//橙色
		colorList.add("255-0-0");//红色
	}

	
}
