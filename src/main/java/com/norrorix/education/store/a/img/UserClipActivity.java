/*
 * Crops a user-picked local image into a fixed-size square and saves it as an avatar or cover. An
 * int preference selects the target: 0 is the user avatar, 1 the school head, 2 the school cover
 * and 3 the lesson cover. That choice fixes both the output file and which screens are notified.
 * loadSourceImage fills the ClipImageView, and the confirm view runs saveClippedImage.
 * saveClippedImage shrinks the crop, writes the file, pushes the file or path to the live
 * receiving screens, and on success closes the picker screens and itself.
 */
package com.norrorix.education.store.a.img;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.a.classess.CreateNewLessonActivity;
import com.norrorix.education.store.a.lesson.QueryCoverSourceActivity;
import com.norrorix.education.store.a.lesson.UpdateLessonActivity;
import com.norrorix.education.store.a.school.AmendSchoolMessageActivity;
import com.norrorix.education.store.a.school.CreateSchoolActivity;
import com.norrorix.education.store.a.school.PerfectTeacherInfoAndCreateSchoolActivity;
import com.norrorix.education.store.a.teacher.TeacherSchoolMessageActivity;
import com.norrorix.education.store.a.user.UserAmendActivity;
import com.norrorix.education.store.a.user.UserPerfectActivity;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.utils.PreferenceUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.ClipImageView;

import java.io.File;

public class UserClipActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView titleText;
    private RelativeLayout operateView;
    private TextView operateText;

    private ClipImageView clipImageView;

    private DisplayImageOptions displayOptions;

    private String filePath = "";
    private WaitDialog loadingDialog;

    /**
     * Read from the "Norrorix_SingleImg" preference with a default of 0, so a missing value is
     * treated as a user avatar.
     */
    private int sourceType;

    private File saveFile;
    private String savePath = "";
    private Bitmap sourceBitmap = null;

    public static void launch(Context context, String filePath) {
        Intent intent = new Intent(context, UserClipActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
        StoreUtils.animateLeftIn(context);
    }

    @Override
    protected int layoutView() {
        return R.layout.activity_user_clip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSourceImage();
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
        filePath = getIntent().getStringExtra("filePath");

        // Each known type writes to its own fixed file name in the image directory, so a new crop
        // overwrites the last one. Any other value leaves savePath empty.
        sourceType = PreferenceUtils.getInstance().getInt2(this, "Norrorix_SingleImg", 0);
        switch (sourceType) {
        case 0:// 用户头像
            savePath = BitmapFileSaver.getInstance().getImageDir(this) + "headimage.png";
            break;
        case 1:// 学堂头像
            savePath = BitmapFileSaver.getInstance().getImageDir(this) + "school_head.png";
            break;
        case 2:// 学堂封面
            savePath = BitmapFileSaver.getInstance().getImageDir(this) + "school_cover.png";
            break;
        case 3:// 课程封面
            savePath = BitmapFileSaver.getInstance().getImageDir(this) + "lesson_cover.png";
            break;
        default:
            break;
        }
        saveFile = new File(savePath);
        // Built once here and reused by loadSourceImage, with IN_SAMPLE_INT scaling so large files
        // are subsampled while decoding.
        displayOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_picture_clip_str);

        operateView = (RelativeLayout) findViewById(R.id.operate_view);
        operateText = (TextView) findViewById(R.id.operate_text);
        operateText.setText(R.string.jm_clip_str);

        clipImageView = (ClipImageView) findViewById(R.id.clip_img);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    private void loadSourceImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The target is a square as wide as the screen less 60dp of margin. For example, on a
        // screen 1080 px wide at density 3 this is 1080 − 180 = 900, giving 900×900.
        int imgWidth = (int) (width - 60 * dm.density);

        ImageSize targetSize = new ImageSize(imgWidth, imgWidth);
        // The path is wrapped in the file scheme so the loader reads it from disk. The confirm
        // view is made visible only in this callback, after a non-null bitmap has loaded.
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(filePath), targetSize, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(uri, view, loadedImage);
                if (loadedImage != null) {
                    operateView.setVisibility(View.VISIBLE);
                    clipImageView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    private void saveClippedImage() {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                loadingDialog = new WaitDialog(UserClipActivity.this);
                loadingDialog.setMessage(R.string.jm_clip_head_loading_dialog_str);
                loadingDialog.setCancelable(false);
                // The crop is read from the view here, on the main thread, before doInBackground
                // starts.
                sourceBitmap = clipImageView.getClippedBitmap();
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                if (sourceBitmap != null) {
                    // Scales and centre-crops the clipped bitmap to exactly 300×300 regardless of
                    // its original size.
                    Bitmap clipBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 300, 300);
                    if (clipBitmap != null) {
                        // Saved at quality 100 to saveFile, replacing any earlier file for the
                        // same type.
                        BitmapFileSaver.getInstance().saveToFile(clipBitmap, saveFile, 100);
                        // These callbacks run on the worker thread. Each receiving screen is
                        // notified only if its static instance is non-null. Avatars receive the
                        // File, while school and lesson images receive the path string.
                        switch (sourceType) {
                        case 0:// 用户头像
                            if (UserPerfectActivity.getInstance() != null) {
                                UserPerfectActivity.getInstance().setAvatarFile(saveFile);
                            }
                            if (UserAmendActivity.getInstance() != null) {
                                UserAmendActivity.getInstance().setAvatarFile(saveFile);
                            }
                            if (TeacherSchoolMessageActivity.getInstance() != null) {
                                TeacherSchoolMessageActivity.getInstance().setImageFile(saveFile);
                            }
                            if (PerfectTeacherInfoAndCreateSchoolActivity.getInstance() != null) {
                                PerfectTeacherInfoAndCreateSchoolActivity.getInstance().setImageFile(saveFile);
                            }
                            break;
                        case 1:// 学堂头像
                            if (CreateSchoolActivity.getInstance() != null) {
                                CreateSchoolActivity.getInstance().onHeadPicked(UserClipActivity.this.savePath);
                            }
                            if (AmendSchoolMessageActivity.getInstance() != null) {
                                AmendSchoolMessageActivity.getInstance().setHeadPath(UserClipActivity.this.savePath);
                            }
                            break;
                        case 2:// 学堂封面
                            if (CreateSchoolActivity.getInstance() != null) {
                                CreateSchoolActivity.getInstance().onCoverPicked(UserClipActivity.this.savePath);
                            }
                            if (AmendSchoolMessageActivity.getInstance() != null) {
                                AmendSchoolMessageActivity.getInstance().setCoverPath(UserClipActivity.this.savePath);
                            }
                            break;
                        case 3:// 课程封面
                            if (CreateNewLessonActivity.getmIntance() != null) {
                                CreateNewLessonActivity.getmIntance().setCoverImg(savePath);
                            }
                            if (UpdateLessonActivity.getInstance() != null) {
                                UpdateLessonActivity.getInstance().onCoverPathPicked(savePath);
                            }
                            break;
                        default:
                            break;
                        }
                        // A non-null return is the success signal for onPostExecute. Null means
                        // either the clip or the thumbnail was missing, and in that case nothing
                        // was saved.
                        return clipBitmap;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // On failure a toast is shown and the screen stays open so the user can crop
                // again.
                StoreUtils.dismissWaitDialog(loadingDialog);
                if (result == null) {
                    StoreUtils.showToastResId(UserClipActivity.this, R.string.jm_user_head_clip_error_str);
                } else {
                    // The bitmap is recycled because the file is already written. The image-show,
                    // category and cover-source screens are then finished if they are alive, along
                    // with this one.
                    result.recycle();
                    if (ImageShowActivity.getInstance() != null) {
                        ImageShowActivity.getInstance().finish();
                    }
                    if (ImageCategoryActivity.getInstance() != null) {
                        ImageCategoryActivity.getInstance().finish();
                    }
                    if (QueryCoverSourceActivity.getInstance() != null) {
                        QueryCoverSourceActivity.getInstance().finish();
                    }
                    finish();
                }
            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so a second crop and save
        // is not started while one is running.
        if (StoreUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
        case R.id.back_view:
            onBackPressed();
            break;
        case R.id.operate_view:
            saveClippedImage();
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
