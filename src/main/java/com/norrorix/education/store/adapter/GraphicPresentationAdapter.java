/*
 * Shows an editable, reorderable list of IntroduceInfo blocks, each holding either text in an
 * EditText or an image scaled to a fixed height. The adapter, its IntroduceTextWatcher and the
 * caller all share one list object, so moves, deletes and text edits change the caller's list
 * directly. Each bind attaches listeners that capture the row's position. Up and down swap
 * neighbours, and delete removes an entry; all three go through refresh, which resets the
 * watcher's changed flag and rebinds every row. Tapping an image row reports its position through
 * the OneIntFilter, and focusing a text row tells the watcher which item and type row are active.
 */
package com.norrorix.education.store.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.listener.IntroduceTextWatcher;
import com.norrorix.education.store.utils.filter.OneIntFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GraphicPresentationAdapter extends RecyclerView.Adapter<GraphicPresentationAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OneIntFilter mFilter;
    /**
     * Target height in pixels for image rows, from 170 dp passed through Util.dip2px. Image widths
     * are scaled from it.
     */
    private int mHight;
    private DisplayImageOptions mOptions;

    private ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();

    private IntroduceTextWatcher mCustomTextWatch;

    /**
     * Rebuilt on each image bind, so it is never shared between rows.
     */
    private RelativeLayout.LayoutParams mLayoutParams;
    /**
     * Overwritten on each image bind and passed to the loader as the target size for that row.
     */
    private Point mPoint = new Point(0, 0);

    public GraphicPresentationAdapter(Context context, OneIntFilter filter, ArrayList<IntroduceInfo> listVector) {
        this.mContext = context;
        this.mFilter = filter;
        this.mIntroduceInfos = listVector;
        mInflater = LayoutInflater.from(mContext);
        mHight = Util.dip2px(mContext, 170.0F);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false,
                false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        // Must follow the assignment to mIntroduceInfos. Built earlier, the watcher would hold the
        // initial empty list instead of the caller's.
        mCustomTextWatch = new IntroduceTextWatcher(mIntroduceInfos);
    }

    @Override
    public GraphicPresentationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_introduce, parent, false));
    }

    @Override
    public void onBindViewHolder(GraphicPresentationAdapter.MyViewHolder holder, final int position) {
        IntroduceInfo introduceInfo = mIntroduceInfos.get(position);
        if (!introduceInfo.mIsImage) {
            holder.mType_Img.setImageResource(R.mipmap.ic_introduce_text);
            holder.mType_Text.setText(R.string.jm_edit_text_str);
            holder.mContent_Edit.setVisibility(View.VISIBLE);
            holder.mContent_Img.setVisibility(View.GONE);
            // A new listener is made on each bind with the current position and this holder's type
            // row, so a recycled EditText always reports the item it now shows.
            holder.mContent_Edit.setOnFocusChangeListener(new MyOnFocusChangeListener(position, holder.mType_View));
            // The type label row stays visible only while the item's mContent is empty.
            if (introduceInfo.mContent.length() > 0) {
                holder.mType_View.setVisibility(View.GONE);
            } else {
                holder.mType_View.setVisibility(View.VISIBLE);
            }
            // A non-empty mInfo takes priority over mContent. mInfo's emptiness also picks the
            // loader for image rows below.
            holder.mContent_Edit.setText(introduceInfo.mInfo.isEmpty() ? introduceInfo.mContent : introduceInfo.mInfo);
        } else {
            holder.mType_Img.setImageResource(R.mipmap.ic_introduce_img);
            holder.mType_Text.setText(R.string.jm_edit_img_str);
            holder.mContent_Edit.setVisibility(View.GONE);
            holder.mContent_Img.setVisibility(View.VISIBLE);
            holder.mType_View.setVisibility(View.VISIBLE);
            // When a size or the path is missing, the recycled ImageView is cleared and given back
            // its inflated layout.
            if (introduceInfo.mImgWidth != 0 && introduceInfo.mImgHeight != 0 && !introduceInfo.mImagePath.isEmpty()) {
                // Width keeps the image's aspect ratio at height mHight. For example, with mHight
                // 340 and an 800x600 image: 340*800 = 272000, and 272000/600 = 453 by integer
                // division. Multiplying first keeps that precision, and the size checks above rule
                // out dividing by zero.
                int width = mHight * introduceInfo.mImgWidth / introduceInfo.mImgHeight;
                mLayoutParams = new RelativeLayout.LayoutParams(width, mHight);
                mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.mContent_Img.setLayoutParams(mLayoutParams);
                mPoint.set(width, mHight);
                if (introduceInfo.mInfo.isEmpty()) {
                    Util.loadImagesOnLine(introduceInfo.mImagePath, holder.mContent_Img,
                            mPoint, mOptions);
                } else {
                    Util.loadImagesNative(introduceInfo.mImagePath, holder.mContent_Img,
                            mPoint, mOptions);
                }
            } else {
                holder.mContent_Img.setImageDrawable(null);
                holder.mContent_Img.setLayoutParams(holder.mDefaultImgParams);
            }
        }
        // Four fresh listeners per bind carry the bound position. Every move or delete calls
        // notifyDataSetChanged, which rebinds all rows and keeps these captured positions current.
        holder.mUp_View.setOnClickListener(new MyOnClickListener(position));
        holder.mDelete_View.setOnClickListener(new MyOnClickListener(position));
        holder.mDown_View.setOnClickListener(new MyOnClickListener(position));
        holder.mItem_View.setOnClickListener(new MyOnClickListener(position));
    }

    public class MyOnClickListener implements View.OnClickListener {

        private int mPosition;

        public MyOnClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.up_view:
                    upView(mPosition);
                    break;
                case R.id.down_view:
                    downView(mPosition);
                    break;
                case R.id.delete_view:
                    deleteView(mPosition);
                    break;
                case R.id.item_view:
                    // Only image rows forward the tap. Taps on text rows are ignored here.
                    if (mIntroduceInfos.get(mPosition).mIsImage) {
                        mFilter.oneIntFilter(mPosition);
                    }
                    break;
            }
        }
    }

    public class MyOnFocusChangeListener implements View.OnFocusChangeListener {

        private int mPosition;
        private LinearLayout mLayout;

        public MyOnFocusChangeListener(int position, LinearLayout layout) {
            this.mPosition = position;
            this.mLayout = layout;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Only gaining focus is reported. Losing focus leaves the watcher's current item
                // unchanged.
                mCustomTextWatch.setFocusedItem(mPosition, mLayout);
            }
        }
    }

    /**
     * Swaps with the previous entry, e.g. [A,B,C] at position 1 becomes [B,A,C]. The first row
     * cannot move up.
     */
    private void upView(int position) {
        if (position == 0) {
            return;
        }
        IntroduceInfo vector = mIntroduceInfos.get(position - 1);
        mIntroduceInfos.set(position - 1, mIntroduceInfos.get(position));
        mIntroduceInfos.set(position, vector);
        refresh();
    }

    private void downView(int position) {
        // The last row cannot move down. Otherwise the entry swaps with its next neighbour, e.g.
        // [A,B,C] at 1 becomes [A,C,B].
        if (position == mIntroduceInfos.size() - 1) {
            return;
        }
        IntroduceInfo vector = mIntroduceInfos.get(position + 1);
        mIntroduceInfos.set(position + 1, mIntroduceInfos.get(position));
        mIntroduceInfos.set(position, vector);
        refresh();
    }

    private void deleteView(int position) {
        // Ignores positions outside the list, which can happen when a listener's captured position
        // has gone stale.
        if (position < 0 || position >= mIntroduceInfos.size()) {
            return;
        }
        mIntroduceInfos.remove(position);
        refresh();
    }

    private void refresh() {
        // Clears the watcher's changed flag before notifyDataSetChanged rebinds every row from the
        // reordered list.
        mCustomTextWatch.setChanged(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mIntroduceInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mType_Img, mContent_Img;
        public TextView mType_Text;
        public EditText mContent_Edit;
        public LinearLayout mType_View, mUp_View, mDown_View, mDelete_View;
        public RelativeLayout mItem_View;
        /**
         * Captured in the constructor, before any bind replaces it. Image rows without a size or
         * path are restored to this inflated layout.
         */
        private ViewGroup.LayoutParams mDefaultImgParams;

        public MyViewHolder(View itemView) {
            super(itemView);
            mType_Img = (ImageView) itemView.findViewById(R.id.type_img);
            mContent_Img = (ImageView) itemView.findViewById(R.id.content_img);
            mDefaultImgParams = mContent_Img.getLayoutParams();
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
            mContent_Edit = (EditText) itemView.findViewById(R.id.content_edit);
            mType_View = (LinearLayout) itemView.findViewById(R.id.type_view);
            mUp_View = (LinearLayout) itemView.findViewById(R.id.up_view);
            mDown_View = (LinearLayout) itemView.findViewById(R.id.down_view);
            mDelete_View = (LinearLayout) itemView.findViewById(R.id.delete_view);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            // The one shared watcher is added once per holder here rather than in
            // onBindViewHolder. This keeps recycled holders from piling up listeners.
            mContent_Edit.addTextChangedListener(mCustomTextWatch);
        }
    }

}
