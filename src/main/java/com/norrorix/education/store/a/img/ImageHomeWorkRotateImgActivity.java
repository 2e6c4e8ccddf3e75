/*
 * Shows one homework photo, lets the user turn it by quarter turns, and then either hands it to a
 * homework screen or opens it in an image editor and reloads the edited result. The image arrives
 * as an ImageInfo extra. A local file is decoded and downscaled by scaleBitmap, while a remote one
 * is fetched on a worker thread. Every load, rotation and repaint goes through the main-thread
 * handler, which keeps the current picture in the shared bitmap field. uploadImage saves that
 * bitmap to the homework photo folder before either branch reads the saved path.
 */
package com.norrorix.education.store.a.img;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.homework.edit.EditWorkActivity;
import com.norrorix.education.store.a.homework.teacher.TeacherCreateWorkTopicActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import me.kareluo.imaging.IMGEditActivity;

public class ImageHomeWorkRotateImgActivity extends BaseActivity implements View.OnClickListener,CatalogCallback
{
	/**
	 * Replaced by the intent extra in getIntentData; after an edit its source is switched to the
	 * edited local file.
	 */
	private ImageInfo imageInfo = new ImageInfo();
	private String filePrefix = ""; //本地文件路径
	/**
	 * Current picture on screen; each rotation and load replaces it rather than changing it, and
	 * finishAll recycles it.
	 */
	private Bitmap bitmap = null;

	private RelativeLayout backView;
	private ImageView leftButton,rightButton;
	private TextView sendTextView,editTextView;
	private ImageView showImageView;
	private WaitDialog loadingDialog;//转圈圈对话框
	/**
	 * Read from DiyInfo at start; decides which homework screen receives the image when it is
	 * sent.
	 */
	private int switchType;

	public static void start2(Context context, ImageInfo imageInfo) {
		Intent intent = new Intent(context, ImageHomeWorkRotateImgActivity.class);
		intent.putExtra("mImageInfo", imageInfo);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_image_rotate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Queued rather than handled inline, so the first decode happens only after onCreate
		// returns.
		handler.sendEmptyMessage(msgLoad);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void getIntentData() {
		// Keeps the screen on and lets this screen show full screen over the lock screen and wake
		// the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().getDecorView().setSystemUiVisibility(systemUiFlags());

		imageInfo = (ImageInfo) getIntent().getSerializableExtra("mImageInfo");
		filePrefix = PathUtils.getHomeworkPhotoPath(this);
		switchType = DiyInfo.getmSwitchType(this);
	}

	/**
	 * Immersive sticky exists only from KitKat, so older devices get just hidden navigation and
	 * full screen.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static int systemUiFlags() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			return flags;
		} else {
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			return flags;
		}
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout)findViewById(R.id.back_view);
		editTextView=(TextView)findViewById(R.id.edit_text);
		sendTextView=(TextView)findViewById(R.id.send_text);
		showImageView=(ImageView)findViewById(R.id.show_img);
		leftButton=(ImageView)findViewById(R.id.left_btn);
		rightButton=(ImageView)findViewById(R.id.right_btn);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		sendTextView.setOnClickListener(this);
		editTextView.setOnClickListener(this);
	}
	/**
	 * Message codes for the handler; requestEdit is instead the request code for the editor round
	 * trip.
	 */
	private final int msgRotateLeft=0;
	private final int msgRotateRight=1;
	private final int msgReserved=2;
	private final int msgRefresh=3;
	private final int msgLoad=4;
	private final int requestEdit=5;

	private Handler handler =new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msgRotateLeft:
				case msgRotateRight:
				{
					Matrix matrix = new Matrix();
					// A rotation before any picture has loaded, such as during a remote fetch, is
					// ignored.
					if (bitmap == null)
						break;
					// Left is -90 degrees and right is +90. createBitmap with this matrix swaps
					// the sides, so a 480x800 picture becomes 800x480, and filtering smooths the
					// resampled pixels.
					matrix.setRotate(msg.what==msgRotateLeft ? -90f : 90f);
					int outWidth = bitmap.getWidth();
					int outHeight = bitmap.getHeight();
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
					handler.sendEmptyMessage(msgRefresh);
				}
				break;
				case msgRefresh:
				{
					Drawable drawable=new BitmapDrawable(getResources(),bitmap);
					showImageView.setImageDrawable(drawable);
				}
				break;
				case msgLoad:
				{
					// Local files are downscaled before display; remote images are shown at their
					// decoded size.
					if(imageInfo.mFromType==ImageInfo.mFromType_Local)
					{//相册
						bitmap=scaleBitmap(BitmapFactory.decodeFile(imageInfo.mFilePath));
						handler.sendEmptyMessage(msgRefresh);
					}
					else
					{//网络
						loadRemoteImage();
					}
				}
				break;
				default:
					break;
			}
		}
	};
	/**
	 * Fetches imageInfo.mImagePath over HTTP off the main thread, then posts msgRefresh so the
	 * view is updated on the main thread. A malformed address or an I/O error is only logged.
	 */
	private void loadRemoteImage()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				URL url = null;
				try {
					url = new URL(imageInfo.mImagePath);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					handler.sendEmptyMessage(msgRefresh);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Re-encodes the picture as JPEG and decodes it again with a sample size, so its longer side
	 * lands near 480 or 800. The first decode reads only the bounds. The second decode needs a new
	 * stream over the same bytes because the first stream has been consumed.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Uses integer kilobytes, so this triggers from 1025 KB (1,049,600 bytes) upward; the
		// picture is then re-encoded at quality 50.
		if (baos.toByteArray().length /1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();//重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int widthRatio = 1;
		int outWidth = newOpts.outWidth;
		int outHeight = newOpts.outHeight;
		float screenWidth = 480f;
		float screenHight = 800f;
		// Example: 2000x1000 gives 2000/480 = 4.16, cut to 4; 1000x2000 gives 2000/800 = 2; a
		// square or small picture keeps 1.
		if (outWidth > outHeight && outWidth > screenWidth) {
			//如果宽度大的话根据宽度固定大小缩放
			widthRatio = (int) (newOpts.outWidth / screenWidth);
		} else if (outWidth < outHeight && outHeight > screenHight) {
			//如果高度高的话根据高度固定大小缩放
			widthRatio = (int) (newOpts.outHeight / screenHight);
		}
		if (widthRatio > 0) {
			newOpts.inSampleSize = widthRatio;
		} else {
			newOpts.inSampleSize = 1;
		}

		// Two bytes per pixel with no alpha, half the memory of ARGB_8888.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);
		return bitmap;
	}
	/**
	 * With isSend true, the saved image goes to the homework screen chosen by switchType and the
	 * image screens close; with false, the image editor opens on the saved copy. The save runs in
	 * doInBackground, so imageInfo is filled before onPostExecute reads it.
	 */
	private void uploadImage(final boolean isSend)
	{
		new AsyncTask<String,Integer,Bitmap>()
		{
			@Override
			protected void onPreExecute()
			{
				loadingDialog = new WaitDialog(ImageHomeWorkRotateImgActivity.this);
				loadingDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
				loadingDialog.setCancelable(false);
			}

			@Override
			protected Bitmap doInBackground(String... params)
			{
				//保存编辑后的图片
				if(bitmap==null)
				{
						return null;
				}
				imageInfo.mFileName = BitmapFileSaver.getInstance().saveBitmap(bitmap, filePrefix, "", 1);
				imageInfo.mMd5Path=filePrefix + imageInfo.mFileName;
				imageInfo.mScreenHigh=bitmap.getHeight();
				imageInfo.mScreenWidth=bitmap.getWidth();
				imageInfo.mFilePrefix=filePrefix;
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap resultBitmap)
			{
				// No picture was loaded, so nothing was saved and neither branch runs.
				if (resultBitmap == null)
				{
					StoreUtils.dismissWaitDialog(loadingDialog);
					return;
				}
				onImageProcessed(resultBitmap);
			}

			protected void onImageProcessed(Bitmap editBitmap)
			{
				if(isSend)
				{
					// Receivers are found through their static instances. If none is open, or
					// switchType matches neither case, no screen receives the image, but the
					// screens still close.
					switch (switchType) {
						case DiyInfo.Add_HomeWork_Create_Topic:
							if (TeacherCreateWorkTopicActivity.sInstance != null) {
								TeacherCreateWorkTopicActivity.sInstance.addImageItem(imageInfo);
							}
							break;
						case DiyInfo.Add_HomeWork_Edit:
							if (EditWorkActivity.getInstance() != null) {
								EditWorkActivity.getInstance().addImageItem(imageInfo);
							}
							break;
						}
					StoreUtils.dismissWaitDialog(loadingDialog);
					finishAll();
				}
				else
				{
					StoreUtils.dismissWaitDialog(loadingDialog);
					// A fresh output path each time. It is kept in a field because
					// reloadEditedImage reads it after the editor returns.
					savedFile = new File(filePrefix, UUID.randomUUID().toString() + ".jpg");
					Intent intent = new Intent(ImageHomeWorkRotateImgActivity.this,IMGEditActivity.class)
							.putExtra("EXTRA_IMAGE_PATH", imageInfo.mMd5Path)
							.putExtra("IMAGE_SAVE_PATH", savedFile.getAbsolutePath());
					startActivityForResult(intent, requestEdit);
				}
			}
		}.execute();
	}
	private File savedFile;
	/**
	 * Treats the editor's output as a local file and reuses msgLoad, so the edited image is
	 * downscaled like any local picture.
	 */
	private void reloadEditedImage()
	{
		imageInfo.mFromType=ImageInfo.mFromType_Local;
		imageInfo.mFilePath=savedFile.getAbsolutePath();
		handler.sendEmptyMessage(msgLoad);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case requestEdit:
				reloadEditedImage();
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (StoreUtils.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId())
		{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.edit_text:
				uploadImage(false);
				break;
			case R.id.send_text:
				uploadImage(true);
				break;
			case R.id.left_btn:
				handler.sendEmptyMessage(msgRotateLeft);
				break;
			case R.id.right_btn:
				handler.sendEmptyMessage(msgRotateRight);
				break;
		}
	}

	/**
	 * CatalogCallback entry. Only type 2 is handled: the string goes to MutiCallActivity when it
	 * is open, and then the image screens close.
	 */
	@Override
	public void oneIntOneString(int type, String str)
	{
		switch (type)
		{
			case 2:
				if(MutiCallActivity.getmIntance()!=null)
				{
					MutiCallActivity.getmIntance().getNewPicture(str);
				}
				finishAll();
				break;
		}
	}

	/**
	 * Closes the other open image screens through their static instances, then releases this
	 * screen's picture.
	 */
	public void finishAll() {
		if (ImageShowActivity.getInstance() != null) {
			ImageShowActivity.getInstance().finish();
		}
		if (ImageCategoryActivity.getInstance() != null) {
			ImageCategoryActivity.getInstance().finish();
		}

		if (ImagesPreviewSingleActivity.getInstance() != null) {
			ImagesPreviewSingleActivity.getInstance().finish();
		}
		// The view is cleared before recycling so it never draws a recycled bitmap.
		showImageView.setImageDrawable(null);
		if (bitmap != null)
			bitmap.recycle();
		finish();
		StoreUtils.finishWithRightTransition(ImageHomeWorkRotateImgActivity.this);
	}

	/**
	 * Skips the default back handling and only calls finishWithRightTransition, so unlike
	 * finishAll it leaves the other image screens open and the bitmap unrecycled.
	 */
	@Override
	public void onBackPressed()
	{
		StoreUtils.finishWithRightTransition(this);
	}
}
