/*
 * Shows one work item's image full screen with pinch zoom, plus an optional edit action. launch
 * packs the item and an edit flag into the intent. getIntentData reads them back and sets
 * full-screen, lock-screen and keep-awake window flags, and onCreate loads the image with Glide. A
 * long press downloads an online image on a new thread, a tap closes the screen, and edit opens
 * the homework rotate screen on the remote path.
 */
package com.norrorix.education.store.a.img;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.thread.download.ImageDownloader;
import com.norrorix.education.store.utils.StoreUtils;

public class ImagesPreviewSingleActivity extends BaseActivity implements View.OnClickListener {

    public static ImagesPreviewSingleActivity instance;
    private PhotoView photoView;
    private TextView editText;
    private boolean needEdit = false;
    /**
     * Replaced in getIntentData by the serialized extra. It becomes null if the "mWorkItemInfo"
     * extra is absent.
     */
    private WorkItemInfo workItem = new WorkItemInfo();

    public static ImagesPreviewSingleActivity getInstance() {
        return instance;
    }

    public static void launch(Context context, WorkItemInfo info, boolean isNeedEdit) {
        Intent intent = new Intent(context, ImagesPreviewSingleActivity.class);
        intent.putExtra("mWorkItemInfo", info);
        intent.putExtra("mIsNeedEdit", isNeedEdit);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_preview_single;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImage();
    }

    /**
     * Before API 19 the navigation bar and status bar are only hidden. From API 19 on, immersive
     * sticky mode keeps them hidden after the user swipes them back in.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getSystemUiFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 4.4 以下没有沉浸式粘性模式
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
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
    public void getIntentData() {
        instance = this;
        // 设置全屏、屏幕常亮，并可在锁屏时显示
        Window window = getWindow();
        // These flags let the preview show over the lock screen, wake the screen and keep it on
        // while the preview is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(getSystemUiFlags());
        needEdit = getIntent().getBooleanExtra("mIsNeedEdit", false);
        workItem = (WorkItemInfo) getIntent().getSerializableExtra("mWorkItemInfo");
    }

    @Override
    public void initUI() {
        photoView = (PhotoView) findViewById(R.id.preview_img);
        // Turns on PhotoView's zoom and pan gestures, which are off until this call.
        photoView.enable();
        editText = (TextView) findViewById(R.id.edit_text);
        editText.setVisibility(needEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addEventListener() {
        editText.setOnClickListener(this);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only online items are downloaded. ImageDownloader.saveImageFromUrl runs on a
                // plain thread that is not tied to the activity's lifecycle.
                if (workItem.mIsOnLine) {
                    new Thread() {
                        @Override
                        public void run() {
                            ImageDownloader.saveImageFromUrl(ImagesPreviewSingleActivity.this, workItem.mResousePath);
                        }
                    }.start();
                } else {
                    StoreUtils.showToast(ImagesPreviewSingleActivity.this, "本地图片无需保存");
                }
                return false;
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadImage() {
        // fitCenter scales the whole image to fit inside the view. PhotoView's gestures then zoom
        // from that fitted size.
        Glide.with(this).load(workItem.mResousePath).fitCenter().into(photoView);
    }

    @Override
    public void onClick(View v) {
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
        case R.id.back_view:
            onBackPressed();
            break;
        case R.id.edit_text:
            // Records homework-edit mode in DiyInfo before the rotate screen opens. The ImageInfo
            // is marked as online and carries the remote path, not a local file.
            DiyInfo.setmSwitchType(this, DiyInfo.Add_HomeWork_Edit);
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.mFromType = ImageInfo.mFromType_OnLine;
            imageInfo.mImagePath = workItem.mResousePath;
            ImageHomeWorkRotateImgActivity.start2(this, imageInfo);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        StoreUtils.finishWithRightTransition(this);
    }

}
