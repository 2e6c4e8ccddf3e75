/*
 * Loads the image file passed as "imgpath" at half resolution, scales portrait images up to a
 * 300dp width, shows it in the center ImageView and lays an ImageClipView over it with the save
 * layout. The back area only finishes the screen. A file that cannot be decoded closes the screen
 * at once.
 */
package com.norrorix.education.store.courseedit.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.ImageClipView;
import com.norrorix.education.store.courseedit.util.CommonUtils;

/**
 * image clip
 */
public class ImageClipActivity extends AppCompatActivity {
    private ImageClipView clipView;
    private RelativeLayout centerLayout;
    private LinearLayout saveLayout;
    private LinearLayout backLayout;
    private ImageView centerImage;
    private String imagePath;

    /**
     * Static handle for other classes, set in initParams and cleared in onDestroy.
     */
    public static ImageClipActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_clip);
        initParams();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    void initParams(){
        instance = this;
        imagePath = getIntent().getStringExtra("imgpath");
    }

    public static ImageClipActivity getInstance(){
        return instance;
    }

    void initViews(){
        centerLayout = (RelativeLayout) findViewById(R.id.rel_center);
        centerImage = (ImageView) findViewById(R.id.img_center);
        saveLayout = (LinearLayout) findViewById(R.id.ll_clipsave);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes at half width and half height, e.g. a 4000x3000 file gives a 2000x1500 bitmap.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // A missing or unreadable file makes decodeFile return null, so the screen closes before
        // any view uses the bitmap.
        if (bitmap == null) {
            finish();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < height){
            int newWidth = CommonUtils.dpToPx(this, 300.0F);
            // Keeps the aspect ratio: width 1000 and height 2000 give a ratio of 0.5, so a 300dp
            // width of 900px becomes 1800px high; landscape or square images keep their decoded
            // size.
            int newHeight = (int) ((float)newWidth / ((float)width / height));
            bitmap = CommonUtils.scaleBitmap(newWidth, newHeight, bitmap);
        }

        centerImage.setImageBitmap(bitmap);
        clipView = new ImageClipView(this, bitmap, centerImage, saveLayout);
        centerLayout.addView(clipView);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
