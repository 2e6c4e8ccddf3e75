/*
 * Lists image folders in a RecyclerView; each row shows the folder name, its file count in
 * parentheses and a cover image loaded from a local file path. Row 0 can instead act as a camera
 * entry: when it has zero files and an empty directory path it shows a take-photo icon, and
 * tapping it launches the still-image camera for a result. Tapping any other row opens
 * ImageShowActivity for that folder's directory. Cover bitmaps come from NativeImageLoader, and a
 * result may arrive after its row has been recycled. Each cover view is therefore tagged with its
 * file path, and the callback looks the view up by that tag before setting the bitmap.
 */
package com.norrorix.education.store.adapter.img;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageShowActivity;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.MyViewHolder> {

    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    private Context mContext;
    /**
     * Shared by all rows and overwritten by each cover's measure callback; it stays 0x0 until a
     * cover has been measured.
     */
    private Point mPoint = new Point(0, 0);//1.图片的大小
    private DisplayImageOptions mOptions;//2.图片属性Bean类
    private LayoutInflater mInflater;
    /**
     * Kept so the load callback can search the list's current children by tag instead of holding a
     * possibly recycled holder.
     */
    private RecyclerView mRecycler_View;

    public ImageCategoryAdapter(Context context, RecyclerView recycler_View, ArrayList<ImageInfo> list) {
        mContext = context;
        mRecycler_View = recycler_View;
        mImageList = list;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_image_category, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        final ImageInfo mImageInfo = mImageList.get(position);
        vh.mFolderName_Text.setText(mImageInfo.mFolderName);

        // Camera-entry test, repeated in the click listener. Because of short-circuiting,
        // mDirPath.length() is reached only for row 0 with a count of 0, so only that row must
        // have a non-null path. A row 0 holding a real folder with, say, 5 files shows "(5)" like
        // any other row.
        if (position == 0 && mImageInfo.mFileCounts == 0 && mImageInfo.mDirPath.length() == 0) {
            vh.mFolderCount_Text.setVisibility(View.GONE);
            vh.mCover_Img.setImageResource(R.mipmap.ic_take_photo);
        } else {
            vh.mFolderCount_Text.setVisibility(View.VISIBLE);
            vh.mFolderCount_Text.setText("(" + mImageInfo.mFileCounts + ")");
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);//3.设置ImageView加载前的图片（防止加载错乱）
            loadImages(vh, mImageInfo);
        }

        // The listener captures the position rather than the item, and reads the list again when
        // clicked.
        vh.mItem_View.setOnClickListener(new OnItemClickListenerImpl(position));
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {
        private int position;

        public OnItemClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (Util.isFastDoubleClick()) {
                return;
            }

            ImageInfo mImageInfo = mImageList.get(position);
            Intent intent = new Intent();
            if (position == 0 && mImageInfo.mFileCounts == 0 && mImageInfo.mDirPath.length() == 0) {
                try {
                    // mContext must be an Activity for startActivityForResult, and the host
                    // receives the result under request code 10. Any exception thrown while
                    // starting is caught and turned into a camera-error toast.
                    intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                    ((Activity) mContext).startActivityForResult(intent, 10);
                } catch (Exception e) {
                    Util.toastMessage((Activity) mContext, R.string.jm_camera_error_str);
                }
            } else {
                intent.setClass(mContext, ImageShowActivity.class);
                intent.putExtra("dirPath", mImageInfo.mDirPath);
                mContext.startActivity(intent);
                // Called only after the folder screen has been started.
                Util.openActivity(mContext);
            }
        }

    }

    /**
     * 加载图片
     */
    private void loadImages(MyViewHolder vh, ImageInfo mImageInfo) {
        // The tag must be set before the load starts so that a callback for this path can find
        // this view. A later rebind with another path replaces the tag, so the old callback's
        // lookup fails.
        vh.mCover_Img.setTag(mImageInfo.mFilePath);//6.将图片当前的路径作为标签设置给ImageView
        Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeImage(mImageInfo.mFilePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            // Runs with the loaded bitmap and its path. The view is looked up under mRecycler_View
            // by tag, so a null result means no row shows that path any more, and the bitmap is
            // dropped.
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                //7.如果bitmap不为空的话，就根据路径去找ImageView
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                //8.防止ImageView由于重用造成加载错误
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        //9.当mBitmap不为空，就给ImageView设置图片
        if (mBitmap != null) {
            // A non-null return is shown at once; on null the placeholder stays until the
            // callback, if any, supplies the bitmap.
            vh.mCover_Img.setImageBitmap(mBitmap);
        } else {
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);//3.设置ImageView加载前的图片（防止加载错乱）
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView_full mCover_Img;
        public TextView mFolderName_Text;
        public TextView mFolderCount_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            // Registered once per created holder; every cover writes its measured size into the
            // adapter-wide mPoint used by later loads.
            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            mFolderName_Text = (TextView) itemView.findViewById(R.id.foldername_text);
            mFolderCount_Text = (TextView) itemView.findViewById(R.id.foldercount_text);
        }
    }
}
