/*
 * Shows a dimmed mask around a fixed 300×200 dp crop box and lets the user drag or pinch the
 * picture held by a separate ImageView underneath it. Touch gestures change that ImageView's
 * matrix directly, and imageLeft, imageTop, imageWidth and imageHeight mirror the matrix by hand.
 * When the save layout is clicked, the crop box is mapped back into the drawable's bitmap and cut
 * out. The result is written as a JPEG under external storage, two activity instances are
 * finished, and the file path goes to CourseMainActivity. Only the four-argument constructor runs
 * the setup, and the crop box lives in static fields shared by every instance.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.edit.ImageClipActivity;
import com.norrorix.education.store.courseedit.edit.PhotoMainActivity;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageClipView extends View {

	/**
	 * The values only need to differ from each other; mode starts at 0, which matches none of
	 * them, so ACTION_MOVE does nothing until a first ACTION_DOWN sets it.
	 */
	private static final int IMAGE_MODE_NONE = 0xaa;
	private static final int IMAGE_MODE_DRAG = 0xbb;
	private static final int IMAGE_MODE_ZOOM = 0xee;
	private static final int CROP_MODE_NONE = 0xcc;
	private static final int CROP_MODE_DRAG = 0xdd;

	/**
	 * Subtracted from the screen height when sizing the image and placing the box; at 0 the full
	 * display height is used.
	 */
	int topOffset = 0;

	/**
	 * 截图框的左、上、右、下坐标
	 */
	private static int clipLeft, clipTop, clipRight, clipBottom;
	/**
	 * 初始显示的图片高度、宽度
	 */
	private static int fitHeight, fitWidth;

	int screenWidth, screenHeight; // 手机屏幕的宽度、高度
	int bitmapWidth, bitmapHeight; // 原始宽度、高度
	private float downX, downY; // 手指按下时的坐标
	private int mode; // 标识当前模式：None、Drag、Zoom
	float imageLeft, imageTop; // 图片当前左上角坐标
	float startDistance; // 两只手指的距离
	float scale; // 图片放大倍数
	float scaleRatio; // 本次手势的缩放比例
	float minScale; // 图片最小允许的缩放倍数
	float touchX, touchY; // 手指触屏时的X、Y坐标
	/**
	 * Drag works from the total offset since ACTION_DOWN, and the difference from this value gives
	 * each event's step; zero in both means no move yet, and ACTION_UP resets it.
	 */
	float lastMoveX, lastMoveY; // 上一次计算时手指的累计移动距离
	float pivotX, pivotY; // 缩放中心
	/**
	 * Kept by hand alongside the matrix, so every matrix scale must also update these, or the drag
	 * clamps and crop math drift.
	 */
	float imageHeight, imageWidth; // 缩放后的图片高度、宽度
	float initialLeft, initialTop; // 图片初始坐标
	float zoomStartHeight, zoomStartWidth; // 开始缩放时的图片高度、宽度

	private Paint clipPaint, borderPaint, maskPaint;
	private Bitmap fillBitmap, fillBitmapCopy, sourceBitmap;

	private ChangeListener changeListener;

	private PointF pinchCenter;

	Matrix matrix;
	Context context;

	ImageView imageView;
	LocationListener locationListener;
	boolean zoomedIn;
	LinearLayout saveLayout;
	PorterDuffXfermode xfermode;

	/**
	 * Only this constructor runs initView; bitmap, imageView and bottom must be non-null, because
	 * initLayout reads all three.
	 */
	public ImageClipView(Context c, Bitmap bitmap, ImageView imageView,
			LinearLayout bottom) {
		super(c);
		this.context = c;
		sourceBitmap = bitmap;
		this.imageView = imageView;
		saveLayout = bottom;

		initView();
	}

	/**
	 * This constructor and the next skip initView, so paints, matrix, sourceBitmap and imageView
	 * stay null.
	 */
	public ImageClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void initView() {
		scale = 1;

		/**
		 * 获取手机屏幕的可用尺寸
		 */
		final WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		initLayout();

		// Must come after initLayout, because clipLeft and clipTop are used as the fill origin and
		// are set there.
		this.fillBitmap = createSolidBitmap(CommonUtils.dpToPx(context, 300),
				CommonUtils.dpToPx(context, 200), Color.WHITE, clipLeft, clipTop);
		this.fillBitmapCopy = createSolidBitmap(CommonUtils.dpToPx(context, 300),
				CommonUtils.dpToPx(context, 200), Color.WHITE, clipLeft, clipTop);

		touchX = 0f;
		touchY = 0f;

		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		clipPaint = new Paint();
		clipPaint.setAntiAlias(true);
		borderPaint = new Paint();
		borderPaint.setColor(Color.TRANSPARENT);
		borderPaint.setStrokeWidth(1);
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.BLACK);
		// Alpha 150 of 255 darkens everything outside the box while keeping the picture visible.
		maskPaint.setAlpha(150);
	}

	/**
	 * Fits the bitmap to the screen. With a density of 2, a 600×900 portrait bitmap gets width 600
	 * px and height 600/(600/900) = 900. Then fitScaleWidth is 1 and fitScaleHeight is 400/900 ≈
	 * 0.44, so minScale is 1.
	 */
	void initLayout() {
		bitmapWidth = sourceBitmap.getWidth();// 原始宽度、高度
		bitmapHeight = sourceBitmap.getHeight();

		/** 截图参数 */
		clipLeft = ((screenWidth - CommonUtils.dpToPx(context, 300)) / 2); // 300、200
		imageWidth = CommonUtils.dpToPx(context, 300);
		if (bitmapWidth < bitmapHeight) {
			imageHeight = imageWidth / ((float) bitmapWidth / bitmapHeight);// 高
		} else {
			// Landscape or square bitmaps fill the height less 54 dp. For example, 1920 − 108 =
			// 1812, and a 1200×800 bitmap then gets width 1812/800×1200 = 2718.
			imageHeight = screenHeight - topOffset - CommonUtils.dpToPx(context, 54);
			fitHeight = (int) imageHeight;
			imageWidth = (int) (imageHeight / bitmapHeight * bitmapWidth);
		}
		fitWidth = (int) imageWidth; // 宽
		/** 截图参数 */
		clipTop = ((screenHeight - topOffset - CommonUtils.dpToPx(context, 254)) / 2);
		clipRight = clipLeft + CommonUtils.dpToPx(context, 300);
		clipBottom = clipTop + CommonUtils.dpToPx(context, 200);

		/** 图片居中 */
		float fitScaleWidth = CommonUtils.dpToPx(context, 300) / imageWidth;// 计算放大倍数
		float fitScaleHeight = CommonUtils.dpToPx(context, 200) / imageHeight;// 计算放大倍数
		// The larger ratio is the scale at which the fitted image would just cover the box in both
		// directions.
		if (fitScaleWidth < fitScaleHeight) {
			minScale = fitScaleHeight;
		} else {
			minScale = fitScaleWidth;
		}
		// Matches the translation posted on the matrix below, so the mirrored corner and the
		// matrix start out equal.
		imageLeft = (screenWidth - imageWidth) / 2;
		imageTop = (0);
		initialLeft = imageLeft;
		initialTop = imageTop;
		matrix = new Matrix();
		matrix.setScale(imageWidth / bitmapWidth, imageHeight / bitmapHeight);
		matrix.postTranslate((screenWidth - imageWidth) / 2, (0));// 将图片居中显示

		imageView.setImageMatrix(matrix);
		// 缩放中心
		pivotX = screenWidth / 2;
		pivotY = imageHeight / 2;

		saveLayout.setOnClickListener(new SaveClickListener());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/** 绘制截图背景 */
		canvas.drawRect(0, 0, screenWidth, clipTop, maskPaint);
		canvas.drawRect(0, clipTop, clipLeft, screenHeight, maskPaint);
		canvas.drawRect(clipLeft, clipBottom, screenWidth, screenHeight, maskPaint);
		canvas.drawRect(clipRight, clipTop, screenWidth, clipBottom, maskPaint);

		if (locationListener != null) {
			// Called on every redraw, not only when the box moves.
			locationListener.onClipRectChanged(clipLeft, clipTop, clipRight, clipBottom);
		}
		/** 绘制边框 */
		canvas.drawLine(clipLeft - 1.8f, clipTop - 1.8f, clipRight + 1.8f, clipTop - 1.8f, borderPaint);// 上
		canvas.drawLine(clipLeft - 1.8f, clipBottom + 1.8f, clipRight + 1.8f, clipBottom + 1.8f, borderPaint);// 下
		canvas.drawLine(clipLeft - 1.8f, clipTop - 1.8f, clipLeft - 1.8f, clipBottom + 1.8f, borderPaint);// 左
		canvas.drawLine(clipRight + 1.8f, clipTop - 1.8f, clipRight + 1.8f, clipBottom + 1.8f, borderPaint);// 右
		clipPaint.setColor(Color.TRANSPARENT);
		canvas.drawRect(clipLeft, clipTop, clipRight, clipBottom, clipPaint);

	}

	public void setLocationListener(LocationListener listener) {
		locationListener = listener;
	}

	/**
	 * Gives the distance between the first two pointers; with one pointer getX(1) throws, and 0 is
	 * returned.
	 */
	float spacing(MotionEvent event) {
		float distance = 0f;
		try {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			distance = (float) Math.sqrt(x * x + y * y);
		} catch (final Exception mE) {
		}
		return distance;
	}

	/**
	 * Returns (0,0) when the second pointer is missing, since both sums stay 0.
	 */
	PointF midPoint(MotionEvent event) {
		float x = 0f;
		float y = 0f;
		try {

			x = event.getX(1) + event.getX(0);
			y = event.getY(1) + event.getY(0);
		} catch (final Exception mE) {
		}
		return new PointF(x / 2, y / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (changeListener != null) {
				changeListener.onChanged("change self");
			} else {
				changeListener = null;
			}

			downX = event.getX();
			downY = event.getY();
			updateImageMode(downX, downY);

			break;
		case MotionEvent.ACTION_UP:

			// Clears the baseline so the next drag's first move starts from zero.
			lastMoveX = 0;
			lastMoveY = 0;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Zoom steps move the image's corner around pivotX and pivotY without updating
			// imageLeft and imageTop, so they are read back from the matrix when a finger lifts.
			RectF r1 = getImageRect();
			imageLeft = r1.left;
			imageTop = r1.top;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch needs more than 10 px between the fingers and a midpoint strictly inside the
			// box; otherwise the mode becomes NONE and later moves are ignored.
			startDistance = spacing(event);
			if (startDistance > 10f) {
				pinchCenter = midPoint(event);
				if (pinchCenter.x > clipLeft && pinchCenter.x < clipRight
						&& pinchCenter.y > clipTop && pinchCenter.y < clipBottom) {
					mode = IMAGE_MODE_ZOOM;
					zoomStartWidth = imageWidth;
					zoomStartHeight = imageHeight;
				} else {
					mode = IMAGE_MODE_NONE;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			switch (mode) {
			// IMAGE_MODE_NONE has no case here, so moves in that mode fall through the switch and
			// do nothing.
			case CROP_MODE_NONE:
				break;
			case IMAGE_MODE_DRAG:
				touchX = event.getX();
				touchY = event.getY();

				float moveX = touchX - downX;
				float moveY = touchY - downY;
				// The first move only sets the baseline. For example, down at x=100 and the first
				// move at 130 give dx = 0; a next move at 140 gives dx = 10.
				if ((lastMoveX == 0 && lastMoveY == 0)) {
					lastMoveX = moveX;
					lastMoveY = moveY;
				}
				float dx = moveX - lastMoveX;
				float dy = moveY - lastMoveY;

				// Each clamp keeps the image covering the box. For example, with imageLeft 230,
				// clipLeft 240 and dx 20, dx becomes 10 and the left edge lands on 240.
				if (dx + imageLeft > clipLeft) {
					dx = clipLeft - imageLeft;
				}
				if (dy + imageTop > clipTop) {
					dy = clipTop - imageTop;
					// 图片上边已在截图框下方时不再移动
					if (dy < 0) {
						dy = 0;
					}
				}
				if (dx + imageLeft + imageWidth < clipRight) {
					dx = clipRight - imageLeft - (int) imageWidth;
				}
				if (dy + imageTop + imageHeight < clipBottom) {
					dy = clipBottom - imageTop - (int) imageHeight;
				}

				// The matrix and the mirrored corner advance together.
				matrix.postTranslate(dx, dy);
				imageView.setImageMatrix(matrix);
				imageLeft = (imageLeft + dx);
				imageTop = (imageTop + dy);
				lastMoveX = moveX;
				lastMoveY = moveY;
				break;
			case IMAGE_MODE_ZOOM:
				float currentDistance = spacing(event);
				// Moves within 20 px of the starting distance are ignored, and startDistance is
				// not updated. So each later event outside that band applies one more step.
				if (currentDistance > startDistance + 20 || (currentDistance > 0 && currentDistance < startDistance - 20)) {
					// Only the raw ratio picks the branch below; every branch changes the matrix
					// by a fixed 0.8% per event, whatever the adjusted scaleRatio is.
					scaleRatio = currentDistance / startDistance;
					if (scale > 1 && scaleRatio < 1) {
						scaleRatio *= scale;
						if (scaleRatio < 1) {
							scaleRatio = 1;
						}
						if (scale - scaleRatio > 1) {
							scaleRatio = scaleRatio + (int) (scale - scaleRatio);
						}

						// 图片仍完全覆盖截图框时才缩小
						RectF rr = getImageRect();
						if (rr.left < clipLeft && rr.top < clipTop && rr.right > clipRight
								&& rr.bottom > clipBottom) {
							matrix.postScale(0.992f, 0.992f, pivotX, pivotY);
							imageView.setImageMatrix(matrix);
							imageWidth *= 0.992f;
							imageHeight *= 0.992f;
							scale -= 0.008f;
							// Once scale is back at or below 1, later shrinks use the next branch,
							// which also requires scale ≥ minScale.
							if (scale <= 1) {
								zoomedIn = false;
							}
						}

					} else if (scaleRatio < 1 && !zoomedIn) {
						if (scale == 0) {
							scale = 1;
						} else if (scale < 1 && scale < scaleRatio) {
							scaleRatio = scale - (1 - scaleRatio);
						}
						if (scale > 0 && scale >= minScale) {
							RectF rr = getImageRect();

							if (rr.left < clipLeft && rr.top < clipTop && rr.right > clipRight
									&& rr.bottom > clipBottom) {
								matrix.postScale(0.992f, 0.992f, pivotX, pivotY);
								imageView.setImageMatrix(matrix);
								imageWidth *= 0.992f;
								imageHeight *= 0.992f;
								scale -= 0.008f;
							}
						}

					} else {
						if (scale == 0) {
							scale = 1;
						} else if (scale > 0 && scale < 1) {
							scaleRatio = scale + (scaleRatio - 1);
						}
						if (scale > scaleRatio) {
							scaleRatio = scale + scaleRatio;
							if (scaleRatio - scale > 1) {
								scaleRatio = scaleRatio - (int) (scaleRatio - scale);
							}
						}
						// Each event in this branch enlarges the image by 0.8% about the pivot and
						// raises scale by 0.008.
						matrix.postScale(1.008f, 1.008f, pivotX, pivotY);
						imageView.setImageMatrix(matrix);
						imageWidth *= 1.008f;
						imageHeight *= 1.008f;
						scale += 0.008f;

						if (scale > 1) {
							zoomedIn = true;
						}

					}
				}
				break;
			case CROP_MODE_DRAG:
				touchX = event.getX();
				touchY = event.getY();
				updateCropMode(touchX, touchY);
				postInvalidate();
				break;

			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	private void updateCropMode(float x, float y) {
		if ((x > clipLeft && y > clipTop && x < clipRight && y < clipBottom)) {
			mode = CROP_MODE_DRAG;
		} else {
			mode = CROP_MODE_NONE;
		}
	}

	/**
	 * The bounds are strict, so a touch exactly on an edge of the box starts no drag.
	 */
	private void updateImageMode(float x, float y) {
		// 判断当前点击处是否在截图框内
		if ((x > clipLeft && x < clipRight && y > clipTop && y < clipBottom)) {
			mode = IMAGE_MODE_DRAG;
		} else {
			mode = IMAGE_MODE_NONE;
		}
	}

	/**
	 * 创建一副纯色图片
	 * 
	 * @param w
	 *            图片宽度
	 * @param h
	 *            图片高度
	 * @param color
	 *            纯色填充
	 * @param x
	 *            画图Rect 左
	 * @param y
	 *            画图Rect 上
	 * @return
	 */

	private Bitmap createSolidBitmap(int w, int h, int color, int x, int y) {
		// 这里创建指定宽度，高度的Bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint pa = new Paint(Paint.ANTI_ALIAS_FLAG);
		pa.setColor(color);
		// The rectangle runs from (x, y) to (w, h) in the bitmap's own pixels. So with clipLeft
		// 240 and w 600, only columns 240–600 turn white, and an x at or beyond w leaves it
		// transparent.
		canvas.drawRect(x, y, w, h, pa);
		return bitmap;
	}

	/**
	 * Notified with a fixed string on every ACTION_DOWN when set.
	 */
	public interface ChangeListener {
		void onChanged(String src);
	}

	/**
	 * Receives the box in view pixels on every onDraw.
	 */
	public interface LocationListener {
		void onClipRectChanged(int left, int top, int right, int bottom);
	}

	/**
	 * Maps the bitmap's bounds through the ImageView's current matrix into screen coordinates; a
	 * drawable that is not a BitmapDrawable makes the cast throw ClassCastException.
	 */
	private RectF getImageRect() {
		Drawable d = imageView.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

		RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
		imageView.getImageMatrix().mapRect(rect);

		return rect;
	}

	/**
	 * Maps the box back into bitmap pixels by proportion. Take a 600×900 bitmap shown at 1200×1800
	 * with imageLeft −60, and a 600×400 box at clipLeft 240. Then srcWidth = 0.5×600 = 300,
	 * srcHeight = 400/1800×900 = 200, and srcLeft = 300/1200×600 = 150.
	 */
	Bitmap getClippedBitmap() {
		Drawable d = imageView.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

		if (bitmap == null) {
			return null;
		}

		// Depends on imageWidth and imageHeight matching the matrix.
		float cropHeightRatio = CommonUtils.dpToPx(context, 200) / imageHeight;// 计算放大倍数

		float cropWidthRatio = CommonUtils.dpToPx(context, 300) / imageWidth;

		int srcWidth = (int) (cropWidthRatio * bitmap.getWidth());
		int srcHeight = (int) (cropHeightRatio * bitmap.getHeight());
		float srcLeft = (clipLeft - imageLeft) / imageWidth * bitmap.getWidth();
		float srcTop = (clipTop - imageTop) / imageHeight * bitmap.getHeight();

		int x0 = (int) srcLeft;
		int y0 = (int) srcTop;
		// Clamps the source to the bitmap. The output keeps its full srcWidth×srcHeight size, so
		// any part trimmed here is left transparent at the right or bottom.
		if (x0 < 0)
			x0 = 0;
		if (y0 < 0)
			y0 = 0;
		int x1 = x0 + srcWidth;
		int y1 = y0 + srcHeight;
		int destWidth = srcWidth;
		int destHeight = srcHeight;

		if (x1 > bitmap.getWidth()) {
			x1 = bitmap.getWidth();
			destWidth = bitmap.getWidth() - x0;
		}
		if (y1 > bitmap.getHeight()) {
			y1 = bitmap.getHeight();
			destHeight = bitmap.getHeight() - y0;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		Rect src = new Rect(x0, y0, x1, y1);
		Rect dst = new Rect(0, 0, destWidth, destHeight);
		// ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888.
		Bitmap bmp = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, src, dst, paint);

		return bmp;
	}

	class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bitmap clip = getClippedBitmap();
			// The folder sits at the root of external storage and is created when absent.
			String imagePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/courseware"
					+ File.separator;
			File folder = new File(imagePath);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			// The name is the md5 of the current time in milliseconds, with no extension.
			String fileName = String.valueOf(System.currentTimeMillis());
			fileName = CommonUtils.md5(fileName); // 文件名称取MD5
			File file = new File(imagePath + fileName);
			FileOutputStream fOut = null;
			try {
				// When the file can't be opened, the clip is recycled and no activities are
				// finished or notified.
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				clip.recycle();
				return;
			}
			try {
				// Quality 100 is the highest JPEG setting.
				clip.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} finally {

				// These steps run in finally, so the activities are closed and the path is handed
				// on even when compressing fails.
				try {
					fOut.flush();
					fOut.close();
					clip.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != PhotoMainActivity.getInstance()) {
					PhotoMainActivity.getInstance().finish();
				}

				if (null != ImageClipActivity.getInstance()) {
					ImageClipActivity.getInstance().finish();
				}

				if (null != CourseMainActivity.getInstance()) {
					// Passes the saved file's path only when that activity instance exists.
					CourseMainActivity.getInstance().addImage(file.getPath(), 1);
				}
			}

		}
	}

}
