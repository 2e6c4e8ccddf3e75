/*
 * Photo board fragment that pages through a list of image paths. The current image is shown with
 * Glide beneath a PictureDrawView, whose drawing page is keyed by that image path. Valid page
 * indexes run from 0 to the list size: the index equal to the size is an extra page showing the
 * hint view, which opens the image picker, and its strokes use the mSceneID key. setCurrentPage
 * sets the visibility of every control, calls pageChange to load the image and switch the drawing
 * page, and can report the move through MutiCallActivity. Most methods use the views without null
 * checks, so onCreateView must have run first.
 */
package com.norrorix.education.store.webrtc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.webrtc.draw.DrawAction;
import com.norrorix.education.store.webrtc.draw.DrawView;
import com.norrorix.education.store.webrtc.draw.MutiCallActivity;
import com.norrorix.education.store.webrtc.draw.PictureDrawView;

import java.util.ArrayList;

public class PictureFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mMain_View;
    private RelativeLayout mHint_View;
    private RelativeLayout mPrev_Page;
    private RelativeLayout mNext_Page;
    private ImageView mClose_Img;
    private ImageView mShow_Img;
    /**
     * Paths or URLs of the images; each also serves as the drawing-page key. getmImages returns
     * this live list.
     */
    private ArrayList<String> mImages = new ArrayList<>();
    public boolean mWhiteBoard = false;
    public boolean mEnableDraw = true; //是否允许画线
    private int mLeft = 0;
    private int mTop = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Ranges over 0..mImages.size(); the upper end is the add page.
     */
    private int mCurrentPage = 0;
    public PictureDrawView mDraw_View;
    /**
     * Drawing-page key for the add page. It is also what deleteImage reports when the deletion
     * leaves the fragment on that page.
     */
    public final static String mSceneID = "PictureFragment";

    public int getCurrentPage() {
        return mCurrentPage;
    }


    public String getmCurrentImage() {
        // Returns "" on the add page, where mCurrentPage equals the size.
        if (mImages != null && mCurrentPage >= 0 && mCurrentPage <= mImages.size() - 1) {
            return mImages.get(mCurrentPage);
        }

        return "";
    }

    public ArrayList<String> getmImages() {
        return mImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture, container, false);
        mMain_View = (RelativeLayout) rootView.findViewById(R.id.main_view);
        mHint_View = (RelativeLayout) rootView.findViewById(R.id.hint_view);
        mPrev_Page = (RelativeLayout) rootView.findViewById(R.id.prev_page);
        mNext_Page = (RelativeLayout) rootView.findViewById(R.id.next_page);
        mShow_Img = (ImageView) rootView.findViewById(R.id.show_img);
        mClose_Img = (ImageView) rootView.findViewById(R.id.close_img);

        mHint_View.setOnClickListener(this);
        mPrev_Page.setOnClickListener(this);
        mNext_Page.setOnClickListener(this);
        mClose_Img.setOnClickListener(this);

        //添加画板
        mDraw_View = new PictureDrawView(this.getActivity());
        mDraw_View.setMinimumHeight(mHeight);
        mDraw_View.setMinimumWidth(mWidth);

        // Uses geometry stored by an earlier initPosition; otherwise the values are 0.
        mDraw_View.initPosition(mLeft, mTop, mWidth, mHeight);
        mDraw_View.setWhiteBoard(mWhiteBoard);
        if (!mWhiteBoard) {
            mDraw_View.setCurrentPage(mSceneID);
        }

        mDraw_View.invalidate();

        ((MutiCallActivity) getActivity()).registerMyOnTouchListener(new MutiCallActivity.MyOnTouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                if (!isHidden() && mEnableDraw) { //当前页面是显示的
                    mDraw_View.onTouchEvent(ev);
                }
            }
        });

        mMain_View.addView(mDraw_View);

        // Opens page 0 without reporting. With no images, only the hint view is shown.
        setCurrentPage(0, false, 3);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored whenever StoreUtils.isFastDoubleClick returns true.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.prev_page:
                    // From page 0 this asks for -1, and setCurrentPage's range check ignores it.
                    setCurrentPage(mCurrentPage - 1, true, 3);
                    break;
                case R.id.next_page:
                    setCurrentPage(mCurrentPage + 1, true, 4);
                    break;
                case R.id.hint_view:
                    ImageCategoryActivity.start(getActivity(), DiyInfo.Add_PICTURE_FRAGMENT_IMG);
                    break;
                case R.id.close_img:
                    showDeleteDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void showDeleteDialog() {
        final NormalDialog dialog = new NormalDialog(getActivity());
        dialog.showMessage("是否确定删除当前照片？");
        dialog.setCancelButton(R.string.jm_wrong_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The close button is shown only on an image page, so mCurrentPage indexes an
                // image here.
                deleteImage(mImages.get(mCurrentPage), mCurrentPage, true);
            }
        });
    }

    /**
     * Empties the list, the current canvas and every stored page of strokes. Visibility is left as
     * it was until setCurrentPage runs again.
     */
    public void clearImages() {
        if (mImages != null) {
            mImages.clear();
        }
        if (mDraw_View != null) {
            mDraw_View.clearCanvas();
            mDraw_View.mActionPageArrays.clear();
        }
    }

    /**
     * Moves only the drawing page; visibility and the shown image are not touched. Any index past
     * the last image draws on mSceneID.
     */
    public void setmCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
        //修改当前显示的页面
        if (mDraw_View != null) {
            if (mCurrentPage > mImages.size() - 1) { //超出图片范围时使用白板
                mDraw_View.setCurrentPage(mSceneID);
            } else {
                mDraw_View.setCurrentPage(mImages.get(mCurrentPage));
            }
        }
    }

    public void setCurrentPage(int currentPage, boolean isReportServer, int actionId) { //actionId 3:setPosition,4:setNext

        // With no images, only the hint stays visible and mCurrentPage is left unchanged.
        if (mImages == null || mImages.size() == 0) {
            mHint_View.setVisibility(View.VISIBLE);
            mClose_Img.setVisibility(View.GONE);
            mPrev_Page.setVisibility(View.GONE);
            mNext_Page.setVisibility(View.GONE);
            mMain_View.setVisibility(View.GONE);
            mShow_Img.setVisibility(View.GONE);
            mDraw_View.setWhiteBoard(false);
        } else {
            // Runs before the range check, so an out-of-range request still refreshes the close
            // button and the draw-enable state.
            if (mEnableDraw) {
                mClose_Img.setVisibility(View.VISIBLE);
                mDraw_View.setEnableDraw(true);
            } else {
                mClose_Img.setVisibility(View.GONE);
                mDraw_View.setEnableDraw(false);
            }

            // For 3 images, indexes 0–3 are accepted; -1 or 4 return here without reporting.
            if (currentPage > mImages.size() || currentPage < 0) {
                return;
            }

            // For 3 images, page 3 shows the hint with only the previous button.
            if (currentPage == mImages.size()) { //放最后一页
                mHint_View.setVisibility(View.VISIBLE);
                mMain_View.setVisibility(View.GONE);
                mClose_Img.setVisibility(View.GONE);
                mPrev_Page.setVisibility(View.VISIBLE);
                mNext_Page.setVisibility(View.GONE);
                mShow_Img.setVisibility(View.GONE);
                mDraw_View.setEnableDraw(false);

                mCurrentPage = currentPage;
                //修改当前显示的页面
                if (mDraw_View != null) {
                    mDraw_View.setCurrentPage(mSceneID);
                }
            } else {
                mMain_View.setVisibility(View.VISIBLE);
                mHint_View.setVisibility(View.GONE);
                if (mEnableDraw) {
                    mClose_Img.setVisibility(View.VISIBLE);
                    mDraw_View.setEnableDraw(true);
                } else {
                    mClose_Img.setVisibility(View.GONE);
                    mDraw_View.setEnableDraw(false);
                }
                mPrev_Page.setVisibility(View.VISIBLE);
                // The next button stays visible on the last image because it leads to the add
                // page.
                mNext_Page.setVisibility(View.VISIBLE);

                // pageChange records mCurrentPage and hides the previous button on page 0.
                pageChange(currentPage);
            }

            // Reported only while drawing is enabled. The add page sends an empty URL, and
            // actionId is passed through unchanged.
            if (isReportServer && mEnableDraw) {
                String imgURL = "";
                if (currentPage == mImages.size()) {
                    imgURL = "";
                } else {
                    imgURL = mImages.get(currentPage);
                }
                //把当前页同步给服务器
                MutiCallActivity.getmIntance().sendSetImagePosition(imgURL, currentPage, actionId);
            }
        }
    }

    /**
     * Appends at the end. isSaveToServer jumps to the new image without reporting it. isReport
     * sends action 1 with the new index. When isSaveToServer is false, the display is not updated.
     */
    public void addImage(String image, boolean isSaveToServer, boolean isReport) {
        if (mImages != null) {
            mImages.add(image);
        }
        if (isSaveToServer) {
            setCurrentPage(mImages.size() - 1, false, 4);
        }

        if (isReport) {
            MutiCallActivity.getmIntance().sendSetImagePosition(image, mImages.size() - 1, 1);
        }
    }

    /**
     * Switches the drawing page to the image being removed and clears its strokes. It then removes
     * the path and switches to whatever now sits at position before refreshing the UI. Example:
     * deleting index 1 from [a,b,c] clears b's strokes and leaves [a,c], with c shown at page 1.
     * Deleting index 2 leaves [a,b], so page 2 becomes the add page.
     */
    public void deleteImage(String imagePath, int position, boolean isReport) {
        if (mImages != null) {
            // position equal to the size is allowed: the add page's strokes are cleared and
            // nothing is removed.
            if (mImages.size() >= position) {
                if (mDraw_View != null) {
                    if (mImages.size() == position) {
                        mDraw_View.setCurrentPage(mSceneID);
                    } else {
                        mDraw_View.setCurrentPage(mImages.get(position));
                    }
                    mDraw_View.clearCanvas(); //清除当前页面的画线
                }
                if (mImages.size() > position) {
                    mImages.remove(position);
                }

                if (mDraw_View != null) {
                    if (mImages.size() == position) {
                        mDraw_View.setCurrentPage(mSceneID);
                    } else {
                        mDraw_View.setCurrentPage(mImages.get(position)); //设置该位置新图片的画板
                    }
                }
            }
        }

        // Runs even when position was out of range; setCurrentPage's own check then ignores it.
        setCurrentPage(position, false, 3);

        if (isReport && mEnableDraw) {
            //告诉服务器
            MutiCallActivity.getmIntance().sendSetImagePosition(mImages.size() == position ? mSceneID : mImages.get(position), position, 2);
        }
    }

    public void addAction(DrawAction action) {
        if (mDraw_View != null) {
            mDraw_View.addAction(action);
        }
    }

    /**
     * Expects a valid image index. It never sets the previous button to visible; callers do that.
     */
    public void pageChange(int position) {
        mCurrentPage = position;

        if (mCurrentPage == 0) {
            mPrev_Page.setVisibility(View.GONE);
        }

        mShow_Img.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously into mShow_Img.
        Glide.with(getActivity()).load(mImages.get(position)).into(mShow_Img);
        //修改当前显示的页面
        if (mDraw_View != null) {
            mDraw_View.setCurrentPage(mImages.get(position));
        }
    }

    /**
     * This and the tool accessors below call mDraw_View unchecked, so they throw before
     * onCreateView.
     */
    public boolean undo() {
        return mDraw_View.undo();
    }

    public void clearCanvas() {
        mDraw_View.clearCanvas();
    }

    public int getSelectedColor() {
        return mDraw_View.getColor();
    }

    public void setSelectedColor(int color) {
        mDraw_View.setColor(color);
    }

    public DrawView.ActionType getSelectedShapeType() {
        return mDraw_View.type;
    }

    public void setSelectedShapeType(DrawView.ActionType theDrawingAction) {
        mDraw_View.type = theDrawingAction;
    }

    //设置画笔尺寸
    public void setBurshSize(int size) {
        mDraw_View.setBrushSize(size);
    }

    public int getBrushSize() {
        return mDraw_View.getBrushSize();
    }

    //设置橡皮尺寸
    public void setEraserSize(int size) {
        mDraw_View.setEraserSize(size);
    }

    public int getEraserSize() {
        return mDraw_View.getEraserSize();
    }

    /**
     * Stored for the next onCreateView, and also pushed to the drawing view at once if it already
     * exists.
     */
    public void initPosition(int mLeft, int mTop, int mWidth, int mHeight) {
        this.mLeft = mLeft;
        this.mTop = mTop;
        this.mWidth = mWidth;
        this.mHeight = mHeight;

        if (mDraw_View != null) {
            mDraw_View.initPosition(mLeft, mTop, mWidth, mHeight);
        }
    }
}
