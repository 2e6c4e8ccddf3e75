/*
 * Shows the image described by an incoming ImageInfo in a crop layout whose crop frame is four
 * fifths of the screen width. On confirm it crops the image, writes the result to the attachment
 * directory and closes the picker screens. getIntentData decodes the source and sizes the frame,
 * and initUI hands the bitmap to the layout. setupLayerView runs from onCreate after
 * super.onCreate and needs cropLayout and maxSize to be set already. Confirming runs cropImage,
 * showCropResult and saveCropped, then an AsyncTask sets mMd5Path and, on the main thread,
 * recycles bitmaps and finishes ImageShowActivity, ImageCategoryActivity and this activity.
 */
package com.norrorix.education.store.a.img;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.core.BaseLayerView;
import com.norrorix.education.store.utils.core.layer.CropLayerView;
import com.norrorix.education.store.utils.core.layer.CropShape;
import com.norrorix.education.store.utils.core.mask.CropMaskFactory;
import com.norrorix.education.store.view.crop.EnjoyCropLayout;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener{

    private ImageInfo imageInfo = new ImageInfo();
    /**
     * The ImageInfo travels as a Serializable extra and is read back with getSerializableExtra in
     * getIntentData.
     */
    public static void start(Context context,ImageInfo imageInfo){
        Intent intent = new Intent(context,ImageCropActivity.class);
        intent.putExtra("mImageInfo",imageInfo);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }
    @Override
    protected int layoutView() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Bitmap originalBitmap;//原图片

    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        imageInfo = (ImageInfo) intent.getSerializableExtra("mImageInfo");
        // Side length for the crop shape and the crop output. For example, a 1080 px screen width
        // gives 4*1080/5 = 864.
        maxSize = 4 * StoreUtils.getScreenWidth(ImageCropActivity.this)/5;
        storageDir = PathUtils.getAttachPath(ImageCropActivity.this);
        originalBitmap = cropBitmap;
        displayOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT,0);
        screenSize.set(StoreUtils.getScreenWidth(this),StoreUtils.getScreenHeight(this));
        // Falls back to a placeholder resource when the loader returns null, so initUI has a
        // bitmap to show.
        cropBitmap = decodeCropSource();
        if(cropBitmap == null){
            cropBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_user_before_loading);
        }
    }

    private EnjoyCropLayout cropLayout;
    @Override
    public void initUI() {
        cropLayout = (EnjoyCropLayout) findViewById(R.id.ll);
        cropLayout.setImage(cropBitmap,1);
        closeView = (RelativeLayout) findViewById(R.id.close_view);
        backView = (RelativeLayout) findViewById(R.id.back_view);
    }

    private RelativeLayout closeView,backView;
    @Override
    public void addEventListener() {
        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void setupLayerView() {
        BaseLayerView layerView = new CropLayerView(this);
        layerView.setMask(CropMaskFactory.createMask());
        // The crop shape is sized by maxSize, the same value later passed to crop.
        layerView.setShape(new CropShape(maxSize));
        cropLayout.setLayerView(layerView);
        cropLayout.setRestrict(true);
    }

    private int maxSize;
    @Override
    public void onClick(View view) {
        if(StoreUtils.isFastDoubleClick()){
            return;
        }
        switch (view.getId()){
            // The close view acts as the confirm button: it triggers the crop and the save.
            case R.id.close_view:
                cropImage();
                break;
            case R.id.back_view:
                onBackPressed();
                break;
        }
    }

    private Bitmap cropBitmap;
    /**
     * 裁剪
     */
    private void cropImage(){
        // Replaces cropBitmap, which held the decoded source, with the cropped result sized by
        // maxSize.
        cropBitmap = cropLayout.crop(1,maxSize);
        showCropResult(1);
    }

    private void showCropResult(int mode) {
        cropLayout.setCropVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        saveCropped();
    }

    private void saveCropped(){
        // saveBitmap runs on the click thread, and the name it returns is handed to saveAndFinish.
        saveAndFinish(BitmapFileSaver.getInstance().saveBitmap(cropBitmap,storageDir,"",1));
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    /**
     * 裁剪完成
     * @param md5
     */
    private void saveAndFinish(final String md5){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPostExecute(Void aVoid) {
                finishActivity(aVoid);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // A null or blank name leaves mMd5Path unchanged, but the screens still close.
                if(md5 != null && md5.trim().length() != 0){
                    fileMd5 = md5;
                    imageInfo.mMd5Path = storageDir + fileMd5;
                }
                return null;
            }

            protected void finishActivity(Void aVoid){
                // Recycles only bitmaps that are not already recycled, and nulls the fields so
                // they are not reused.
                if (cropBitmap != null && !cropBitmap.isRecycled()){
                    cropBitmap.recycle();
                    cropBitmap = null;
                }

                if (originalBitmap != null && !originalBitmap.isRecycled()){
                    originalBitmap.recycle();
                    originalBitmap = null;
                }

                // Closes the earlier picker screens through their static instances. Each is
                // checked for null, since it may already be gone.
                if (ImageShowActivity.getInstance() != null){
                    ImageShowActivity.getInstance().finish();
                }

                if (ImageCategoryActivity.getInstance() != null){
                    ImageCategoryActivity.getInstance().finish();
                }
                ImageCropActivity.this.finish();
                StoreUtils.finishWithRightTransition(ImageCropActivity.this);
            }
        }.execute();
    }

    private String fileMd5 = "";
    private String storageDir = "";
    private DisplayImageOptions displayOptions;
    private Point screenSize = new Point(0, 0);
    /**
     * 解码待裁剪的原图
     */
    private Bitmap decodeCropSource() {
        // The screen size is the decode target, and only the returned bitmap is used; the callback
        // does nothing.
        return NativeImageLoader.getInstance().loadNativeImage(imageInfo.mFilePath,screenSize,displayOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap sourceCache, String filePath) {

                    }
                });
    }
}
