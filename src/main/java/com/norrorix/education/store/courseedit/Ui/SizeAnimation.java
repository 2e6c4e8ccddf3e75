/*
 * Animates a view's layout width and height in a straight line from the start sizes to the end
 * sizes given to setBounds, asking for a new layout on every frame.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
    private int startHeight;
    private int startWidth;
    private int heightDelta;
    private int widthDelta;
    private View targetView;

    public SizeAnimation(View view) {
        this.targetView = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: heights 100 to 300 at interpolated time 0.5 give 100 + 200 * 0.5 = 200; the int
        // cast truncates fractions. Without a setBounds call every value is 0 and the view is
        // sized 0 by 0.
        targetView.getLayoutParams().height = (int) (startHeight
                + heightDelta * interpolatedTime);
        targetView.getLayoutParams().width = (int) (startWidth + widthDelta
                * interpolatedTime);
        targetView.requestLayout();
    }

    public void setBounds(int startHeight, int endHeight, int startWidth,
                          int endWidth) {
        this.startHeight = startHeight;
        this.heightDelta = endHeight - this.startHeight;
        this.startWidth = startWidth;
        this.widthDelta = endWidth - this.startWidth;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
