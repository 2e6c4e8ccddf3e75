/*
 * Offers either crop-ratio controls or rotate-and-flip controls for an image clip view, picked by
 * the mode passed in: 0 inflates cliplayout with a free option and seven fixed ratios, 1 inflates
 * rotatelayout with rotate-left, rotate-right and two flip buttons. The constructor inflates the
 * layout, then findViews and bindClicks wire the controls to onClick; the host takes the inflated
 * tree from getContentLayout. Ratio options act as a single choice tracked in selectedOption and
 * sent to the clip view through setRatioMode, while rotation angles and flip signs go to the
 * OnScaleChangedListener. mode and selectedOption are static, so all instances share them.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.callback.OnScaleChangedListener;

public class ClipOptionsView extends LinearLayout implements View.OnClickListener {
    ImageClipView_Changeable clipView;
    ImageView previewImage;
    Context context;
    RelativeLayout parentLayout;
    LinearLayout rootView;
    LinearLayout freeLayout;
    LinearLayout ratio1x1Layout;
    LinearLayout ratio2x3Layout;
    LinearLayout ratio3x2Layout;
    LinearLayout ratio3x4Layout;
    LinearLayout ratio4x3Layout;
    LinearLayout ratio9x16Layout;
    LinearLayout ratio16x9Layout;
    ImageView freeImage;
    LineImgView ratio1x1Image;
    LineImgView ratio2x3Image;
    LineImgView ratio3x2Image;
    LineImgView ratio3x4Image;
    LineImgView ratio4x3Image;
    LineImgView ratio9x16Image;
    LineImgView ratio16x9Image;
    TextView freeText;
    TextView ratio1x1Text;
    TextView ratio2x3Text;
    TextView ratio3x2Text;
    TextView ratio3x4Text;
    TextView ratio4x3Text;
    TextView ratio9x16Text;
    TextView ratio16x9Text;

    //To the left(-x) or the right(+x) 90 degree
    RelativeLayout toLeftLayout;
    RelativeLayout toRightLayout;
    RelativeLayout flipHLayout;
    RelativeLayout flipVLayout;
    /**
     * Flip signs start at -1 and alternate between -1 and 1 on each click, so the first flip sends
     * 1.
     */
    float flipHValue = -1;
    float flipVValue = -1;
    /**
     * Absolute angle in degrees, starting at 0 and changed only in steps of 90 by the rotate
     * buttons.
     */
    float rotation;

    /**
     * Static: each constructor call overwrites it, so the last constructed view's mode is the one
     * every instance sees afterwards.
     */
    static int mode;
    /**
     * 0 means nothing highlighted, 1 the free option, 2 to 8 the ratios 1:1, 2:3, 3:2, 3:4, 4:3,
     * 9:16 and 16:9 in that order; the same number is passed to setRatioMode. Static, so it
     * carries over to a new instance until initImages sets it to 1.
     */
    static int selectedOption = 0;
    /**
     * Receives rotation angles through onScaleChanged and flip signs through onOffsetChanged.
     */
    OnScaleChangedListener rotateListener;

    /**
     * mode picks the layout, clipView receives ratio changes and rotateListener receives rotate
     * and flip events; previewImage and parentLayout are only stored.
     */
    public ClipOptionsView(Context context_, ImageClipView_Changeable clipView, int mode, ImageView previewImage, OnScaleChangedListener rotateListener, RelativeLayout parentLayout) {
        super(context_);
        this.context = context_;
        this.clipView = clipView;
        this.previewImage = previewImage;
        this.rotateListener = rotateListener;
        this.parentLayout = parentLayout;
        this.mode = mode;
        // Any mode other than 0 or 1 leaves rootView null; findViews and bindClicks then do
        // nothing and getContentLayout returns null.
        if (mode == 0) {
            // Inflated with no parent, so the tree is not attached to this LinearLayout and its
            // root's layout params are not applied until the host adds it somewhere.
            rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cliplayout, null);
        } else if (mode == 1) {
            rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rotatelayout, null);
        }
        findViews();
        bindClicks();
    }

    /**
     * Returns the inflated tree, which the host must place on screen itself because this view does
     * not contain it.
     */
    public LinearLayout getContentLayout() {
        return rootView;
    }

    void findViews() {
        if (mode == 0) {
            freeLayout = (LinearLayout) rootView.findViewById(R.id.rel_free);
            ratio1x1Layout = (LinearLayout) rootView.findViewById(R.id.rel_1_1);
            ratio2x3Layout = (LinearLayout) rootView.findViewById(R.id.rel_2_3);
            ratio3x2Layout = (LinearLayout) rootView.findViewById(R.id.rel_3_2);
            ratio3x4Layout = (LinearLayout) rootView.findViewById(R.id.rel_3_4);
            ratio4x3Layout = (LinearLayout) rootView.findViewById(R.id.rel_4_3);
            ratio9x16Layout = (LinearLayout) rootView.findViewById(R.id.rel_9_16);
            ratio16x9Layout = (LinearLayout) rootView.findViewById(R.id.rel_16_9);
            freeImage = (ImageView) rootView.findViewById(R.id.img_free);
            freeText = (TextView) rootView.findViewById(R.id.text_free);
            // initImages uses freeImage and freeText, so they must be found just above.
            initImages();
        } else if (mode == 1) {
            toLeftLayout = (RelativeLayout) rootView.findViewById(R.id.rel_toleft);
            toRightLayout = (RelativeLayout) rootView.findViewById(R.id.rel_toright);
            flipHLayout = (RelativeLayout) rootView.findViewById(R.id.rel_tolr);
            flipVLayout = (RelativeLayout) rootView.findViewById(R.id.rel_toud);
        }
    }

    /**
     * Looks up the seven ratio icons and labels, then marks free as the starting choice.
     */
    void initImages() {
        ratio1x1Image = (LineImgView) rootView.findViewById(R.id.img_1_1);
        ratio2x3Image = (LineImgView) rootView.findViewById(R.id.img_2_3);
        ratio3x2Image = (LineImgView) rootView.findViewById(R.id.img_3_2);
        ratio3x4Image = (LineImgView) rootView.findViewById(R.id.img_3_4);
        ratio4x3Image = (LineImgView) rootView.findViewById(R.id.img_4_3);
        ratio9x16Image = (LineImgView) rootView.findViewById(R.id.img_9_16);
        ratio16x9Image = (LineImgView) rootView.findViewById(R.id.img_16_9);
        ratio1x1Text = (TextView) rootView.findViewById(R.id.text_1_1);
        ratio2x3Text = (TextView) rootView.findViewById(R.id.text_2_3);
        ratio3x2Text = (TextView) rootView.findViewById(R.id.text_3_2);
        ratio3x4Text = (TextView) rootView.findViewById(R.id.text_3_4);
        ratio4x3Text = (TextView) rootView.findViewById(R.id.text_4_3);
        ratio9x16Text = (TextView) rootView.findViewById(R.id.text_9_16);
        ratio16x9Text = (TextView) rootView.findViewById(R.id.text_16_9);
        // Free starts highlighted and selectedOption becomes 1, but setRatioMode is not called
        // here, so the clip view keeps whatever ratio mode it already had.
        freeImage.setImageResource(R.mipmap.free_green);
        freeText.setTextColor(context.getResources().getColor(R.color.blue));
        selectedOption = 1;
    }

    /**
     * Only the controls of the current mode get this listener, so onClick only sees ids from that
     * mode's layout.
     */
    void bindClicks() {
        if (mode == 0) {
            freeLayout.setOnClickListener(this);
            ratio1x1Layout.setOnClickListener(this);
            ratio2x3Layout.setOnClickListener(this);
            ratio3x2Layout.setOnClickListener(this);
            ratio3x4Layout.setOnClickListener(this);
            ratio4x3Layout.setOnClickListener(this);
            ratio9x16Layout.setOnClickListener(this);
            ratio16x9Layout.setOnClickListener(this);
        } else if (mode == 1) {
            toLeftLayout.setOnClickListener(this);
            toRightLayout.setOnClickListener(this);
            flipHLayout.setOnClickListener(this);
            flipVLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // For each ratio option, tapping a different one greys the old choice through
        // resetSelection, highlights the new one and sends its number to setRatioMode; tapping the
        // current one greys it, sets selectedOption to 0 and leaves the clip view's mode as it
        // was. Example: with free selected (1), tapping 16:9 greys free, colours 16:9, stores 8
        // and calls setRatioMode(8); tapping 16:9 again stores 0, and a later tap on 1:1 calls
        // resetSelection(0), which matches no case.
        switch (v.getId()) {
            case R.id.rel_free:
                if (selectedOption != 1) {
                    resetSelection(selectedOption);
                    freeImage.setImageResource(R.mipmap.free_green);
                    freeText.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 1;
                    clipView.setRatioMode(1);
                } else {
                    freeImage.setImageResource(R.mipmap.free_gray);
                    freeText.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_1_1:
                if (selectedOption != 2) {
                    resetSelection(selectedOption);
                    // updateColor is passed 1 for the highlighted state and 0 for the grey state,
                    // matching the text colour set beside it.
                    ratio1x1Image.updateColor(1);
                    ratio1x1Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 2;
                    clipView.setRatioMode(2);
                } else {
                    ratio1x1Image.updateColor(0);
                    ratio1x1Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_2_3:
                if (selectedOption != 3) {
                    resetSelection(selectedOption);
                    ratio2x3Image.updateColor(1);
                    ratio2x3Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 3;
                    clipView.setRatioMode(3);
                } else {
                    ratio2x3Image.updateColor(0);
                    ratio2x3Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_3_2:
                if (selectedOption != 4) {
                    resetSelection(selectedOption);
                    ratio3x2Image.updateColor(1);
                    ratio3x2Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 4;
                    clipView.setRatioMode(4);
                } else {
                    ratio3x2Image.updateColor(0);
                    ratio3x2Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_3_4:
                if (selectedOption != 5) {
                    resetSelection(selectedOption);
                    ratio3x4Image.updateColor(1);
                    ratio3x4Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 5;
                    clipView.setRatioMode(5);
                } else {
                    ratio3x4Image.updateColor(0);
                    ratio3x4Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_4_3:
                if (selectedOption != 6) {
                    resetSelection(selectedOption);
                    ratio4x3Image.updateColor(1);
                    ratio4x3Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 6;
                    clipView.setRatioMode(6);
                } else {
                    ratio4x3Image.updateColor(0);
                    ratio4x3Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_9_16:
                if (selectedOption != 7) {
                    resetSelection(selectedOption);
                    ratio9x16Image.updateColor(1);
                    ratio9x16Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 7;
                    clipView.setRatioMode(7);
                } else {
                    ratio9x16Image.updateColor(0);
                    ratio9x16Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_16_9:
                if (selectedOption != 8) {
                    resetSelection(selectedOption);
                    ratio16x9Image.updateColor(1);
                    ratio16x9Text.setTextColor(context.getResources().getColor(R.color.blue));
                    selectedOption = 8;
                    clipView.setRatioMode(8);
                } else {
                    ratio16x9Image.updateColor(0);
                    ratio16x9Text.setTextColor(context.getResources().getColor(R.color.graytext));
                    selectedOption = 0;
                }
                break;
            case R.id.rel_toleft:
                // Left steps down by 90 to -360, then wraps to -90. From 90 one left click gives 0,
                // the unrotated picture.
                rotation -= 90;
                if (rotation < -360) {
                    rotation = -90;
                }
                // The listener receives the absolute angle, not the 90 step, through
                // onScaleChanged; rotation is shared by both buttons, so a right click from -360
                // gives -270.
                rotateListener.onScaleChanged(rotation);
                break;
            case R.id.rel_toright:
                // Right steps up by 90 to 360, then wraps to 90. From -90 one right click gives 0.
                rotation += 90;
                if (rotation > 360) {
                    rotation = 90;
                }
                rotateListener.onScaleChanged(rotation);
                break;
            case R.id.rel_tolr:
                // Toggles the horizontal sign and sends it as the first argument of
                // onOffsetChanged with 0 as the second; the vertical case below sends 0 first and
                // its own sign second.
                if (flipHValue == -1) {
                    flipHValue += 2;
                } else if (flipHValue == 1) {
                    flipHValue -= 2;
                }
                rotateListener.onOffsetChanged(flipHValue, 0);
                break;
            case R.id.rel_toud:
                if (flipVValue == -1) {
                    flipVValue += 2;
                } else if (flipVValue == 1) {
                    flipVValue -= 2;
                }
                rotateListener.onOffsetChanged(0, flipVValue);
                break;
        }
    }

    /**
     * Greys the option numbered as in selectedOption; 0 or any other value matches no case and
     * changes nothing.
     */
    void resetSelection(int position) {
        switch (position) {
            case 1:
                freeImage.setImageResource(R.mipmap.free_gray);
                freeText.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 2:
                ratio1x1Image.updateColor(0);
                ratio1x1Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 3:
                ratio2x3Image.updateColor(0);
                ratio2x3Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 4:
                ratio3x2Image.updateColor(0);
                ratio3x2Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 5:
                ratio3x4Image.updateColor(0);
                ratio3x4Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 6:
                ratio4x3Image.updateColor(0);
                ratio4x3Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 7:
                ratio9x16Image.updateColor(0);
                ratio9x16Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
            case 8:
                ratio16x9Image.updateColor(0);
                ratio16x9Text.setTextColor(context.getResources().getColor(R.color.graytext));
                break;
        }
    }

}
