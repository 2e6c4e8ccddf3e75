/*
 * Shows a list of introduce entries in a RecyclerView, each entry either as text or as an image.
 * The constructor fixes the image display options and an available width, which is the screen
 * width less ten dp on each side. bindItem reads each entry's mIsImage flag and shows either the
 * text view or the image view of the inflated row. An image row gets that available width and a
 * height that keeps the stored aspect ratio, and is then handed to StoreUtils together with the
 * shared imageSize point.
 */
package com.norrorix.education.store.adapter.list2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;

import java.util.ArrayList;

public class IntroducePreviewAdapter  extends RecyclerView.Adapter{

    private ArrayList<IntroduceInfo> introduces = new ArrayList<>();

    /**
     * One point shared by every row and passed to each image load; within this adapter it is only
     * set, to zero, for image entries that have no path.
     */
    private Point imageSize = new Point(0, 0);

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private RecyclerView recyclerView;
    private int imageMaxWidth;
    private int padding;

    public IntroducePreviewAdapter(Context context, RecyclerView recyclerView, ArrayList<IntroduceInfo> introduces) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.introduces = introduces;
        this.inflater = LayoutInflater.from(context);
        // Built once here and reused for every row; the ic_image_before_loading placeholder shows
        // until an image arrives.
        displayOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);

        padding = StoreUtils.dpToPx(context,10.0F);
        // Example: on a 1080 px wide screen where 10 dp is 30 px, the image width is 1080 - 60 =
        // 1020 px.
        imageMaxWidth = StoreUtils.getScreenWidth(context) - padding*2;

    }

    @Override
    public int getItemCount() {
        return introduces.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((IntroduceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent,viewType);
    }

    public IntroduceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new IntroduceViewHolder(inflater.inflate(R.layout.item_introduce_preview_teacher,parent,false));
    }

    /**
     * Scratch fields that each bindItem call overwrites; they carry nothing from one row to the
     * next.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private int imageWidth;
    private int imageHeight;
    public void bindItem(IntroduceViewHolder holder, int position) {
        IntroduceInfo info = introduces.get(position);

        if (!info.mIsImage) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);
            holder.contentText.setText(info.mContent);
            // Text rows still reset the hidden image view's params, so a recycled holder does not
            // keep the fixed size of an earlier image row.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            holder.contentImage.setLayoutParams(layoutParams);
        }else {
            holder.contentText.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.VISIBLE);

            if (info.mImageMd5Path != null && !info.mImageMd5Path.isEmpty()) {
                // The height keeps the stored aspect ratio using integer division: an 800x600
                // image gives 1020 * 600 / 800 = 765 px. mImgWidth must be nonzero, or this
                // division throws.
                imageWidth = imageMaxWidth;
                imageHeight = imageWidth * info.mImgHeight / info.mImgWidth;
                layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.leftMargin = padding;

                holder.contentImage.setLayoutParams(layoutParams);

                // An empty mInfo selects loadImageAsync and any other value selects loadImage;
                // both receive the same path, view, size and options.
                if(info.mInfo.isEmpty())
                    StoreUtils.loadImageAsync(info.mImagePath,holder.contentImage,imageSize,displayOptions);
                else
                    StoreUtils.loadImage(info.mImagePath,holder.contentImage,imageSize,displayOptions);
            }else{
                // With no path, the image view shrinks to zero size but stays VISIBLE.
                imageSize.set(0, 0);
                layoutParams = new RelativeLayout.LayoutParams(0,0);
                holder.contentImage.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Holds the two content views of one row; bindItem makes exactly one of them visible.
     */
    public class IntroduceViewHolder extends RecyclerView.ViewHolder{

        public ImageView contentImage;
        public TextView contentText;

        public IntroduceViewHolder(View itemView) {
            super(itemView);
            contentImage = (ImageView) itemView.findViewById(R.id.content_img);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
        }
    }

}
