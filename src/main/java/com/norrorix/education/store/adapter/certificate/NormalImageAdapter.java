/*
 * Fills the horizontal browse strip of thumbnails for one certificate type, loading each image
 * through Glide; it only displays images and handles no clicks.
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

import java.util.ArrayList;

/**
 * 某类型相册正常浏览界面
 */
public class NormalImageAdapter extends RecyclerView.Adapter<NormalImageAdapter.NormalImageViewHolder> {

    private ArrayList<ImageInfo> images = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemHeight;

    private LinearLayout.LayoutParams itemParams;

    public NormalImageAdapter(Context context, ArrayList<ImageInfo> images){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.images = images;

        // Thumbnails use the same quarter-screen, 3:2 size as the row placeholder in
        // CertificateTypeAdapter, e.g. 270 by 180 px on a 1080 px wide screen.
        itemWidth = StoreUtils.getScreenWidth(context)/4;
        itemHeight = itemWidth*2/3;

        itemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        // The right margin spaces the thumbnails along the horizontal strip.
        itemParams.rightMargin = StoreUtils.dpToPx(context,10.0F);
    }

    @Override
    public void onBindViewHolder(NormalImageViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public NormalImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public void bindView(NormalImageViewHolder holder, int position) {
        holder.coverImage.setLayoutParams(itemParams);
        ImageInfo info = images.get(position);
        // The load source is chosen the same way as in the edit grid: mImagePath for online
        // images, mMd5Path for the rest.
        if (info.mFromType == ImageInfo.mFromType_OnLine){
            Glide.with(context).load(info.mImagePath).placeholder(R.mipmap.ic_image_before_loadings).into(holder.coverImage);
        }else{
            Glide.with(context).load(info.mMd5Path).placeholder(R.mipmap.ic_image_before_loadings).into(holder.coverImage);
        }
    }

    public NormalImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_certificate_normal,null,false);
        NormalImageAdapter.NormalImageViewHolder viewHolder = new NormalImageViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class NormalImageViewHolder extends RecyclerView.ViewHolder{

        public ImageView coverImage;

        public NormalImageViewHolder(View view){
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
        }
    }
}
