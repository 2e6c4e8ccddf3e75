/*
 * Fills the two-column edit grid for one certificate type, showing each image with a tick icon
 * that toggles when the cell is tapped. Each ImageInfo's mIsChoose value decides the icon, and a
 * tap flips it and calls the ImageChooseListener with the typeIndex given at construction, so the
 * owner can add the image to or remove it from that type's selection. The images list is the
 * owner's own list, so the flags set here are the ones the owner later clears on cancel.
 */
package com.norrorix.education.store.adapter.certificate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ImageChooseListener;

import java.util.ArrayList;

/**
 * 某类型相册选中界面
 */
public class ImageChooseAdapter extends RecyclerView.Adapter<ImageChooseAdapter.ImageChooseViewHolder> {

    private ArrayList<ImageInfo> images = new ArrayList<>();
    private Context context;
    private ImageChooseListener listener;
    private int typeIndex;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemHeight;

    private int imageWidth;
    private int imageHeight;

    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams imageParams;

    public ImageChooseAdapter(Context context, ImageChooseListener listener, ArrayList<ImageInfo> images, int typeIndex){
        this.context = context;
        this.listener = listener;
        this.images = images;
        this.typeIndex = typeIndex;
        inflater = LayoutInflater.from(context);

        // A cell spans half the screen and the image inside it is 50 dp narrower, with a 3:2
        // ratio; on a 1080 px screen where 50 dp is 150 px, the image is 390 by 260 and the cell
        // 540 by 260.
        itemWidth = StoreUtils.getScreenWidth(context)/2;
        imageWidth = StoreUtils.getScreenWidth(context)/2 - StoreUtils.dpToPx(context,50.0F);
        imageHeight = imageWidth*2/3;
        itemHeight = imageHeight;

        itemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        // The 10 dp bottom margin separates the grid's rows.
        itemParams.bottomMargin = StoreUtils.dpToPx(context,10.0F);
        imageParams = new LinearLayout.LayoutParams(imageWidth,imageHeight);
    }

    @Override
    public void onBindViewHolder(ImageChooseViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public ImageChooseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public void bindView(ImageChooseViewHolder holder, int position) {
        holder.itemLayout.setLayoutParams(itemParams);
        holder.coverImage.setLayoutParams(imageParams);
        ImageInfo info = images.get(position);
        // Online images load from mImagePath and all others from mMd5Path, with a placeholder
        // shown until loading finishes.
        if (info.mFromType == ImageInfo.mFromType_OnLine){
            Glide.with(context).load(info.mImagePath).placeholder(R.mipmap.ic_image_before_loadings).into(holder.coverImage);
        }else{
            Glide.with(context).load(info.mMd5Path).placeholder(R.mipmap.ic_image_before_loadings).into(holder.coverImage);
        }
        // Only the value 1 shows the orange tick; any other value shows the gray one.
        if (info.mIsChoose == 1){
            holder.chooseImage.setImageResource(R.mipmap.ic_choose_orange);
        }else{
            holder.chooseImage.setImageResource(R.mipmap.ic_choose_gray);
        }
        // The listener carries the bind-time position, which indexes both the images list and the
        // ImageInfo passed to the owner.
        holder.itemLayout.setOnClickListener(new ImageChooseAdapter.ChooseClickListener(position));
    }

    public ImageChooseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_certificate_control,null,false);
        ImageChooseViewHolder viewHolder = new ImageChooseAdapter.ImageChooseViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageChooseViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        public ImageView coverImage;
        public ImageView chooseImage;

        public ImageChooseViewHolder(View view){
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
            chooseImage = (ImageView) view.findViewById(R.id.choose_img);
        }
    }

    public class ChooseClickListener implements View.OnClickListener{

        private int position;

        public ChooseClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        // A value of 0 becomes chosen; any other value is treated as chosen and
                        // cleared to 0.
                        if (images.get(position).mIsChoose == 0){
                            images.get(position).mIsChoose = 1;
                            listener.addChooseImage(typeIndex,images.get(position));
                        }else{
                            images.get(position).mIsChoose = 0;
                            listener.removeChooseImage(typeIndex,images.get(position));
                        }
                        // The whole grid is redrawn so the tapped cell's tick icon matches its new
                        // mIsChoose value.
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
