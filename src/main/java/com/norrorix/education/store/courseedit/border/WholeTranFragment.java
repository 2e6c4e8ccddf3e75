/*
 * Lets the user set the whole-text transparency by dragging a handle sideways along a track.
 * onCreateView inflates the layout only once and reuses it afterwards; initViews sizes the panel
 * and, after layout, places the handle at the offset that matches the stored transparency. Drag
 * events from ImageTouchListener go to moveImage. moveImage keeps the handle between 0 and
 * maxOffset and turns its position into four values: a 0–100 percentage for the progress bar and
 * label, an alpha for the edit text, and a 0–255 value saved in the text data. currentOffset and
 * maxOffset are shared by the layout callback and the drag path.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.CircleImgView;
import com.norrorix.education.store.courseedit.Ui.ColorChooseView;
import com.norrorix.education.store.courseedit.Ui.ScrollProgressBar;
import com.norrorix.education.store.courseedit.edit.TextEditActivity;
import com.norrorix.education.store.courseedit.util.CommonUtils;

public class WholeTranFragment extends Fragment {

    // argument keys
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String paramOne;
    private String paramTwo;

    View rootView;
    LinearLayout transLayout;
    RelativeLayout sizeLayout;

    ProgressBar progressBar;
    TextView valueText;
    ScrollProgressBar scrollBar;
    ColorChooseView colorChooser;
    CircleImgView circleImage;

    /**
     * Pixel distance the handle can travel, set on each layout pass as the track width minus 15dp;
     * it stays 0 until the first layout.
     */
    float maxOffset;
    /**
     * Current translationX of the handle; moveImage keeps it within 0 to maxOffset.
     */
    float currentOffset;

    //Last touch point
    PointF downPoint = new PointF();
    //Point on moving touch event
    PointF movePoint = new PointF();

    private TranListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_whole, container, false);
            initViews();
            setTouchListener();
        }else{
            // A reused root may still be attached to the previous container, and a View can have
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    void initViews(){
        transLayout = (LinearLayout) rootView.findViewById(R.id.ll_tran_whole);

        sizeLayout = (RelativeLayout) rootView.findViewById(R.id.rel_whole_size);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_whole);

        valueText = (TextView) rootView.findViewById(R.id.text_whole);

        scrollBar = (ScrollProgressBar) rootView.findViewById(R.id.img_whole_size);

        colorChooser = (ColorChooseView) rootView.findViewById(R.id.colorchoose_view_whole);

        circleImage = (CircleImgView) rootView.findViewById(R.id.img_text_whole);

        // Runs after transLayout is looked up, because it edits that view's layout params.
        resizeLayout();

        // Widths are 0 until layout, so the handle is placed here. The listener stays registered,
        // so each later layout pass of sizeLayout moves the handle back to the stored value.
        sizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float oldValue;
                // A stored value of 0 while the text is still visible is treated as unset and
                // shown as fully opaque (100).
                if(TextEditActivity.getInstance().getTextData().getWholeTran() != 0
                        || TextEditActivity.getInstance().getEditText().getAlpha() == 0){
                    int temp = TextEditActivity.getInstance().getTextData().getWholeTran();
                    // Example: a stored 128 gives 128/255*100 = 50.19, so the progress and label
                    // show 50 and oldValue is about 0.502.
                    progressBar.setProgress((int)((float)temp / 255 * 100));
                    oldValue = (float) temp / 255;
                    valueText.setText(String.valueOf((int) ((float) temp / 255 * 100)));
                }else{
                    oldValue = 1;
                    progressBar.setProgress(100);
                    valueText.setText("100");
                }
                // Example: a 600px track with 15dp = 30px gives maxOffset 570, and oldValue 0.502
                // puts the handle at about 286px.
                maxOffset = sizeLayout.getWidth() - CommonUtils.dpToPx
                        (getActivity(), 15);
                currentOffset = oldValue * maxOffset;
                // A zero-duration animator sets translationX straight away.
                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollBar,"translationX",0,currentOffset);
                animator.setDuration(0);
                animator.start();
            }
        });

        // Passes the preview image and the activity's edit text to the color chooser.
        colorChooser.setTargets(circleImage,
                TextEditActivity.getInstance().getEditText(), 4, null);
    }

    void resizeLayout(){
        int width = CommonUtils.getScreenWidth(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)transLayout.getLayoutParams();
        // The transparency panel is given half the screen width.
        layoutParams.width = width / 2;
        transLayout.setLayoutParams(layoutParams);
    }

    void setTouchListener(){
        scrollBar.setOnTouchListener(new ImageTouchListener(scrollBar));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * dx is clamped so the handle cannot pass either end. Example: with currentOffset 10 and dx
     * -25, dx becomes -10 and the offset ends at 0. Moving right past maxOffset is cut to
     * maxOffset in the same way.
     */
    void moveImage(float dx, ImageView imageView){
        if (dx < 0) {
            if (currentOffset >= 0) {
                if (currentOffset + dx < 0) {
                    dx = 0 - currentOffset;
                }
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationX", currentOffset, currentOffset + dx);
                animator.setDuration(0);
                animator.start();
                currentOffset += dx;
            }
        } else {
            if (currentOffset < maxOffset) {
                if (currentOffset + dx > maxOffset) {
                    dx = maxOffset - currentOffset;
                }
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationX", currentOffset, currentOffset + dx);
                animator.setDuration(0);
                animator.start();
                currentOffset += dx;
            }
        }

        // Example: an offset of 285 with maxOffset 570 gives 0.5. That sets progress and label to
        // 50, alpha to 0.5, and a stored value of 127.
        float value = currentOffset / maxOffset;
        int progress = (int)(value * 100);
        progressBar.setProgress(progress);
        valueText.setText(String.valueOf(progress));

        TextEditActivity.getInstance().getEditText().setAlpha(value);
        TextEditActivity.getInstance().getTextData().setWholeTran((int) (value * 255));
    }

    class ImageTouchListener implements View.OnTouchListener {
        ImageView image;
        ImageTouchListener(ImageView image){
            this.image = image;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used so the handle's own movement does not shift the
            // reference point. downPoint is reset on every move, so each dx is only the distance
            // since the last event.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = event.getRawX();
                    downPoint.y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint.x = event.getRawX();
                    movePoint.y = event.getRawY();
                    float dx = movePoint.x - downPoint.x;
                    moveImage(dx, image);
                    downPoint.x = movePoint.x;
                    downPoint.y = movePoint.y;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true consumes ACTION_DOWN, so the later MOVE events still reach this
            // listener.
            return true;
        }
    }

    /**
     *    Returns the current progress, or 100 before the views exist.
     */
    public int getProgress(){
        if (progressBar == null){
            return 100;
        }
        return progressBar.getProgress();
    }

    public interface TranListener {
    }
}
