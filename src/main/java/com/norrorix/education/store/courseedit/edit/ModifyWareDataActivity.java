/*
 * Edits a courseware item's title, description and cover. The item is read from WareDao by row id,
 * its URL-encoded name and description are decoded into the edit boxes, and the cover is loaded
 * with Glide. Choosing a cover runs a gallery pick (request 1) and then a 3:2 crop (request 2)
 * into a local file, whose path replaces coverimgpath. On save, submit uploads a local cover first
 * and then updateCourseWare posts the change. On success it updates the database row, the
 * in-memory WareInfo and the manager list entry at position, then closes the screen.
 */
package com.norrorix.education.store.courseedit.edit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.database.WareDao;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;


import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改课件资料
 */
public class ModifyWareDataActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in getIntentData and cleared in onDestroy; buildBaseParams and onBackPressed are given
	 * this field rather than this.
	 */
	public static ModifyWareDataActivity instance;

	private ImageView coverImage;

	private EditText titleEdit;
	private EditText descEdit;
	private Button coverButton;
	private Button saveButton;
	private ImageView backImage;
	private ScrollView scrollView;

	/**
	 * Local file the crop writes to; set in cropImage and read back when request 2 returns.
	 */
	private String imagePath;

	private WareInfo wareData;

	/**
	 * Index of this item in the CourseWareManageActivity list, passed to replaceCourseWare after a
	 * successful save.
	 */
	private int position = 0;

	/**
	 * 开启窗口
	 * 
	 * @param context
	 */
	public static void start(Context context, int rowid, int position) {
		Intent intent = new Intent(context, ModifyWareDataActivity.class);
		intent.putExtra("data", rowid);
		intent.putExtra("mPosition", position);
		context.startActivity(intent);
		StoreUtils.animateLeftIn(context);
	}

	@Override
	protected int layoutView() {
		return R.layout.activity_modify_ware_data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void getIntentData() {
		instance = this;
		position = getIntent().getIntExtra("mPosition", 0);
		// A missing "data" extra looks up row 0.
		wareData = WareDao.getInstance(ModifyWareDataActivity.this).getWare(getIntent().getIntExtra("data", 0));
	}

	@Override
	public void initUI() {
		coverImage = (ImageView) findViewById(R.id.imgcover);
		coverButton = (Button) findViewById(R.id.text_cover);
		saveButton = (Button) findViewById(R.id.btn_save);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		descEdit = (EditText) findViewById(R.id.edit_dis);
		backImage = (ImageView) findViewById(R.id.img_back);
		scrollView = (ScrollView) findViewById(R.id.scroll);

		try {
			// Stored values are URL-encoded in UTF-8, matching the URLEncoder calls in
			// updateCourseWare.
			titleEdit.setText(URLDecoder.decode(wareData.warename, "utf-8"));
			// An empty description shows placeholder text; because that text is non-empty, saving
			// without editing sends it as the description.
			descEdit.setText(wareData.warediscription != null && !wareData.warediscription.equals("") ? URLDecoder.decode(wareData.warediscription, "utf-8")
					: "课件内容介绍");
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
		loadCover();
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	public void addEventListener() {
		coverButton.setOnClickListener(ModifyWareDataActivity.this);
		saveButton.setOnClickListener(ModifyWareDataActivity.this);
		backImage.setOnClickListener(ModifyWareDataActivity.this);
	}

	/**
	 * 加载封面
	 */
	void loadCover() {
		if (wareData.coverimgpath != null && !wareData.coverimgpath.equals("")) {
			Glide.with(this).load(wareData.coverimgpath).asBitmap().into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(
						Bitmap resource,
						GlideAnimation<? super Bitmap> glideAnimation) {
					// A bitmap with no bytes falls back to the same yellow background used when
					// there is no cover path.
					if (resource != null && (resource.getByteCount() > 0)) {
						coverImage.setImageBitmap(resource);
					} else {
						coverImage
								.setBackgroundColor(getResources().getColor(R.color.yellowbg));
					}
				}
			});
		} else {
			coverImage.setBackgroundColor(getResources().getColor(R.color.yellowbg));
		}

		// The cover fills the screen width less 20 dp at a 3:2 ratio, matching the crop; a 1080 px
		// screen at density 3 gives 1020 × 680.
		int mWidth = CommonUtils.getScreenWidth(ModifyWareDataActivity.this) - CommonUtils
				.dpToPx(ModifyWareDataActivity.this, 20);
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) coverImage
				.getLayoutParams();
		mLayoutParams.width = mWidth;
		mLayoutParams.height = (int) (mWidth * 2.0F / 3.0F);
		coverImage.setLayoutParams(mLayoutParams);
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are dropped, so one tap starts at most one pick or
		// save.
		if (StoreUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.text_cover:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 is matched in onActivityResult, which hands the chosen image to
			// cropImage.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_save:
			String title = titleEdit.getText().toString();
			String dis = descEdit.getText().toString();
			// An empty title or description stops the save with a toast, and no request is sent.
			if (title.equals("") || dis.equals("")) {
				Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			submit(title, dis);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改内容
	 * 
	 * @param mTitle
	 * @param mContent
	 */
	void submit(final String mTitle, final String mContent) {
		// There are three cover cases: no cover sends an empty faceimg, a remote URL sends its
		// last three path segments, and a local path is uploaded first.
		if (wareData.coverimgpath.isEmpty()) {
			updateCourseWare(mTitle, mContent, "");
		} else {
			if (wareData.coverimgpath.startsWith("http")) {
				String[] strs = wareData.coverimgpath.split("/");
				int len = strs.length;
				updateCourseWare(mTitle, mContent, strs[len - 3] + "/"
						+ strs[len - 2] + "/" + strs[len - 1]);
			} else {// 本地路径 需要上传封面
				// A local path here comes from a crop result. The file is posted as "file", and
				// its name is also sent as the "filename" field.
				Map<String, String> params = StoreUtils
						.buildBaseParams(ModifyWareDataActivity.instance);
				File file = new File(wareData.coverimgpath);
				params.put("filename", file.getName());
				HttpClient
						.post()
						.params(params)
						.url("http://courseware.example:8081/indexapp.php?c=Upload&a=UploadFile")
						.addFile("file", file.getName(), file).build().connTimeOut(5000L)
						.execute(new HttpCallback() {
							@Override
							public void onResponse(Object response) {
								String json = (String) response;
								handleUploadResponse(json);
							}

							@Override
							public void onError(Call call, Exception e) {
							}

							/**
							 * 上传图片返回结果
							 * 
							 * @param json
							 */
							public void handleUploadResponse(String json) {
								JSONObject obj;
								try {
									obj = new JSONObject(json);
									// Only a success response continues, passing the server's
									// relative image path on to updateCourseWare.
									if (obj.getBoolean("success")) {
										String url = obj.getString("image");
										updateCourseWare(mTitle, mContent, url);
									}
								} catch (JSONException e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
						}

						);
			}
		}
	}

	/**
	 * 更新课件
	 * 
	 * @param mTitle
	 * @param mContent
	 */
	void updateCourseWare(final String mTitle, final String mContent,
			final String mUrl) {
		Map<String, String> params = StoreUtils
				.buildBaseParams(ModifyWareDataActivity.instance);
		// The controller and action go in the POST body together with the base params, not in the
		// URL.
		params.put("c", "CourseWare");
		params.put("a", "UpdateCourseWare");
		params.put("rid", String.valueOf(wareData.rid));
		params.put("coursewareid", String.valueOf(wareData.wareid));
		try {
			params.put("coursewarename", URLEncoder.encode(mTitle, "utf-8"));
			params.put("introduce", URLEncoder.encode(mContent, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Empty when there is no cover; otherwise the relative path worked out in submit or
		// returned by the upload.
		params.put("faceimg", mUrl);
		HttpClient.post().url("http://courseware.example:8081/indexapp.php")
				.params(params).build().execute(new HttpCallback() {
					@Override
					public void onResponse(Object response) {
						String json = (String) response;
						handleUpdateResponse(json);
					}

					public void handleUpdateResponse(String json) {
						try {
							JSONObject obj = new JSONObject(json);
							if (obj.getBoolean("success")) {
								Toast.makeText(ModifyWareDataActivity.this, "修改成功", Toast.LENGTH_SHORT)
										.show();
								// The database stores imgprefix + mUrl, or an empty path when mUrl is
								// empty, and the in-memory cover path changes only when mUrl is non-empty.
								WareDao.getInstance(
										ModifyWareDataActivity.this)
										.updateWare(mUrl.isEmpty() ? "" : wareData.imgprefix + mUrl,
												mTitle, mContent, wareData.wareid);
								wareData.warename = mTitle;
								wareData.warediscription = mContent;
								if (!mUrl.isEmpty()) {
									wareData.coverimgpath = wareData.imgprefix + mUrl;
								}
								// position must still point at this item in the list; the screen
								// finishes only on this success path.
								CourseWareManageActivity.getInstance()
										.replaceCourseWare(position, wareData);
								finish();
							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

					@Override
					public void onError(Call request, Exception e) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick or crop leaves the cover unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				cropImage(data.getData());
			} else if (requestCode == 2) {
				// A local path here makes submit take the upload branch on the next save.
				wareData.coverimgpath = imagePath;
				coverImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			}
		}

	}

	/**
	 * 裁剪选中的图片
	 * 
	 * @param uri
	 */
	void cropImage(Uri uri) {
		// Crops go into a courseware folder on external storage, which is created if absent.
		File fm = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/courseware" + File.separator);
		if (!fm.exists()) {
			fm.mkdirs();
		}
		// The file name is the MD5 of the current time in milliseconds, with no extension, so each
		// crop gets a new file.
		String image = CommonUtils.md5(String.valueOf(System.currentTimeMillis()));
		imagePath = Environment.getExternalStorageDirectory().getPath()
				+ "/courseware" + File.separator + image;
		Uri mOutPutPath = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			mOutPutPath =FileProvider.getUriForFile(this, "com.norrorix.education.store.fileprovider",new File(imagePath));
		}else {
			mOutPutPath = Uri.fromFile(new File(imagePath));
		}

		// 调用系统的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统的裁剪功能
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);//输出裁剪后的文件修改文件读写权限
		}
		intent.setDataAndType(uri, "image/*");
		// The 3:2 aspect matches the two-thirds height ratio that loadCover gives the cover view.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("return-data", false); // 设置为false,后面output等参数搭配
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutPath);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Request code 2 brings the result back to onActivityResult, which shows the file at
		// imagePath.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onBackPressed() {
		StoreUtils.finishWithRightTransition(instance);
	}
}
