/*
 * Renders an introduction as a list of entries that are either plain text or a single image,
 * switching which of the two views is visible in each row. Image rows take the usable screen
 * width, with their height scaled from the entry's stored pixel size, and load through StoreUtils
 * with shared display options. Image entries without a path collapse to nothing. Tapping a row
 * reports the adapter's category id and the row position to the FilterListener.
 */
package com.norrorix.education.store.adapter.introduce;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class IntroduceAdapter extends RecyclerView.Adapter<IntroduceAdapter.IntroduceViewHolder> {

    private Context context;
    private RelativeLayout.LayoutParams layoutParams;
    private int padding, imageWidth, imageHeight, maxImageWidth;

    private FilterListener listener;
    private ArrayList<IntroduceInfo> introduces = new ArrayList<>();
    private Point placeholderSize = new Point(0, 0);
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private int categoryId;

    public IntroduceAdapter(Context context, FilterListener listener,
                            ArrayList<IntroduceInfo> introduces, int categoryId) {
        this.context = context;
        if (null != listener) {
            this.listener = listener;
        }
        this.introduces = introduces;
        this.categoryId = categoryId;
        inflater = LayoutInflater.from(context);
        // Display options are built once with the pre-loading placeholder and reused for every
        // image row.
        displayOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        padding = StoreUtils.dpToPx(context, 10);
        // Images span the screen width minus 10dp on each side.
        maxImageWidth = StoreUtils.getScreenWidth(context) - (padding * 2);
    }

    @Override
    public int getItemCount() {
        return introduces.size();
    }

    @Override
    public IntroduceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroduceViewHolder(inflater.inflate(R.layout.item_introduce_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(IntroduceViewHolder holder, int position) {
        IntroduceInfo info = introduces.get(position);
        if (!info.mIsImage) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);

            holder.contentText.setText(info.mContent);

            // Text rows reset the image view to wrap_content, so a recycled holder does not keep
            // the size set for an earlier image row.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.contentImage.setLayoutParams(layoutParams);
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.VISIBLE);

            // The md5 path decides whether the image is sized and shown, while the loading itself
            // uses mImagePath.
            if (null != info.mImageMd5Path && !info.mImageMd5Path.isEmpty()) {
                imageWidth = maxImageWidth;
                // Height keeps the image's aspect ratio using integer maths: a width of 1000 for
                // an 800 by 600 image gives 1000 * 600 / 800 = 750. mImgWidth must be non-zero.
                imageHeight = imageWidth * info.mImgHeight / info.mImgWidth;

                layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                // The image is centred horizontally and also given a left margin equal to the
                // padding.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.leftMargin = padding;
                holder.contentImage.setLayoutParams(layoutParams);

                // An empty mInfo selects loadImageAsync and anything else selects loadImage, with
                // both getting the same path, size and options. mInfo must be non-null because
                // isEmpty is called on it.
                if (info.mInfo.isEmpty()) {
                    StoreUtils.loadImageAsync(info.mImagePath, holder.contentImage, placeholderSize, displayOptions);
                } else {
                    StoreUtils.loadImage(info.mImagePath, holder.contentImage, placeholderSize, displayOptions);
                }
            } else {
                Log.d("www.demo-school.example", "3333   " + info.mImagePath);
                // Without a path, the image view is shrunk to 0 by 0 so the row takes no image
                // space, and the shared placeholder size is reset.
                placeholderSize.set(0, 0);

                layoutParams = new RelativeLayout.LayoutParams(0, 0);
                holder.contentImage.setLayoutParams(layoutParams);
            }
        }

        holder.itemLayout.setOnClickListener(new IntroduceClickListener(position));
    }

    public class IntroduceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        public ImageView contentImage;
        public TextView contentText;

        public IntroduceViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_view);
            contentImage = (ImageView) view.findViewById(R.id.content_img);
            contentText = (TextView) view.findViewById(R.id.content_text);
        }
    }

    public class IntroduceClickListener implements View.OnClickListener {

        private int position;

        public IntroduceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        // The listener may be null, so it is checked before the category id and
                        // position are reported.
                        if (null != listener) {
                            listener.twoIntFilter(categoryId, position);
                        }
                        break;
                }
            }
        }
    }
}
