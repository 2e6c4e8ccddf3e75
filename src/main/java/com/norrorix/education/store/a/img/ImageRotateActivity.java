/*
 * Shows one local album image, lets the user turn it by quarter turns, then saves it to the images
 * folder and uploads it. The image comes as an ImageInfo extra. The handler decodes it from
 * mFilePath, applies rotations to the shared bitmap field and repaints the view after every
 * message. Sending saves the bitmap in the background and then starts an UploadTask.
 * oneIntOneString handles type 2 by passing its string to MutiCallActivity and closing the image
 * screens.
 */
package com.norrorix.education.store.a.img;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.thread.upload2.UploadTask;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.CatalogCallback;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageRotateActivity extends BaseActivity implements View.OnClickListener,CatalogCallback
{
	private ImageInfo imageInfo = new ImageInfo();
	private String filePrefix = ""; //本地文件路径
	private Bitmap bitmap = null;

	private RelativeLayout backView;
	private ImageView leftButton,rightButton;
	private TextView sendTextView;
	private ImageView showImageView;
	private WaitDialog loadingDialog;//转圈圈对话框

	public static void start(Context context, ImageInfo imageInfo) {
		Intent intent = new Intent(context, ImageRotateActivity.class);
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
		// Queued, so the first decode runs after onCreate returns. It reads imageInfo.mFilePath,
		// so only local images show here.
		handler.sendEmptyMessage(msgRefresh);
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
		imageInfo = (ImageInfo) getIntent().getSerializableExtra("mImageInfo");
		// Saved copies go to the images folder, not the homework photo folder.
		filePrefix = PathUtils.getImagesPath(this);
	}

	@Override
	public void initUI() {
		backView=(RelativeLayout)findViewById(R.id.back_view);
		showImageView=(ImageView)findViewById(R.id.show_img);
		leftButton=(ImageView)findViewById(R.id.left_btn);
		rightButton=(ImageView)findViewById(R.id.right_btn);
		sendTextView=(TextView)findViewById(R.id.send_text);
	}

	@Override
	public void addEventListener() {
		backView.setOnClickListener(this);
		sendTextView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	/**
	 * Message codes for the handler; every message, including an unknown code, ends with the
	 * repaint below.
	 */
	private final int msgRotateLeft=0;
	private final int msgRotateRight=1;
	private final int msgReserved=2;
	private final int msgRefresh=3;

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
					// -90 degrees for left, +90 for right; the result swaps width and height, so
					// 480x800 becomes 800x480.
					matrix.setRotate(msg.what==msgRotateLeft ? -90f : 90f);
					int outWidth = bitmap.getWidth();
					int outHeight = bitmap.getHeight();
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
				}
				break;
				case msgRefresh:
					    // Decodes the file afresh, so a refresh replaces any rotated picture with
					    // the file's own orientation; it then falls through to the shared repaint.
					    bitmap=scaleBitmap(BitmapFactory.decodeFile(imageInfo.mFilePath));
				default:
					break;
			}
			// Runs after every case, so a rotation needs no separate refresh message.
			Drawable drawable=new BitmapDrawable(getResources(),bitmap);
			showImageView.setImageDrawable(drawable);
		}
	};

	/**
	 * Same downscale as the homework screen: a JPEG re-encode, a bounds-only decode, then a
	 * sampled RGB_565 decode aimed at 480x800. Example: a 3000x2000 photo samples at 3000/480 =
	 * 6.25, cut to 6.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// After integer division this triggers from 1025 KB up.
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

		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);
		return bitmap;
	}
	/**
	 * Saves the bitmap with BitmapFileSaver into filePrefix in the background and records its path
	 * and size in imageInfo. It then uploads the saved file through UploadTask, passing the file
	 * name and the type 2.
	 */
	private void uploadImage()
	{
		new AsyncTask<String,Integer,Bitmap>()
		{
			@Override
			protected void onPreExecute()
			{
				loadingDialog = new WaitDialog(ImageRotateActivity.this);
				loadingDialog.setMessage(R.string.jm_upload_album_str);
				loadingDialog.setCancelable(false);
			}

			@Override
			protected Bitmap doInBackground(String... params)
			{
				//保存编辑后的图片
				if(bitmap==null)
				{
					StoreUtils.dismissWaitDialog(loadingDialog);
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
				startUpload(resultBitmap);
			}

			protected void startUpload(Bitmap editBitmap)
			{
			      // Reads mMd5Path and mFileName, which doInBackground set before onPostExecute
			      // runs.
			      new UploadTask(ImageRotateActivity.this,null,ImageRotateActivity.this,new File(imageInfo.mMd5Path),
							  imageInfo.mFileName,2).upload();
			}
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		if (StoreUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId())
		{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.left_btn:
				handler.sendEmptyMessage(msgRotateLeft);
				break;
			case R.id.right_btn:
				handler.sendEmptyMessage(msgRotateRight);
				break;
			case R.id.send_text:
				uploadImage();
				break;
		}
	}

	/**
	 * CatalogCallback entry. Type 2 sends the string to MutiCallActivity if it is open and closes
	 * the image screens; other types are ignored.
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
	 * Dismisses the wait dialog first, then closes ImageShowActivity and ImageCategoryActivity
	 * through their static instances and recycles the picture.
	 */
	public void finishAll() {
		StoreUtils.dismissWaitDialog(loadingDialog);

		if (ImageShowActivity.getInstance() != null) {
			ImageShowActivity.getInstance().finish();
		}
		if (ImageCategoryActivity.getInstance() != null) {
			ImageCategoryActivity.getInstance().finish();
		}

		if (bitmap != null)
			bitmap.recycle();
		finish();
		StoreUtils.finishWithRightTransition(ImageRotateActivity.this);
	}

	/**
	 * Bypasses the default back handling; the bitmap is not recycled and the other image screens
	 * stay open.
	 */
	@Override
	public void onBackPressed()
	{
		StoreUtils.finishWithRightTransition(this);
	}
}
