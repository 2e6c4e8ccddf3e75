/*
 * Fragment whose whole view is a DrawView drawing canvas. Geometry, the whiteboard flag and the
 * scene id stored before onCreateView are applied when the view is built. Later initPosition and
 * setCurrentPage calls go straight to the existing view. Touches do not reach the canvas directly;
 * the host activity, which must be a MutiCallActivity, hands them to a listener that forwards them
 * only while the fragment is shown and drawing is allowed. Tool settings, undo and clear all
 * delegate to the DrawView.
 */
package com.norrorix.education.store.webrtc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.education.store.webrtc.draw.DrawAction;
import com.norrorix.education.store.webrtc.draw.DrawView;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;

public class ContentFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until onCreateView. undo, clearCanvas and the color, shape, brush and eraser accessors
     * use it without a check and throw before then.
     */
    public DrawView controlView;
    private int mLeft = 0;
    private int mTop = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * When false, the canvas opens page 1 of mSceneID at creation.
     */
    private boolean mWhiteBoard = false;
    public boolean mEnableDraw = true; //是否允许画线
    public String mSceneID = "";

    @Override
    public View onCreateView(LayoutInflater mInflter, ViewGroup container, Bundle savedInstanceState) {
        // The minimum size and position come from values stored by an earlier initPosition; if it
        // was never called they are 0.
        controlView = new DrawView(getActivity());//实例化自定义的画布控件
        controlView.setMinimumHeight(mHeight);
        controlView.setMinimumWidth(mWidth);
        controlView.initPosition(mLeft, mTop, mWidth, mHeight);
        controlView.setWhiteBoard(mWhiteBoard);
        if (!mWhiteBoard) {
            controlView.setCurrentPage(mSceneID, 1);
        }

        controlView.invalidate();

        ((MutiCallActivity) getActivity()).registerMyOnTouchListener(new MutiCallActivity.MyOnTouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                // Each onCreateView registers a further listener with the activity.
                if (!isHidden()) { //当前页面是显示的
                    // With the default empty scene id, touches are dropped until setSceneID
                    // supplies one.
                    if (mSceneID != "" && mEnableDraw) {
                        controlView.onTouchEvent(ev);
                    }
                }
            }
        });

        return controlView;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void addAction(DrawAction action) {
        if (controlView != null) {
            controlView.addAction(action);
        }
    }

    /**
     * Only stores the id. The canvas keeps its page until setCurrentPage, or a new onCreateView,
     * applies it.
     */
    public void setSceneID(String mSceneID) {
        this.mSceneID = mSceneID;
    }

    /**
     * Ignored before the view exists; at creation the view opens page 1 instead.
     */
    public void setCurrentPage(int currentPage) {
        if (controlView != null) {
            controlView.setCurrentPage(mSceneID, currentPage);
        }
    }

    public boolean undo() {
        return controlView.undo();
    }

    public void clearCanvas() {
        controlView.clearCanvas();
    }

    /**
     * Not forwarded to an existing view; it takes effect at the next onCreateView.
     */
    public void setWhiteBoard(boolean whiteBoard) {
        this.mWhiteBoard = whiteBoard;
    }

    //获取当前所选取的绘图颜色
    public int getSelectedColor() {
        return controlView.getColor();
    }

    public void setSelectedColor(int color) {
        controlView.setColor(color);
    }

    //获取当前所选绘图类型
    public DrawView.ActionType getSelectedShapeType() {
        return controlView.type;
    }

    public void setSelectedShapeType(DrawView.ActionType theDrawingAction) {
        controlView.type = theDrawingAction;
    }

    //设置画笔尺寸
    public void setBurshSize(int size) {
        controlView.setBrushSize(size);
    }

    public int getBrushSize() {
        return controlView.getBrushSize();
    }

    //设置橡皮尺寸
    public void setEraserSize(int size) {
        controlView.setEraserSize(size);
    }

    public int getEraserSize() {
        return controlView.getEraserSize();
    }

    /**
     * Kept for the next onCreateView, and also pushed to the canvas at once if it already exists.
     */
    public void initPosition(int mLeft, int mTop, int mWidth, int mHeight) {
        this.mLeft = mLeft;
        this.mTop = mTop;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        if (controlView != null) {
            controlView.initPosition(mLeft, mTop, mWidth, mHeight);
        }
    }
}
