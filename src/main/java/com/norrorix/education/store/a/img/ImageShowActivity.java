/*
 * Lets the user pick one or more images from a directory, copies each pick into the app's images
 * directory on a background thread, and then hands the result to the screen that asked for it.
 * getIntentData reads the directory and the selection mode, and showFragment puts an
 * ImageGridFragment over that directory into the content view. The confirm view checks that a pick
 * exists: a single image comes from the fragment's selectedImage, and a list comes from DiyInfo.
 * saveImages then runs processImage on each pick, and its onPostExecute chooses by switchType
 * whether to open a rotate screen or finish. A static instance field lets other screens reach the
 * live activity.
 */
package com.norrorix.education.store.a.img;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.a.teacher.TeacherCertificateActivity;
import com.norrorix.education.store.a.topic.GraphicPresentationActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.fragment.image.ImageGridFragment;
import com.norrorix.education.store.utils.ImageHelper;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.cache.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener, FilterListener {

    private String tag = ImageShowActivity.class.getSimpleName();
    /**
     * Set in getIntentData and cleared in onDestroy, so getInstance returns null once this screen
     * is destroyed.
     */
    public static ImageShowActivity instance;
    private RelativeLayout backView;
    private TextView titleText;
    private RelativeLayout operateView;
    private TextView operateText;
    public ImageGridFragment fragment;
    /**
     * Values up to DiyInfo.CHOOSE_IMG_LINE_LIST mean a single pick held in currentImage. Higher
     * values mean a multi-pick list read into imageList.
     */
    private int switchType;
    private ImageInfo currentImage;
    private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

    private String dirPath = "";
    private String picDirPath = "";
    private WaitDialog loadingDialog;
    /**
     * Supplied from outside through setHandler. onRestart sends it message 1 without a null check,
     * so it must be set before the activity restarts.
     */
    private Handler handler;

    public static ImageShowActivity getInstance() {
        return instance;
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_main_fragment_with_header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and onRestoreInstanceState finds it again by tag.
        if (savedInstanceState == null) {
            showFragment();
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
        // Trims the shared image memory cache, clears the static instance and cancels every
        // pending request on the application's request manager.
        NativeImageLoader.getInstance().trimMemCache();
        instance = null;
        MyApplication.getInstance().requestManager.cancelAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Looks the fragment up by the same tag that showFragment adds it under, so showFragment
        // shows the restored one instead of adding a second copy.
        fragment = (ImageGridFragment) getSupportFragmentManager().findFragmentByTag(tag);
        showFragment();
    }

    @Override
    public void getIntentData() {
        instance = this;
        switchType = DiyInfo.getmSwitchType(this);
        dirPath = getIntent().getStringExtra("dirPath");
        // The "dirPath" extra must be present, because it is dereferenced here. A trailing
        // separator is added when missing, so "/sdcard/DCIM" becomes "/sdcard/DCIM/" before the
        // fragment receives it.
        dirPath = dirPath.endsWith("/") ? dirPath : dirPath + File.separator;
        picDirPath = PathUtils.getImagesPath(instance);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateView.setVisibility(View.VISIBLE);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setText(R.string.jm_sure_str);
        // Posting to refreshHandler defers updateTitle to a later pass of the main looper instead
        // of running it inside initUI.
        refreshHandler.sendEmptyMessage(1);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTitle();
        }
    };

    private void updateTitle() {
        titleText.setText(getResources().getString(R.string.jm_choose_photo_str));
    }

    /**
     * Creates the grid fragment with dirPath as its argument the first time; otherwise it only
     * shows the one already held in fragment.
     */
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new ImageGridFragment();
            Bundle args = new Bundle();
            args.putString("dirPath", dirPath);
            fragment.setArguments(args);
            transaction.add(R.id.content_view, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so saveImages is not
        // started twice.
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
        case R.id.back_view:
            onBackPressed();
            break;
        case R.id.operate_view:
            // If nothing is picked, a toast is shown and the method returns without starting any
            // background work.
            if (switchType <= DiyInfo.CHOOSE_IMG_LINE_LIST) {
                currentImage = fragment.selectedImage;
                if (currentImage == null) {
                    StoreUtils.showToastResId(this, R.string.jm_please_choose_photo_str);
                    return;
                }
            } else {
                imageList = DiyInfo.getmImageList();
                if (imageList.size() == 0) {
                    StoreUtils.showToastResId(this, R.string.jm_please_choose_photo_str);
                    return;
                }
            }
            saveImages();
            break;
        default:
            break;
        }
    }

    private void saveImages() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                loadingDialog = new WaitDialog(ImageShowActivity.this);
                loadingDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
                loadingDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread. In multi-pick mode each ImageInfo in imageList is
                // rewritten in place; otherwise only currentImage is.
                if (switchType > DiyInfo.CHOOSE_IMG_LINE_LIST) {
                    for (int i = 0; i < imageList.size(); i++) {
                        ImageInfo image = imageList.get(i);
                        processImage(image);
                    }
                } else {
                    processImage(currentImage);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The introduce-image and teacher-certificate modes notify their caller if it is
                // still alive, then close this screen and the category screen. The picture and
                // homework modes open a rotate screen with currentImage and leave this one open.
                // Any other mode only dismisses the dialog.
                switch (switchType) {
                case DiyInfo.Add_INTRODUCE_IMG:
                    if (GraphicPresentationActivity.getInstance() != null) {
                        GraphicPresentationActivity.getInstance().setImageInfo(currentImage);
                    }
                    finishWithCleanup();
                    break;
                case DiyInfo.Add_PICTURE_FRAGMENT_IMG:
                    ImageRotateActivity.start(instance, currentImage);
                    break;
                case DiyInfo.Add_HomeWork_Create_Topic:
                case DiyInfo.Add_HomeWork_Create_Answer:
                case DiyInfo.Add_HomeWork_Edit:
                    ImageHomeWorkRotateImgActivity.start2(instance, currentImage);
                    break;
                case DiyInfo.CHOOSE_TEACHER_CERTIFICATE:
                    if (TeacherCertificateActivity.getInstance() != null) {
                        TeacherCertificateActivity.getInstance().onImagesSelected();
                    }
                    finishWithCleanup();
                    break;
                default:
                    break;
                }
                StoreUtils.dismissWaitDialog(loadingDialog);
            }
        }.execute();
    }

    /**
     * Dismisses the wait dialog, finishes ImageCategoryActivity if it is alive, then finishes this
     * activity with the right-slide transition.
     */
    public void finishWithCleanup() {
        StoreUtils.dismissWaitDialog(loadingDialog);
        if (ImageCategoryActivity.getInstance() != null) {
            ImageCategoryActivity.getInstance().finish();
        }
        finish();
        StoreUtils.finishWithRightTransition(this);
    }

    private void processImage(ImageInfo image) {
        // If the scaled decode returns null, the ImageInfo is left unchanged. Otherwise the bitmap
        // is written under picDirPath and the info is pointed at the saved copy, so mMd5Path is
        // picDirPath plus the returned name. The recorded width and height are those of the scaled
        // bitmap, read before it is recycled.
        Bitmap rawBm = ImageHelper.getInstance().decodeScaledBitmap(image.mFilePath);
        if (rawBm != null) {
            String fileName = BitmapFileSaver.getInstance().saveBitmap(rawBm, picDirPath, "", 1);
            image.mFileName = fileName;
            image.mMd5Path = picDirPath + fileName;
            image.mScreenHigh = rawBm.getHeight();
            image.mScreenWidth = rawBm.getWidth();
            image.mFilePrefix = picDirPath;
            rawBm.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The title is refreshed for every value of first except 1, and end is not used.
     */
    @Override
    public void twoIntFilter(int first, int end) {
        if (first != 1) {
            updateTitle();
        }
    }

}
