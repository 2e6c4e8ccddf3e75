/*
 * Lets the user pick a local image through a hosted LocalImageFragment or take a camera photo,
 * then turns the photo into an ImageInfo and forwards it according to a switch type. A camera shot
 * passes through takePhoto, onActivityResult, displayImage, compressBitmap, fixOrientation,
 * saveImage and dispatchByType, and the bitmap and imageInfo fields carry the data between those
 * steps. start writes the switch type through DiyInfo before launching, and getIntentData reads it
 * back from there rather than from the intent. The static instance is set in getIntentData and
 * cleared in onDestroy, so other screens can reach or finish this activity while it exists.
 */
package com.norrorix.education.store.a.img;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.teacher.TeacherCertificateActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.fragment.image.LocalImageFragment;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.utils.file.BitmapFileSaver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCategoryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Also used as the fragment tag, so onRestoreInstanceState can find the LocalImageFragment
     * that initFragment added.
     */
    private String tag = ImageCategoryActivity.class.getSimpleName();
    private RelativeLayout backView;
    private TextView titleView;
    private LocalImageFragment fragment;

    private int switchType;//传递参数
    /**
     * Readers such as ImageCropActivity check it for null before calling finish on it.
     */
    public static ImageCategoryActivity instance;//静态引用

    public static ImageCategoryActivity getInstance() {
        return instance;
    }

    /**
     * The switch type is stored through DiyInfo instead of as an intent extra, and getIntentData
     * reads it back from there.
     */
    public static void start(Context context, int switchType){
        DiyInfo.setmSwitchType(context,switchType);
        context.startActivity(new Intent(context,ImageCategoryActivity.class));
        StoreUtils.animateLeftIn(context);
    }
    @Override
    protected int layoutView() {
        return R.layout.activity_main_fragment_with_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the fragment is added here. After recreation the fragment manager
        // restores the fragment and onRestoreInstanceState shows it, so only the pending camera
        // file needs restoring here.
        if (savedInstanceState == null){
            initFragment();
        } else if (savedInstanceState.getString("imageFile") != null){
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, onActivityResult would have no file to read if the activity is recreated
        // while the camera app is in front.
        if (imageFile != null){
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so other screens do not act on a destroyed activity through getInstance.
        instance = null;
        //清空图片内存缓存
        NativeImageLoader.getInstance().trimMemCache();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reuses the fragment restored under tag, so initFragment shows it instead of adding a
        // second copy. If the lookup returns null, a new fragment is added.
        fragment = (LocalImageFragment) getSupportFragmentManager().findFragmentByTag(tag);
        initFragment();
    }
    @Override
    public void getIntentData() {
        // initFragment passes the filePath and position read here as fragment arguments. position
        // is -1 when the extra is missing.
        switchType = DiyInfo.getmSwitchType(ImageCategoryActivity.this);
        instance = this;
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        position = intent.getIntExtra("position",-1);
        // Directory where saveImage writes the processed photo. instance is assigned above, so it
        // is non-null here.
        cacheDir = PathUtils.getImagesPath(instance);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(R.string.jm_photo_str);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null){
            fragment = new LocalImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("filePath",filePath);
            bundle.putInt("position",position);
            fragment.setArguments(bundle);
            transaction.add(R.id.content_view,fragment,tag);
        }else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Drops taps that StoreUtils judges too close to the previous one.
        if(StoreUtils.isFastDoubleClick()){
            return;
        }
        switch (view.getId()){
            case R.id.back_view:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key triggers onBackPressed. Returning false reports
        // the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            onBackPressed();
        }
        return false;
    }

    public void takePhoto(){
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the photo after the current time to the second, in the external storage root, so
        // two shots in the same second share a name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String fileName = dateFormat.format(new Date());
        imageFile = new File(Environment.getExternalStorageDirectory(),fileName + ".jpg");
        // Below API 24 the camera receives a plain file Uri. From API 24 on, exposing a file Uri
        // to another app throws FileUriExposedException, so a MediaStore row is inserted for the
        // same path and its content Uri is passed instead.
        if(currentapiVersion < Build.VERSION_CODES.N){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // A cancelled capture changes nothing on screen.
                if (resultCode == RESULT_OK){
                    // imageFile is set by takePhoto and kept across recreation through the saved
                    // instance state.
                    displayImage(imageFile.getAbsolutePath());
                }
                break;
            default:
                break;
        }
    }

    private void displayImage(String imagePath){
        // A null or empty path and an undecodable file both end in the same failure toast, and
        // nothing is dispatched.
        if (!TextUtils.isEmpty(imagePath)){
            Bitmap decoded = BitmapFactory.decodeFile(imagePath);
            if (decoded == null){
                StoreUtils.showToast(instance,"图片获取失败");
                return;
            }
            // The full-size decode above is replaced by a downsampled RGB_565 copy, which
            // fixOrientation then rotates and saves.
            bitmap = compressBitmap(decoded);
            fixOrientation(imagePath);
            Log.i(logTag, "displayImage: imagePath" + imagePath);
        }else {
            StoreUtils.showToast(instance,"图片获取失败");
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100, or at 50 if the first result exceeds 1024 KB.
     * It then decodes the bytes twice: once for bounds only, then with a sample size taken from
     * the longer side. Landscape images are measured against 480 px of width and portrait ones
     * against 800 px of height. For example, 3000×2000 gives be = (int)(3000/480) = 6, which
     * BitmapFactory rounds down to 4, giving 750×500. A square image takes neither branch and
     * keeps be = 1.
     */
    private Bitmap compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        if ((byteArrayOutputStream.toByteArray().length / 1024) > 1024) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(byteArrayInputStream,null,options);
        options.inJustDecodeBounds = false;
        int W = options.outWidth;
        int H = options.outHeight;
        int wl = 480;
        int hh = 800;
        int be = 1;
        if(W > H && W > wl){
            be = (int) (options.outWidth / (float) wl);
        }else if(W < H && H > hh){
            be = (int) (options.outHeight / (float) hh);
        }
        if(be <= 0){
            be = 1;
        }
        options.inSampleSize = be;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A fresh stream is needed because the bounds pass has already read the first one to its
        // end.
        byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        Bitmap bitmap1 = BitmapFactory.decodeStream(byteArrayInputStream,null,options);
        return bitmap1;

    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees and rotates bitmap by that amount.
     * Mirrored and missing orientations leave it as is. The tag is read from the file because
     * BitmapFactory does not apply EXIF rotation. If reading the tag throws IOException, saveImage
     * is skipped, so nothing is dispatched.
     */
    private void fixOrientation(String imagePath){
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = 0;
            if(ei != null){
                switch (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    default:
                        break;
                }
            }
            if(orientation != 0){
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Replaces bitmap with the rotated copy, so saveImage records the upright size,
                // with width and height swapped for 90 and 270.
                bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            }
            saveImage(imagePath, bitmap);
        }catch (IOException e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    private File imageFile;//拍照，后缓存的文件
    private Bitmap bitmap;
    private String filePath = null;
    private int position;
    private ImageInfo imageInfo = new ImageInfo();
    private String cacheDir = "";
    private final int minCount = 1;
    private final int maxCount = 1;
    private String logTag = "trh" + this.getClass().getSimpleName();
    /**
     * mFilePath keeps the original photo path, while mFileName is the name saveBitmap returns
     * under cacheDir, and mMd5Path joins that name to cacheDir. Width and height are those of the
     * processed bitmap. The bitmap is recycled after writing, so it must not be drawn afterwards.
     * dispatchByType runs even when bitmap is null, with imageInfo holding whatever it had before.
     */
    private void saveImage(String mFilePath,Bitmap bitmap){
        if(bitmap != null) {
            imageInfo.mFilePath = mFilePath;
            imageInfo.mFileName = BitmapFileSaver.getInstance().saveBitmap(bitmap, cacheDir, "", 1);
            imageInfo.mMd5Path = cacheDir + imageInfo.mFileName;
            imageInfo.mScreenHigh = bitmap.getHeight();
            imageInfo.mScreenWidth = bitmap.getWidth();
            imageInfo.mFilePrefix = cacheDir;
            //回收资源
            bitmap.recycle();
        }
        dispatchByType();
    }
    /**
     * 根据不同的activity 进入不同的界面
     */
    private void dispatchByType(){
        // Switch types not listed here do nothing and leave this screen open. The crop, rotate and
        // homework screens receive the whole ImageInfo, and UserClipActivity gets only the
        // original path. The last two cases pass the result to a live target screen if one exists,
        // then close this one.
        switch (switchType){
            case DiyInfo.CHOOSE_TOPIC_COVER_IMG:
                ImageCropActivity.start(instance,imageInfo);
                break;
            case DiyInfo.CHOOSE_USER_COVER_IMG:
                UserClipActivity.launch(instance,imageInfo.mFilePath);
                break;
            case DiyInfo.Add_PICTURE_FRAGMENT_IMG:
                ImageRotateActivity.start(instance,imageInfo);
                break;
            case DiyInfo.Add_HomeWork_Create_Topic:
            case DiyInfo.Add_HomeWork_Create_Answer:
            case DiyInfo.Add_HomeWork_Edit:
                ImageHomeWorkRotateImgActivity.start2(instance,imageInfo);
                break;
            case DiyInfo.Add_INTRODUCE_IMG:
                if (GraphicPresentationActivity.getInstance() != null){
                    GraphicPresentationActivity.getInstance().setImageInfo(imageInfo);
                }
                finishWithTransition();
                break;
            case DiyInfo.CHOOSE_TEACHER_CERTIFICATE:
                // The image is added to DiyInfo even when no TeacherCertificateActivity instance
                // exists to be notified.
                DiyInfo.addImage(imageInfo);
                if (TeacherCertificateActivity.getInstance() != null){
                    TeacherCertificateActivity.getInstance().onImagesSelected();
                }
                finishWithTransition();
                break;
        }

    }

    /**
     * 结束界面并执行退出动画
     */
    public void finishWithTransition(){
        this.finish();
        StoreUtils.finishWithRightTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Only runs the StoreUtils exit helper; super.onBackPressed is not called.
        StoreUtils.finishWithRightTransition(this);
    }

}
