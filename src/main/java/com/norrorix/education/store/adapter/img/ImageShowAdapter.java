/*
 * Shows the images of one folder in a GridView with sticky date headers and lets the user pick
 * images in a mode fixed at construction from DiyInfo's switch type. Items are grouped by their
 * mSection value, and each header shows the date and weekday of an item's last-modified time.
 * getView marks each cell as chosen or not, using either DiyInfo's multi-selection or the single
 * selected item held in the public mImageInfo field. It then loads the thumbnail through
 * NativeImageLoader with a path tag, so late results skip recycled cells. A tap either opens a
 * crop or clip screen, or toggles the single selection, reports it to the OneImageInfoFilter and
 * redraws the grid.
 */
package com.norrorix.education.store.adapter.img;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCropActivity;
import com.norrorix.education.store.a.img.UserClipActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.filter.OneImageInfoFilter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    private Context mContext;
    /**
     * Shared by all cells and set by whichever cover image last measured itself; it is 0x0 until
     * the first measurement.
     */
    private Point mPoint = new Point(0, 0);//1.图片的大小
    private DisplayImageOptions mOptions;//2.图片属性Bean类
    private LayoutInflater mInflater;

    private GridView mGrid_View;
    /**
     * Read once in the constructor and never reassigned, so every cell goes through the same
     * choose branch in getView.
     */
    private int mSwitchType;//切换标志
    /**
     * The current single selection, or null. getView's local variable of the same name shadows it,
     * which is why that method writes this.mImageInfo.
     */
    public ImageInfo mImageInfo;//单选相关
    private OneImageInfoFilter mFilter;//单选回调接口

    public ImageShowAdapter(Context context,OneImageInfoFilter filter, GridView gridView, ArrayList<ImageInfo> list, String folderName) {
        mContext = context;
        mFilter=filter;
        mGrid_View = gridView;
        // Pauses Universal Image Loader while the grid scrolls or flings; it replaces any scroll
        // listener already set on the grid.
        mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mImageList = list;
        mSwitchType = DiyInfo.getmSwitchType(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int i) {
        // Cells returning the same id share one sticky header; the id is the item's mSection
        // value.
        return mImageList.get(i).mSection;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final ImageInfo mImageInfo = mImageList.get(position);
        // Standard holder reuse: the holder rides on the root view's tag, while the cover image's
        // own tag holds the file path, so the two tags never clash. The measure listener is
        // attached only to newly inflated cells.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_image_show, parent, false);
            holder.mItem_View = (FrameLayout) view.findViewById(R.id.item_view);
            holder.mCover_Img = (MyImageView_full) view.findViewById(R.id.cover_img);
            holder.mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            holder.mChoose_Img = (ImageView) view.findViewById(R.id.choose_img);
            holder.mChoose_View = (RelativeLayout) view.findViewById(R.id.choose_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //处理ChooseImage
        if (mSwitchType > DiyInfo.CHOOSE_IMG_LINE_LIST) {
            if (DiyInfo.isExist(mImageInfo)) {
                mImageInfo.mIsChoose = 1;
                holder.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
                holder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
            } else {
                mImageInfo.mIsChoose = 0;
                holder.mChoose_Img.setImageResource(R.mipmap.ic_null);
                holder.mCover_Img.setColorFilter(null);
            }
        } else if (mSwitchType >= DiyInfo.CHOOSE_IMG_LINE_ONE) {
            if (this.mImageInfo != null && mImageInfo.mFilePath.equals(this.mImageInfo.mFilePath)) {
                holder.mChoose_Img.setImageResource(R.mipmap.ic_true_transparent);
                holder.mCover_Img.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.mChoose_Img.setImageResource(R.mipmap.ic_null);
                holder.mCover_Img.setColorFilter(null);
            }
        } else {
            // Other modes hide the choose area; since the mode never changes, no branch has to
            // make it visible again.
            holder.mChoose_View.setVisibility(View.GONE);
        }

        loadImages(holder, mImageInfo);//加载Images

        // 设置点击事件
        holder.mItem_View.setOnClickListener(new OnClickListenerImpl(holder, mImageInfo));

        return view;
    }

    /**
     * 加载图片
     */
    private void loadImages(final ViewHolder holder, final ImageInfo mImageInfo) {
        // Set before loading so the callback can match this cell by path; a rebind to another path
        // changes the tag, so stale results miss.
        holder.mCover_Img.setTag(mImageInfo.mFilePath);//6.将图片当前的路径作为标签设置给ImageView
        Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(mImageInfo.mFilePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            // Looks the view up under mGrid_View by path; a null view or a null bitmap means the
            // result is ignored.
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                //7.如果bitmap不为空的话，就根据路径去找ImageView
                ImageView mImageView = (ImageView) mGrid_View.findViewWithTag(path);
                //8.防止ImageView由于重用造成加载错误
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        //9.当mBitmap不为空，就给ImageView设置图片
        if (mBitmap != null) {
            // A bitmap returned directly is used at once; otherwise the placeholder is shown until
            // the callback delivers one.
            holder.mCover_Img.setImageBitmap(mBitmap);
        } else {
            holder.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);//3.设置ImageView加载前的图片（防止加载错乱）
        }
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderViewHolder holder;
        ImageInfo mImageInfo = mImageList.get(position);
        // If there is a responding convert view don't bother creating the view.
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.header_item_image_show, parent, false);
            holder.mTime_Text = (TextView) view.findViewById(R.id.time_text);
            holder.mWeek_Text = (TextView) view.findViewById(R.id.week_text);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The header takes its text from the item at the given position, reading the "date" and
        // "week" entries of the map built from mLastModified.
        HashMap<String, String> map = DateUtil.getDateAndWeek(mImageInfo.mLastModified);
        holder.mTime_Text.setText(map.get("date"));
        holder.mWeek_Text.setText(map.get("week"));
        return view;
    }

    public class HeaderViewHolder {
        public TextView mTime_Text;
        public TextView mWeek_Text;
    }

    /**
     * 点击图片的时候
     */
    @SuppressLint("NewApi")
    private class OnClickListenerImpl implements View.OnClickListener {
        /**
         * The holder in use when the listener was made. getView sets a new listener on every call,
         * so a recycled cell always carries its current item.
         */
        private ImageShowAdapter.ViewHolder vh;
        private ImageInfo imageInfo;

        public OnClickListenerImpl(ViewHolder vh, ImageInfo imageInfo) {
            this.vh = vh;
            this.imageInfo = imageInfo;
        }

        @Override
        public void onClick(View v) {
            //防止按钮重复点击
            if (Util.isFastDoubleClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.item_view:
                    chooseImageInfo(vh, imageInfo);
                    break;
            }
        }
    }

    /**
     * 选择图片信息
     */
    @SuppressLint("NewApi")
    private void chooseImageInfo(ViewHolder vh, ImageInfo imageInfo) {
        // Only these three modes react to a tap; any other switch type does nothing.
        switch (mSwitchType) {
            case DiyInfo.CHOOSE_TOPIC_COVER_IMG:
                ImageCropActivity.start(mContext, imageInfo);
                break;
            case DiyInfo.CHOOSE_USER_COVER_IMG:
                UserClipActivity.launch(mContext, imageInfo.mFilePath);
                break;
            case DiyInfo.Add_INTRODUCE_IMG://单选
                // The overlay drawn by getView doubles as the selection state. No filter means the
                // cell is unselected, so it becomes the selection; a filter means it was selected,
                // so the selection is cleared. For example, tapping A selects A, tapping B then
                // selects B, and tapping B again leaves nothing selected.
                if (vh.mCover_Img.getColorFilter() == null) {
                    mImageInfo = imageInfo;
                } else {
                    mImageInfo = null;
                }
                // The callback receives the new selection, possibly null. The full redraw then
                // repaints every cell against it, clearing the mark on the previously selected
                // cell.
                mFilter.oneImageInfoFilter(mImageInfo);
                this.notifyDataSetChanged();
                break;
        }
    }

    public class ViewHolder {
        public FrameLayout mItem_View;
        public MyImageView_full mCover_Img;
        public ImageView mChoose_Img;
        public RelativeLayout mChoose_View;
    }
}
