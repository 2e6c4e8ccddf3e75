/*
 * Provides the border settings panel for a text editor: three drag sliders set border width,
 * corner arc and transparency, and three toggle buttons choose the line style. Each slider thumb
 * is moved by a BorderTouchListener, which feeds horizontal finger deltas to moveScrollBar.
 * moveScrollBar clamps the thumb to its track, turns its position into a value, and pushes that
 * value straight to TextEditActivity.getInstance().getEditText() and getTextData(). The three
 * listeners share the downPoint/movePoint fields. The track length scrollMaxX is only known after
 * the first layout pass, so slider values cannot be computed before that.
 */
package com.norrorix.education.store.courseedit.border;

import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.CircleImgView;
import com.norrorix.education.store.courseedit.Ui.ColorChooseView;
import com.norrorix.education.store.courseedit.Ui.ScrollProgressBar;
import com.norrorix.education.store.courseedit.edit.TextEditActivity;
import com.norrorix.education.store.courseedit.util.CommonUtils;

/**
 * This fragment holds the border controls: drag sliders for width, corner arc and transparency,
 * plus three toggle buttons for the line style. Every change is pushed at once through
 * TextEditActivity.getInstance().getEditText() and TextEditActivity.getInstance().getTextData().
 */
public class BorderFragment extends Fragment implements View.OnClickListener{

    private String mParam1;
    private String mParam2;
    private OnBorderChangeListener listener;

    RelativeLayout scrollSizeLayout;
    ProgressBar sizeProgress;
    ProgressBar arcProgress;
    ProgressBar tranProgress;
    TextView sizeText;
    TextView arcText;
    TextView tranText;
    TextView straightLineText;
    TextView dashLineText;
    TextView pointLineText;
    ColorChooseView colorChooseView;
    CircleImgView textBorderImg;
    ScrollProgressBar sizeScrollBar;
    ScrollProgressBar arcScrollBar;
    ScrollProgressBar tranScrollBar;
    /**
     * Shared by all three slider listeners. This works because only one thumb is dragged per
     * gesture, and each ACTION_DOWN resets the start point.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();
    /**
     * Track length in px that a thumb may travel. It stays 0 until the first global layout
     * callback sets it, so a scale computed before then divides by zero.
     */
    float scrollMaxX;
    /**
     * Current translationX of each thumb in px. Size and transparency stay within 0..scrollMaxX;
     * arc stays within 0..scrollMaxX plus CommonUtils.dpToPx(getActivity(),15), because
     * moveScrollBar clamps every step.
     */
    float sizeOffset;
    float arcOffset;
    float tranOffset;
    /**
     * Read from the "scale" argument and 0 when no arguments are given; moveScrollBar declares its
     * own local of the same name.
     */
    float scale;
    /**
     * 0 means no style is chosen, 1 straight, 2 dash, 3 point. It starts at 0, so no button is
     * highlighted at first.
     */
    int lineStyle;
    /**
     * Cached so the view and its slider offsets survive when the fragment's view is requested
     * again.
     */
    View rootView;

    public BorderFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the parameters keep their defaults and scale stays
        // 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
            scale = getArguments().getFloat("scale");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_border, container, false);
            initViews();
            initListeners();
        } else {
            // A reused rootView may still be attached to the previous container. A View can have
            // only one parent, so it must be removed before the framework attaches it again, or
            // adding it throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    void initViews(){
        scrollSizeLayout = (RelativeLayout) rootView.findViewById(R.id.rel_scroll_size);
        sizeProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_size);
        arcProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_arc);
        tranProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_tran);
        sizeText = (TextView) rootView.findViewById(R.id.text_size);
        arcText = (TextView) rootView.findViewById(R.id.text_arc_a);
        tranText = (TextView) rootView.findViewById(R.id.text_tran);
        straightLineText = (TextView) rootView.findViewById(R.id.text_straight_line);
        dashLineText = (TextView) rootView.findViewById(R.id.text_dash_line);
        pointLineText = (TextView) rootView.findViewById(R.id.text_point_line);
        colorChooseView = (ColorChooseView) rootView.findViewById(R.id.colorchoose_view_border);
        textBorderImg = (CircleImgView) rootView.findViewById(R.id.img_text_border);
        sizeScrollBar = (ScrollProgressBar) rootView.findViewById(R.id.img_scroll_size);
        arcScrollBar = (ScrollProgressBar) rootView.findViewById(R.id.img_scroll_arc);
        tranScrollBar = (ScrollProgressBar) rootView.findViewById(R.id.img_scroll_tran);
        // The layout listener runs once, after the first layout pass: it reads the track width and
        // moves the transparency thumb to the stored value. The width is 0 before the first
        // layout, so this work cannot run directly in initViews.
        scrollSizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a 300 px wide layout gives scrollMaxX = 300 minus
                // CommonUtils.dpToPx(getActivity(),15). This is the same span moveScrollBar uses
                // to clamp the size and transparency thumbs.
                scrollMaxX = scrollSizeLayout.getWidth() - CommonUtils.dpToPx(getActivity(),15);
                // Restore the transparency slider from the stored border alpha (0-255)
                float tranScale;
                // A stored alpha of 0 is treated as unset and shown as fully opaque. Otherwise 128
                // gives progress (int)(50.19) = 50 and a thumb at 0.502 of the track.
                if (TextEditActivity.getInstance().getTextData().getBorderTran() != 0) {
                    tranProgress.setProgress((int)(TextEditActivity.getInstance().getTextData().getBorderTran()/255f*100));
                    tranScale = (TextEditActivity.getInstance().getTextData().getBorderTran()/255f);
                    tranText.setText(String.valueOf((int)(TextEditActivity.getInstance().getTextData().getBorderTran()/255f*100)));
                } else {
                    tranProgress.setProgress(100);
                    tranScale = 1;
                    tranText.setText("100");
                }
                tranOffset = tranScale * scrollMaxX;
                // A zero-duration ObjectAnimator applies the translationX at once, placing the
                // thumb without visible motion.
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(tranScrollBar, "translationX", 0, tranOffset);
                animator3.setDuration(0);
                animator3.start();
                scrollSizeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        colorChooseView.setTargets(textBorderImg, TextEditActivity.getInstance().getEditText(), 3, null);
    }

    void initListeners(){
        // Each slider gets its own listener instance, which remembers the thumb it drives.
        sizeScrollBar.setOnTouchListener(new BorderTouchListener(sizeScrollBar));
        arcScrollBar.setOnTouchListener(new BorderTouchListener(arcScrollBar));
        tranScrollBar.setOnTouchListener(new BorderTouchListener(tranScrollBar));

        straightLineText.setOnClickListener(this);
        dashLineText.setOnClickListener(this);
        pointLineText.setOnClickListener(this);
    }

    public interface OnBorderChangeListener {

    }

    /**
     * Clears the listener reference so the fragment holds nothing from the detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Each button toggles. Tapping an unselected style highlights it, applies it to the edit text
     * and stores it. Tapping the selected dash or point button greys it, clears the dash and
     * stores style 1. Tapping the selected straight button only greys it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_straight_line:
                if (lineStyle != 1){
                    // Called before lineStyle is overwritten, so it receives the old style and can
                    // un-highlight the button that was active.
                    updateLineButtons(R.id.text_straight_line,lineStyle);
                    lineStyle = 1;
                    TextEditActivity.getInstance().getEditText().clearDash();
                    TextEditActivity.getInstance().getTextData().setBorderStyle(lineStyle);
                }else {
                    lineStyle = 0;
                    straightLineText.setTextColor(getResources().getColor(R.color.graytext));
                    straightLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }
                break;
            case R.id.text_dash_line:
                if (lineStyle != 2){
                    updateLineButtons(R.id.text_dash_line,lineStyle);
                    lineStyle = 2;
                    TextEditActivity.getInstance().getEditText().setLongDash();
                    TextEditActivity.getInstance().getTextData().setBorderStyle(lineStyle);
                }else {
                    lineStyle = 0;
                    dashLineText.setTextColor(getResources().getColor(R.color.graytext));
                    dashLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                    TextEditActivity.getInstance().getEditText().clearDash();
                    TextEditActivity.getInstance().getTextData().setBorderStyle(1);
                }
                break;
            case R.id.text_point_line:
                if (lineStyle != 3){
                    updateLineButtons(R.id.text_point_line,lineStyle);
                    lineStyle = 3;
                    TextEditActivity.getInstance().getEditText().setShortDash();
                    TextEditActivity.getInstance().getTextData().setBorderStyle(lineStyle);
                }else {
                    lineStyle = 0;
                    pointLineText.setTextColor(getResources().getColor(R.color.graytext));
                    pointLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                    TextEditActivity.getInstance().getEditText().clearDash();
                    TextEditActivity.getInstance().getTextData().setBorderStyle(1);
                }
                break;
        }
    }

    public int getTranProgress() {
        // Falls back to 100 when the views have not been created yet.
        return tranProgress == null ? 100 : tranProgress.getProgress();
    }

    // Highlights the chosen line style button and resets the previously chosen one
    void updateLineButtons(int viewId,int previousLine){
        // A previousLine of 0 matches no branch, so only the new button changes.
        switch (viewId){
            case R.id.text_straight_line:
                straightLineText.setTextColor(getResources().getColor(R.color.white));
                straightLineText.setBackgroundResource(R.drawable.round_gray_solid_blue);
                if (previousLine == 2){
                    dashLineText.setTextColor(getResources().getColor(R.color.graytext));
                    dashLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 3){
                    pointLineText.setTextColor(getResources().getColor(R.color.graytext));
                    pointLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 1){
                    straightLineText.setTextColor(getResources().getColor(R.color.graytext));
                    straightLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }
                break;
            case R.id.text_dash_line:
                dashLineText.setTextColor(getResources().getColor(R.color.white));
                dashLineText.setBackgroundResource(R.drawable.round_gray_solid_blue);
                if (previousLine == 2){
                    dashLineText.setTextColor(getResources().getColor(R.color.graytext));
                    dashLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 3){
                    pointLineText.setTextColor(getResources().getColor(R.color.graytext));
                    pointLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 1){
                    straightLineText.setTextColor(getResources().getColor(R.color.graytext));
                    straightLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }
                break;
            case R.id.text_point_line:
                pointLineText.setTextColor(getResources().getColor(R.color.white));
                pointLineText.setBackgroundResource(R.drawable.round_gray_solid_blue);
                if (previousLine == 2){
                    dashLineText.setTextColor(getResources().getColor(R.color.graytext));
                    dashLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 3){
                    pointLineText.setTextColor(getResources().getColor(R.color.graytext));
                    pointLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }else if (previousLine == 1){
                    straightLineText.setTextColor(getResources().getColor(R.color.graytext));
                    straightLineText.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
                }
                break;
        }
    }

    // Moves the dragged slider by dx (clamped to its track) and applies the new value
    void moveScrollBar(float dx,ImageView target){
        float moveDx;
        // Each thumb branch clamps the step so the offset never leaves its track. For example,
        // sizeOffset 10 with dx -25 gives moveDx -10 and lands at 0. Once at an end, further
        // motion that way moves nothing, but the value below is still recomputed and pushed.
        if (target == sizeScrollBar){
            if(dx <0){
                if (sizeOffset >= 0){
                    if (sizeOffset + dx >= 0){
                        moveDx = dx;
                    }else {
                        moveDx = sizeOffset * -1;
                    }
                    // The animator starts from the tracked offset rather than the view's current
                    // value, so sizeOffset must stay in step with the real translationX.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",sizeOffset,sizeOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    sizeOffset += moveDx;
                }
            }else {
                if (sizeOffset < scrollMaxX){
                    if (sizeOffset + dx <= scrollMaxX){
                        moveDx = dx;
                    }else {
                        moveDx = scrollMaxX - sizeOffset;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",sizeOffset,sizeOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    sizeOffset += moveDx;
                }
            }
        }else if (target == arcScrollBar){
            if(dx <0){
                if (arcOffset >= 0){
                    if (arcOffset + dx >= 0){
                        moveDx = dx;
                    }else {
                        moveDx = arcOffset * -1;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",arcOffset,arcOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    arcOffset += moveDx;
                }
            }else {
                // The arc track is 15 dp longer than scrollMaxX, so the arc thumb travels further
                // and its scale uses that longer span.
                if (arcOffset < (scrollMaxX + CommonUtils.dpToPx(getActivity(),15))){
                    if (arcOffset + dx <= (scrollMaxX + CommonUtils.dpToPx(getActivity(),15))){
                        moveDx = dx;
                    }else {
                        moveDx = (scrollMaxX + CommonUtils.dpToPx(getActivity(),15)) - arcOffset;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",arcOffset,arcOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    arcOffset += moveDx;
                }
            }
        }else {
            if(dx <0){
                if (tranOffset >= 0){
                    if (tranOffset + dx >= 0){
                        moveDx = dx;
                    }else {
                        moveDx = tranOffset * -1;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",tranOffset,tranOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    tranOffset += moveDx;
                }
            }else {
                if (tranOffset < scrollMaxX){
                    if (tranOffset + dx <= scrollMaxX){
                        moveDx = dx;
                    }else {
                        moveDx = scrollMaxX - tranOffset;
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(target,"translationX",tranOffset,tranOffset + moveDx);
                    animator.setDuration(0);
                    animator.start();
                    tranOffset += moveDx;
                }
            }
        }

        // This local hides the field of the same name; it is the thumb position as a fraction 0..1
        // of its track.
        float scale;
        if (target == sizeScrollBar){
            scale = sizeOffset/scrollMaxX;
        }else if (target == arcScrollBar){
            scale = arcOffset/(scrollMaxX + CommonUtils.dpToPx(getActivity(),15));
        }else {
            scale = tranOffset/scrollMaxX;
        }
        // Truncates rather than rounds: a scale of 0.567 gives progress 56.
        int progress = (int)(scale * 100);
        float newBorderW = 0;
        if (target == sizeScrollBar){
            sizeProgress.setProgress(progress);
            // Map the slider position onto a border width step
            if (scale == 0){
                sizeText.setText("0");
            }
            // Bands of 1/20 of the track select widths. Anything below 1/20 gives 1 and a scale of
            // exactly 1 gives 20. Each band includes its lower edge, so every scale maps to a
            // width.
            if (scale < 1/20f){
                sizeText.setText("1");
                newBorderW = 1;
            }
            if (scale < 2/20f && scale >= 1/20f){
                sizeText.setText("2");
                newBorderW = 2;
            }
            // This band is twice as wide as the others, so scale 0.15 gives 3 and the next step,
            // 4, starts at 0.2.
            if (scale < 4/20f && scale >= 2/20f){
                sizeText.setText("3");
                newBorderW = 3;
            }
            if (scale < 5/20f && scale >= 4/20f){
                sizeText.setText("4");
                newBorderW = 4;
            }
            if (scale < 6/20f && scale >= 5/20f){
                sizeText.setText("5");
                newBorderW = 5;
            }
            if (scale < 7/20f && scale >= 6/20f){
                sizeText.setText("6");
                newBorderW = 6;
            }
            if (scale < 8/20f && scale >= 7/20f){
                sizeText.setText("7");
                newBorderW = 7;
            }
            if (scale < 9/20f && scale >= 8/20f){
                sizeText.setText("8");
                newBorderW = 8;
            }
            if (scale < 10/20f && scale >= 9/20f){
                sizeText.setText("9");
                newBorderW = 9;
            }
            if (scale < 11/20f && scale >= 10/20f){
                sizeText.setText("10");
                newBorderW = 10;
            }
            if (scale < 12/20f && scale >= 11/20f){
                sizeText.setText("11");
                newBorderW = 11;
            }
            if (scale < 13/20f && scale >= 12/20f){
                sizeText.setText("12");
                newBorderW = 12;
            }
            if (scale < 14/20f && scale >= 13/20f){
                sizeText.setText("13");
                newBorderW = 13;
            }
            if (scale < 15/20f && scale >= 14/20f){
                sizeText.setText("14");
                newBorderW = 14;
            }
            if (scale < 16/20f && scale >= 15/20f){
                sizeText.setText("15");
                newBorderW = 15;
            }
            if (scale < 17/20f && scale >= 16/20f){
                sizeText.setText("16");
                newBorderW = 16;
            }
            if (scale < 18/20f && scale >= 17/20f){
                sizeText.setText("17");
                newBorderW = 17;
            }
            if (scale < 19/20f && scale >= 18/20f){
                sizeText.setText("18");
                newBorderW = 18;
            }
            if (scale < 1 && scale >= 19/20f){
                sizeText.setText("19");
                newBorderW = 19;
            }
            // Exact equality is reachable because a clamped move sets the offset to exactly
            // scrollMaxX, giving 20.
            if (scale == 1){
                sizeText.setText("20");
                newBorderW = 20;
            }
            // Width is applied to the edit text and recorded in the text data in the same step, so
            // both always hold the same value.
            TextEditActivity.getInstance().getEditText().setSize(newBorderW);
            TextEditActivity.getInstance().getTextData().setBorderW(newBorderW);
        } else if (target == arcScrollBar){
            // The largest arc is half the shorter side of the object returned by getEditText(). For 200x120
            // px, dimen is 60, so a half-way thumb gives an arc of 30.
            int width = TextEditActivity.getInstance().getEditText().getWidth();
            int height = TextEditActivity.getInstance().getEditText().getHeight();
            // Uses the edit text's current size, so the same thumb position gives a different arc
            // after the text box is resized.
            int temp = width >= height ? height : width;
            int dimen = temp/2;
            arcProgress.setProgress(progress);
            // The truncated value is computed the same way for the label, the view and the stored
            // data, so all three agree.
            arcText.setText(String.valueOf((int)(dimen * scale)));
            TextEditActivity.getInstance().getEditText().setArc((int)(dimen * scale));
            TextEditActivity.getInstance().getTextData().setBorderArc((int)(dimen * scale));
        } else {
            tranProgress.setProgress(progress);
            tranText.setText(String.valueOf(progress));
            // Maps percent to an alpha of 0..255 with truncation: 50 gives 127. Restoring 127 in
            // the layout callback shows 49, so a value can drift down by one after a round trip.
            TextEditActivity.getInstance().getEditText().setTran((int)(255 * (progress/100.0f)));
            TextEditActivity.getInstance().getTextData().setBorderTran((int)(255 * (progress/100.0f)));
        }
    }

    /**
     * Turns finger drags on one thumb into incremental horizontal deltas for moveScrollBar;
     * vertical motion is recorded but never passed on.
     */
    class BorderTouchListener implements View.OnTouchListener {

        ImageView target;

        BorderTouchListener(ImageView target){
            this.target = target;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because event coordinates relative to the
                    // thumb would shift as the thumb itself moves under the finger.
                    downPoint.x = event.getRawX();
                    downPoint.y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x = event.getRawX();
                    movePoint.y = event.getRawY();

                    // Only the horizontal delta since the last event drives the slider.
                    float dx = movePoint.x - downPoint.x;

                    moveScrollBar(dx,target);

                    // Resetting the start point makes each delta incremental, matching how
                    // moveScrollBar adds moveDx to the stored offset.
                    downPoint.x = movePoint.x;
                    downPoint.y = movePoint.y;
                    break;
            }
            // Returning true claims the gesture at ACTION_DOWN; without it the view would not
            // receive the following ACTION_MOVE events.
            return true;
        }
    }

}
