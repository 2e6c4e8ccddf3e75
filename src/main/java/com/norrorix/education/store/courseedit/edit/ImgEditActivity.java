/*
 * Loads one image, either from an http address through Glide or from a local file, and shows it
 * scaled into a centre canvas whose height is fixed and whose width follows the image's aspect
 * ratio. The user can crop it, turn it in quarter turns and mirror it, then save it as a PNG under
 * external storage. The saved path is reported back to the course list at the position passed in.
 * The bitmap fields share the work: baseBitmap is the source every rotation or flip is built from,
 * originalBitmap is what gets saved, and displayBitmap is what Cancel restores; cached rotated
 * copies are dropped whenever the base changes. The mode field drives the tab clicks, which
 * animate the canvas between its normal and enlarged size and attach the crop view or options
 * panel when the animation ends. showBitmap must have run after the load before saving, cropping
 * or rotating has a bitmap to work on.
 */
package com.norrorix.education.store.courseedit.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.ClipOptionsView;
import com.norrorix.education.store.courseedit.Ui.ImageClipView_Changeable;
import com.norrorix.education.store.courseedit.Ui.SizeAnimation;
import com.norrorix.education.store.courseedit.callback.OnScaleChangedListener;
import com.norrorix.education.store.courseedit.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 图片编辑界面
 */
public class ImgEditActivity extends AppCompatActivity implements View.OnClickListener, OnScaleChangedListener {
    private ImageView imgCenter;//中间显示图片的画布view
    private ImageClipView_Changeable clipView;//中间图片剪裁的画布view
    private ImageView imgClip;//裁剪tab的view
    private ImageView imgRotate;//旋转tab的view
    private TextView tvClip;//裁剪tab的textview
    private TextView tvRotate;//旋转tab的textview
    private LinearLayout toolPanel;//剪裁以及旋转tab展开后的操作面板
    private LinearLayout llBack;//左上角返回按钮
    private LinearLayout llSave;//右上角保存按钮
    private RelativeLayout relCenter;//中间显示图片以及剪裁界面画布
    private RelativeLayout relCancel;//取消按钮
    private RelativeLayout relConfirm;//确认按钮
    private RelativeLayout relClip;//图片剪裁tab
    private RelativeLayout relRotate;//图片旋转tab
    private LinearLayout relHide;//操作面板的容器
    private RelativeLayout relTop;//tab容器

    /**
     * The bitmap written by Save; Confirm in crop mode replaces it with the cropped result, and
     * Confirm in rotate mode sets it to baseBitmap.
     */
    private Bitmap originalBitmap;//当前编辑的位图
    /**
     * Set by showBitmap and by Confirm in rotate mode; Cancel copies it back into originalBitmap
     * and baseBitmap.
     */
    private Bitmap displayBitmap;//取消时恢复的位图
    /**
     * Source bitmap for every transformBitmap call; a flip replaces it at once, and Confirm in
     * rotate mode replaces it with the cached rotation that matches the last angle.
     */
    private Bitmap baseBitmap;//基础位图
    /**
     * Built lazily by onScaleChanged and set to null whenever baseBitmap changes, so the next
     * request rebuilds it from the current base.
     */
    private Bitmap rotate90Bitmap;//旋转90度的位图
    private Bitmap rotate180Bitmap;//旋转180度的位图
    private Bitmap rotate270Bitmap;//旋转270度的位图
    private Bitmap flippedVBitmap;//竖直翻转的位图
    private Bitmap flippedHBitmap;//水平翻转的位图
    /**
     * Width divided by height of the bitmap last laid out; the canvas width is always derived from
     * its height with it, e.g. 1200x800 gives 1.5.
     */
    private float aspectRatio;//宽高比
    private int screenHeight;//屏幕高度
    /**
     * Read from the canvas only the first time a tab is opened and kept afterwards, so every
     * closing animation returns to that same height.
     */
    private int baseHeight;//中间画布在剪裁以及旋转界面的缩放动画开始的高度
    private int targetHeight;//中间画布在剪裁以及旋转界面的缩放动画结束的高度
    private int targetWidth;//中间画布在剪裁以及旋转界面的缩放动画结束的宽度
    /**
     * Integer arithmetic: a base height of 1001 gives 1001*3/2 = 1501.
     */
    private int expandedHeight;//缩放动画参数(开始高度的1.5倍)
    private int mode;//模式(0=默认,1=剪裁模式,2=旋转模式)
    /**
     * Last value received by onScaleChanged, read later by selectRotationBitmap to pick which
     * cached rotation to commit.
     */
    private float rotation;//当前旋转角度

    /**
     * Stays -1 when the intent has no "position" extra, and is passed unchanged to the course list
     * after a save.
     */
    private int listPosition;//list的点击位置
    private String imagePath;//传进来的图片url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imgedit);

        // readIntent must come first because bindViews ends by loading the image from imagePath.
        readIntent();
        bindViews();
        setListeners();
    }

    /**
     * 获取传进来的数据
     */
    void readIntent() {
        imagePath = getIntent().getStringExtra("path");
        listPosition = getIntent().getIntExtra("position", -1);
    }

    /**
     * 初始化控件
     */
    void bindViews() {
        // All views are looked up before loadImage runs, because its callbacks size relCenter and
        // imgCenter.
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        relCenter = (RelativeLayout) findViewById(R.id.rel_centerp);
        relCancel = (RelativeLayout) findViewById(R.id.rel_cancle);
        relConfirm = (RelativeLayout) findViewById(R.id.rel_confirm);
        relClip = (RelativeLayout) findViewById(R.id.rel_clip);
        relRotate = (RelativeLayout) findViewById(R.id.rel_rotate);
        relHide = (LinearLayout) findViewById(R.id.rel_hide);
        imgCenter = (ImageView) findViewById(R.id.img_center);
        relTop = (RelativeLayout) findViewById(R.id.rel_top);
        imgClip = (ImageView) findViewById(R.id.img_clip);
        imgRotate = (ImageView) findViewById(R.id.img_rotate);
        tvClip = (TextView) findViewById(R.id.tv_clip);
        tvRotate = (TextView) findViewById(R.id.tv_rotate);
        llSave = (LinearLayout) findViewById(R.id.ll_save);
        // Starts the asynchronous load; every bitmap field stays null until showBitmap is called
        // from the Glide callback.
        loadImage();
    }

    void loadImage() {
        // Any path beginning with "http" is fetched remotely at the size Glide chooses; anything
        // else is treated as a local file path.
        if (imagePath.startsWith("http")) {
            Glide.with(this).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //显示图片
                    showBitmap(resource);
                }
            });
        } else {
            // Only the image bounds are decoded here (inJustDecodeBounds), so no pixels are
            // allocated; the reported size is used to request a smaller bitmap from Glide.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            // The target asks Glide for half of the reported dimensions, e.g. reported 4000x3000
            // requests 2000x1500.
            Glide.with(this).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>(opts.outWidth / 2, opts.outHeight / 2) {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //显示图片
                    showBitmap(resource);
                }
            });
        }
    }

    /**
     * 设置控件监听器
     */
    void setListeners() {
        // Crop, rotate, confirm, cancel and back all go through the activity's own onClick switch
        // on view id; save has its own listener.
        relClip.setOnClickListener(this);
        relRotate.setOnClickListener(this);
        relConfirm.setOnClickListener(this);
        relCancel.setOnClickListener(this);
        llBack.setOnClickListener(this);
        llSave.setOnClickListener(new SaveClickListener());
    }

    /**
     * 保存按钮点击监听器
     */
    class SaveClickListener implements View.OnClickListener {
        /**
         * Writes originalBitmap as a PNG to a new file, closes the screen, and then gives the file
         * path to the course list.
         */
        @Override
        public void onClick(View v) {
            // Nothing is written if no image has finished loading yet.
            if (originalBitmap == null) return;
            // The target directory is "courseware" directly under the external storage root,
            // created on first use.
            String picName = "/courseware" + File.separator;//路径
            String SDCardPath = Environment.getExternalStorageDirectory().getPath();
            String fileDir = SDCardPath + picName;

            File picFile = new File(fileDir);
            if (!picFile.exists()) {
                //文件夹不存在,则创建文件夹
                picFile.mkdirs();
            }

            // The file name is the md5 text of the current time in milliseconds, with no
            // extension; two saves within the same millisecond would get the same name.
            String imgMd5 = CommonUtils.md5(String.valueOf(System.currentTimeMillis()));

            //图片文件保存路径
            File saveFile = new File(fileDir + imgMd5);
            FileOutputStream fos = null;
            boolean saved = false;
            // PNG is lossless, so Android ignores the quality value 70 for this format.
            try {
                //创建文件输出流
                fos = new FileOutputStream(saveFile);
                //压缩文件 输出流 格式  当做outputStream
                saved = originalBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                //关流
                try {
                    // Flush, close and finishing share one try block, so an exception from close
                    // skips recycleAndFinish and the screen stays open.
                    fos.flush();
                    fos.close();
                    recycleAndFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is inside finally, but the new path is reported to the list only when
                // the image was written. The position is the one read from the intent.
                if (saved && CourseMainActivity.getInstance() != null) {
                    // The file is already written by this point, so the path stays valid even
                    // though recycleAndFinish has already recycled the bitmap.
                    CourseMainActivity.getInstance().setImagePath(saveFile.getPath(), listPosition);
                }
            }
        }
    }

    /**
     * 设置中间画布的大小等参数
     *
     * @param resource 需要显示的bitmap
     */
    void showBitmap(Bitmap resource) {
        // The canvas height is the screen height minus 124dp, and the width follows the image
        // ratio; e.g. a 1920px screen at density 3 gives 1920-372 = 1548, and a 1.5 ratio then
        // gives a width of 2322.
        screenHeight = CommonUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) relCenter.getLayoutParams();
        relLayoutParams.height = screenHeight - CommonUtils.dpToPx(this, 124);
        aspectRatio = (float) resource.getWidth() / (float) resource.getHeight();
        relLayoutParams.width = (int) (relLayoutParams.height * aspectRatio);
        relCenter.setLayoutParams(relLayoutParams);
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imgCenter.getLayoutParams();
        imgLayoutParams.width = relLayoutParams.width;
        imgLayoutParams.height = relLayoutParams.height;
        imgCenter.setLayoutParams(imgLayoutParams);

        // The bitmap actually shown and edited is the one CommonUtils.scaleBitmap returns for the
        // canvas size, not the decoded resource.
        Bitmap bitmap = CommonUtils.scaleBitmap(relLayoutParams.width, relLayoutParams.height, resource);
        imgCenter.setImageBitmap(bitmap);

        // All three fields start out pointing at the same bitmap object.
        baseBitmap = bitmap;
        originalBitmap = bitmap;
        displayBitmap = bitmap;
    }

    /**
     * 点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回按钮
                recycleAndFinish();
                break;
            case R.id.rel_cancle://取消按钮
                // The view's bitmap is cleared before the canvas is resized and a new bitmap is
                // set.
                imgCenter.setImageBitmap(null);
                RelativeLayout.LayoutParams relLayoutCancel = (RelativeLayout.LayoutParams) relCenter.getLayoutParams();
                // Cancel keeps the current canvas height and recomputes only the width from
                // displayBitmap's ratio.
                aspectRatio = (float) displayBitmap.getWidth() / (float) displayBitmap.getHeight();
                relLayoutCancel.width = (int) (relLayoutCancel.height * aspectRatio);
                relCenter.setLayoutParams(relLayoutCancel);
                imgCenter.setImageBitmap(displayBitmap);
                originalBitmap = displayBitmap;
                baseBitmap = displayBitmap;
                // relCancel is made visible in this class only after clipView has been created at
                // the end of the crop animation, so clipView is set by the time this line runs.
                clipView.setbitmap(displayBitmap);
                clipView.setViewSize(relLayoutCancel.width, relLayoutCancel.height);
                // The crop view's current ratio mode is passed back in after its size changes.
                clipView.setRatioMode(clipView.getRatioMode());
                break;
            case R.id.rel_confirm://确认按钮
                //剪裁模式
                if (mode == 1) {
                    //图片剪裁过了吗?
                    if (clipView.isCropChanged()) {
                        // Confirm in crop mode does nothing unless the crop view reports that the
                        // crop area was changed.
                        originalBitmap = null;

                        imgCenter.setImageBitmap(null);
                        //确认好以后获取剪裁好的图片
                        originalBitmap = clipView.getCroppedBitmap();


                        // The canvas keeps its height, and its width follows the cropped image's
                        // ratio; e.g. a height of 1548 and an 800x800 crop give a 1548x1548
                        // canvas.
                        RelativeLayout.LayoutParams relLayoutConfirm = (RelativeLayout.LayoutParams) relCenter.getLayoutParams();
                        aspectRatio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();
                        relLayoutConfirm.width = (int) (relLayoutConfirm.height * aspectRatio);
                        relCenter.setLayoutParams(relLayoutConfirm);
                        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imgCenter.getLayoutParams();
                        imgLayoutParams.width = relLayoutConfirm.width;
                        imgLayoutParams.height = relLayoutConfirm.height;
                        imgCenter.setLayoutParams(imgLayoutParams);
                        imgCenter.setImageBitmap(originalBitmap);
                        clipView.setbitmap(originalBitmap);
                        clipView.setViewSize(relLayoutConfirm.width, relLayoutConfirm.height);
                        clipView.setRatioMode(clipView.getRatioMode());

                        // The crop becomes the new rotation source, and the rotated caches built
                        // from the old base are dropped. displayBitmap is left alone, so a later
                        // Cancel returns to the image from before this crop.
                        baseBitmap = originalBitmap;
                        rotate90Bitmap = null;
                        rotate180Bitmap = null;
                        rotate270Bitmap = null;
                    }
                } else if (mode == 2) {
                    //旋转模式
                    mode = 0;
                    //tab文字和图标初始化
                    tvRotate.setTextColor(getResources().getColor(R.color.white));
                    imgRotate.setImageResource(R.mipmap.rotateimage_white);

                    //剪裁界面和 下面对应的tab文字展示界面隐藏
                    if (relHide.getChildCount() > 0) relHide.removeAllViews();

                    // The animation is started on the tab view, but the SizeAnimation was built
                    // for relCenter and resizes that view.
                    SizeAnimation roundAnimation = new SizeAnimation(relCenter);
                    roundAnimation.setDuration(230);
                    roundAnimation.setBounds(targetHeight, baseHeight, targetWidth, expandedHeight);
                    relRotate.startAnimation(roundAnimation);
                    relTop.setVisibility(View.VISIBLE);

                    relCancel.setVisibility(View.INVISIBLE);
                    relConfirm.setVisibility(View.INVISIBLE);

                    // The crop view, when present, is expected at child index 1 of the canvas and
                    // is removed when leaving the mode.
                    if (relCenter.getChildAt(1) instanceof ImageClipView_Changeable) {
                        relCenter.removeView(relCenter.getChildAt(1));
                    }

                    // If any rotation was previewed, the cached bitmap for the last angle becomes
                    // baseBitmap, and all caches are then cleared.
                    if (rotate90Bitmap != null || rotate180Bitmap != null || rotate270Bitmap != null) {
                        selectRotationBitmap();
                        rotate90Bitmap = null;
                        rotate180Bitmap = null;
                        rotate270Bitmap = null;
                    }

                    // The committed base becomes both the saved bitmap and the one Cancel
                    // restores.
                    if (baseBitmap != null) {
                        originalBitmap = null;
                        originalBitmap = baseBitmap;
                    }
                    displayBitmap = originalBitmap;
                    imgCenter.setImageBitmap(null);
                    imgCenter.setImageBitmap(originalBitmap);

                    screenHeight = CommonUtils.getScreenHeight(this);
                    RelativeLayout.LayoutParams relLayoutPac = (RelativeLayout.LayoutParams) relCenter.getLayoutParams();
                    // After Confirm in rotate mode the canvas is taller than at load time (screen
                    // minus 70dp instead of 124dp); e.g. 1920 at density 3 gives 1710 instead of
                    // 1548.
                    relLayoutPac.height = screenHeight - CommonUtils.dpToPx(this, 70);
                    aspectRatio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();
                    relLayoutPac.width = (int) (relLayoutPac.height * aspectRatio);
                    relCenter.setLayoutParams(relLayoutPac);
                    RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imgCenter.getLayoutParams();
                    imgLayoutParams.width = relLayoutPac.width;
                    imgLayoutParams.height = relLayoutPac.height;
                    imgCenter.setLayoutParams(imgLayoutParams);

                }
                break;
            case R.id.rel_clip://图片剪裁tab
                //模式切换
                if (mode != 1) {
                    //tab选中状态变化
                    updateTabs(v.getId(), mode);

                    // mode is set only after updateTabs, which needs the previous mode to know
                    // which tab to reset.
                    mode = 1;

                    if (relHide.getChildCount() > 0) relHide.removeAllViews();

                    //tab集合区域隐藏
                    relTop.setVisibility(View.GONE);

                    // The canvas height is captured on the first tab opening only, so later
                    // openings animate from the original height.
                    if (baseHeight == 0) {
                        baseHeight = relCenter.getHeight();
                    }
                    // Enlarged size: screen minus 125dp high, with width from the current ratio;
                    // e.g. 1920 at density 3 gives 1545, and a 1.5 ratio then gives a width of
                    // 2317.
                    targetHeight = screenHeight - CommonUtils.dpToPx(this, 125);
                    expandedHeight = baseHeight * 3 / 2;
                    targetWidth = (int) (targetHeight * aspectRatio);

                    //图片缩放动画
                    SizeAnimation roundAnimation = new SizeAnimation(relCenter);
                    roundAnimation.setDuration(230);
                    // The closing animations pass these same four values with each pair swapped.
                    roundAnimation.setBounds(baseHeight, targetHeight, expandedHeight, targetWidth);
                    relClip.startAnimation(roundAnimation);
                    roundAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        // The crop view and the options panel are added only once the resize has
                        // finished.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //添加剪裁view
                            clipView = new ImageClipView_Changeable(ImgEditActivity.this,
                                    originalBitmap, imgCenter, relCenter, relConfirm);
                            relCenter.addView(clipView);
                            //显示对应的剪裁开始tab界面
                            toolPanel = (LinearLayout) new ClipOptionsView(ImgEditActivity.this, clipView, 0, imgCenter, ImgEditActivity.this, relCenter).getRootView();
                            relHide.addView(toolPanel);
                            relCancel.setVisibility(View.VISIBLE);
                            relConfirm.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    //tab选择状态初始化
                    mode = 0;
                    tvClip.setTextColor(getResources().getColor(R.color.white));
                    imgClip.setImageResource(R.mipmap.cutimage_white);
                    if (relHide.getChildCount() > 0) relHide.removeAllViews();

                    SizeAnimation roundAnimation = new SizeAnimation(relCenter);
                    roundAnimation.setDuration(230);
                    roundAnimation.setBounds(targetHeight, baseHeight, targetWidth, expandedHeight);
                    relClip.startAnimation(roundAnimation);
                    relTop.setVisibility(View.VISIBLE);

                    relCancel.setVisibility(View.INVISIBLE);
                    relConfirm.setVisibility(View.INVISIBLE);

                    if (relCenter.getChildAt(1) instanceof ImageClipView_Changeable) {
                        relCenter.removeView(relCenter.getChildAt(1));
                    }
                }
                break;
            case R.id.rel_rotate://图片旋转tab
                //模式切换
                if (mode != 2) {
                    //tab选中状态变化
                    updateTabs(v.getId(), mode);

                    mode = 2;

                    if (relHide.getChildCount() > 0) relHide.removeAllViews();

                    //tab集合区域隐藏
                    relTop.setVisibility(View.GONE);

                    if (baseHeight == 0) {
                        baseHeight = relCenter.getHeight();
                    }
                    targetHeight = screenHeight - CommonUtils.dpToPx(this, 125);
                    expandedHeight = baseHeight * 3 / 2;
                    targetWidth = (int) (targetHeight * aspectRatio);

                    //图片缩放动画
                    SizeAnimation roundAnimation = new SizeAnimation(relCenter);
                    roundAnimation.setDuration(230);
                    roundAnimation.setBounds(baseHeight, targetHeight, expandedHeight, targetWidth);
                    relRotate.startAnimation(roundAnimation);
                    roundAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A crop view left over from an earlier crop session is removed before
                            // the rotate panel is shown.
                            if (relCenter.getChildAt(1) instanceof ImageClipView_Changeable) {
                                relCenter.removeView(relCenter.getChildAt(1));
                            }

                            //显示对应的旋转开始tab界面
                            toolPanel = (LinearLayout) new ClipOptionsView(ImgEditActivity.this, clipView, 1, imgCenter, ImgEditActivity.this, relCenter).getRootView();
                            relHide.addView(toolPanel);
                            // Rotate mode shows only Confirm, and Cancel is hidden.
                            relConfirm.setVisibility(View.VISIBLE);
                            if (relCancel.getVisibility() == View.VISIBLE) {
                                relCancel.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    //tab选择状态初始化
                    mode = 0;
                    tvRotate.setTextColor(getResources().getColor(R.color.white));
                    imgRotate.setImageResource(R.mipmap.rotateimage_white);
                    if (relHide.getChildCount() > 0) relHide.removeAllViews();

                    SizeAnimation roundAnimation = new SizeAnimation(relCenter);
                    roundAnimation.setDuration(230);
                    roundAnimation.setBounds(targetHeight, baseHeight, targetWidth, expandedHeight);
                    relRotate.startAnimation(roundAnimation);
                    relTop.setVisibility(View.VISIBLE);

                    relCancel.setVisibility(View.INVISIBLE);
                    relConfirm.setVisibility(View.INVISIBLE);

                    if (relCenter.getChildAt(1) instanceof ImageClipView_Changeable) {
                        relCenter.removeView(relCenter.getChildAt(1));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 释放其他的位图并且finish自己
     */
    void recycleAndFinish() {
        // The view's drawable is cleared first so it never draws a bitmap after that bitmap has
        // been recycled.
        imgCenter.setImageDrawable(null);
        // Several of these fields can point at the same bitmap object, e.g. all three after
        // showBitmap.
        if (null != originalBitmap) originalBitmap.recycle();
        if (null != displayBitmap) displayBitmap.recycle();
        if (null != baseBitmap) baseBitmap.recycle();
        if (null != rotate90Bitmap) rotate90Bitmap.recycle();
        if (null != rotate180Bitmap) rotate180Bitmap.recycle();
        if (null != rotate270Bitmap) rotate270Bitmap.recycle();
        if (null != flippedHBitmap) flippedHBitmap.recycle();
        finish();
    }

    /**
     * @param id   当前点击的tab的id
     * @param mode 之前模式（剪裁=1;旋转=2）
     */
    void updateTabs(int id, int mode) {
        // Highlights the tapped tab in blue and returns the previously active mode's tab to white.
        // onClick calls this only when the tapped tab's mode is not already active, so the branch
        // for the tapped tab's own mode never runs from there.
        switch (id) {
            case R.id.rel_clip:
                imgClip.setImageResource(R.mipmap.cutimage_blue);
                tvClip.setTextColor(getResources().getColor(R.color.blue));
                if (mode == 2) {
                    imgRotate.setImageResource(R.mipmap.rotateimage_white);
                    tvRotate.setTextColor(getResources().getColor(R.color.white));
                } else if (mode == 1) {
                    imgClip.setImageResource(R.mipmap.cutimage_white);
                    tvClip.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.rel_rotate:
                imgRotate.setImageResource(R.mipmap.rotateimage_blue);
                tvRotate.setTextColor(getResources().getColor(R.color.blue));
                if (mode == 2) {
                    imgRotate.setImageResource(R.mipmap.rotateimage_white);
                    tvRotate.setTextColor(getResources().getColor(R.color.white));
                } else if (mode == 1) {
                    imgClip.setImageResource(R.mipmap.cutimage_white);
                    tvClip.setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * 滑动旋转监听器
     *
     * @param value 滑动值
     */
    @Override
    public void onScaleChanged(float value) {
        // Every value is stored, but only exact multiples of 90 from -360 to 360 change the shown
        // image; other values change nothing else.
        rotation = value;
        Log.e("6767", rotation + "/");
        // Each quarter-turn bitmap is built once from baseBitmap and reused until a flip, crop or
        // commit clears it.
        if (value == 90 || value == 270) {
            imgCenter.setImageDrawable(null);
            if (value == 90) {
                if (rotate90Bitmap == null) {
                    // A quarter turn swaps width and height, and scaling both axes by
                    // 1/aspectRatio restores the original height; e.g. 1200x800 (ratio 1.5)
                    // rotates to 800x1200 and scales to about 533x800.
                    transformBitmap(1/aspectRatio, 1/aspectRatio, 90);
                }
                imgCenter.setImageBitmap(rotate90Bitmap);
            } else {
                if (rotate270Bitmap == null) {
                    transformBitmap(1/aspectRatio, 1/aspectRatio, 270);
                }
                imgCenter.setImageBitmap(rotate270Bitmap);
            }
        } else if (value == -90 || value == -270) {
            imgCenter.setImageDrawable(null);
            if (value == -90) {
                // A turn of -90 looks the same as 270, so it shares the 270 cache; -270 below
                // likewise shares the 90 cache.
                if (rotate270Bitmap == null) {
                    transformBitmap(1/aspectRatio, 1/aspectRatio, 270);
                }
                imgCenter.setImageBitmap(rotate270Bitmap);
            } else {
                if (rotate90Bitmap == null) {
                    transformBitmap(1/aspectRatio, 1/aspectRatio, 90);
                }
                imgCenter.setImageBitmap(rotate90Bitmap);
            }
        } else if (value == 0 || value == 360 || value == 180) {
            imgCenter.setImageDrawable(null);
            if (value == 180) {
                if (rotate180Bitmap == null) {
                    // A half turn keeps the image's proportions, so no scaling is applied.
                    transformBitmap(1, 1, 180);
                }
                imgCenter.setImageBitmap(rotate180Bitmap);
            } else {
                // No turn, or a full turn either way, shows the unrotated base.
                imgCenter.setImageBitmap(baseBitmap);
            }
        } else if (value == -360 || value == -180) {
            imgCenter.setImageDrawable(null);
            if (value == -180) {
                if (rotate180Bitmap == null) {
                    transformBitmap(1, 1, 180);
                }
                imgCenter.setImageBitmap(rotate180Bitmap);
            } else {
                imgCenter.setImageBitmap(baseBitmap);
            }
        }
    }

    /**
     * 选择指定的bitmap
     */
    void selectRotationBitmap() {
        // Maps the last angle to its cached bitmap, treating each negative angle as its positive
        // equivalent; 0 and ±360 leave baseBitmap as it is.
        if (rotation == 90 || rotation == -270) {
            baseBitmap = rotate90Bitmap;
        } else if (rotation == 270 || rotation == -90) {
            baseBitmap = rotate270Bitmap;
        } else if (rotation == 180 || rotation == -180) {
            baseBitmap = rotate180Bitmap;
        }
    }

    /**
     * 镜像监听
     *
     * @param offsetOritationX x轴方向偏移量
     * @param offsetOritationY y轴方向偏移量
     */
    @Override
    public void onOffsetChanged(float offsetOritationX, float offsetOritationY) {
        // The current rotation is committed to baseBitmap first so the flip applies to the rotated
        // image the user sees.
        if (rotate90Bitmap != null || rotate180Bitmap != null || rotate270Bitmap != null) {
            selectRotationBitmap();
        }
        Log.e("7878", offsetOritationX + "/" + offsetOritationY);
        // Both axes can flip in one call, and the vertical flip then works on the result of the
        // horizontal one, since each flip replaces baseBitmap.
        if (offsetOritationX != 0) {
            imgCenter.setImageDrawable(null);
            // The angle -1 matches none of the rotation cases in transformBitmap, so only the flip
            // bitmap is produced.
            transformBitmap(-1, 1, -1);
            imgCenter.setImageBitmap(flippedHBitmap);
        }
        if (offsetOritationY != 0) {
            imgCenter.setImageDrawable(null);
            transformBitmap(1, -1, -1);
            imgCenter.setImageBitmap(flippedVBitmap);
        }
    }

    /**
     * 矩阵变换处理
     *
     * @param offsetOritationX   x轴方向缩放以及镜像
     * @param offsetOritationY   y轴方向缩放以及镜像
     * @param offsetCurrentAngle 旋转角度
     */
    public void transformBitmap(float offsetOritationX, float offsetOritationY, float offsetCurrentAngle) {

        //矩阵类对象
        Matrix matrix = new Matrix();
        //通过矩阵缩放
        if (offsetOritationX != -1 && offsetOritationY != -1) {
            //对矩阵设置旋转角度
            matrix.setRotate(offsetCurrentAngle, imgCenter.getWidth() / 2, imgCenter.getHeight() / 2);
            // For rotations the matrix first turns about the view's centre and then scales;
            // createBitmap sizes its output to the transformed bounds, so the result starts at the
            // origin. Flips skip the rotation and only scale one axis by -1.
            matrix.postScale(offsetOritationX, offsetOritationY);
        } else matrix.postScale(offsetOritationX, offsetOritationY);

        //判断执行旋转还是执行翻转
        if (offsetOritationX == -1) {
            //水平翻转
            flippedHBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
            // The mirrored image becomes the new base, and every cached rotation is dropped
            // because it was built from the old base.
            baseBitmap = flippedHBitmap;
            rotate90Bitmap = null;
            rotate180Bitmap = null;
            rotate270Bitmap = null;
        } else if (offsetOritationY == -1) {
            //竖直翻转
            flippedVBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
            baseBitmap = flippedVBitmap;
            rotate90Bitmap = null;
            rotate180Bitmap = null;
            rotate270Bitmap = null;
        }

        // The rotation is built from baseBitmap with the combined rotate-and-scale matrix and
        // stored in the cache for that angle.
        if (offsetCurrentAngle == 90 || offsetCurrentAngle == -270) {
            //旋转90或-270度
            rotate90Bitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
        } else if (offsetCurrentAngle == 270 || offsetCurrentAngle == -90) {
            //旋转270或-90度
            rotate270Bitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
        } else if (offsetCurrentAngle == 180 || offsetCurrentAngle == -180) {
            //旋转180或-180度
            rotate180Bitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
        }
    }
}
