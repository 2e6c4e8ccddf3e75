/*
 * Binds photo folders to list rows, each showing a cover image with the folder name and image
 * count. A row first shows a default drawable, then Glide loads the folder's cover as a bitmap
 * with its transformed result cached on disk. Tapping a row switches the shared PhotoMainFragment
 * instance to tab 1, passing that folder's directory path.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.MyImageView;
import com.norrorix.education.store.courseedit.model.PhotoItem;
import com.norrorix.education.store.courseedit.border.PhotoMainFragment;
import com.norrorix.education.store.courseedit.util.DoubleClickGuard;

import java.util.ArrayList;

/**
 * 照片文件夹适配器
 */
public class PhotoFolderAdapter extends BaseAdapter {

    ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    /**
     * Shared by all rows. It holds the size reported by whichever cover image was measured last.
     */
    private Point measuredSize = new Point(0, 0);
    Context context;

    public PhotoFolderAdapter(ArrayList<PhotoItem> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhotoItem photoItem = photos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_photo_category_item, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.item_view);
            holder.coverImage = (MyImageView) convertView.findViewById(R.id.cover_image);
            holder.folderNameText = (TextView) convertView.findViewById(R.id.folderName_text);
            // Attached once when a view is inflated. Recycled views keep the same listener.
            holder.coverImage.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    measuredSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resetting to the default drawable stops a recycled row from showing the previous
        // folder's cover while Glide loads the new one.
        holder.coverImage.setImageResource(R.drawable.jm_image_bg_default);
        // For example, a folder named Camera with 12 images shows "Camera (12)".
        holder.folderNameText.setText(photoItem.mFolderName + " (" + photoItem.mImageCounts + ")");
        Glide.with(this.context).load(photoItem.mPhotoPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.coverImage);
        holder.container.setOnClickListener(new FolderClickListener(position));
        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout container;
        public MyImageView coverImage;
        public TextView folderNameText;
    }

    private class FolderClickListener implements View.OnClickListener {
        private int position;

        public FolderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tap is ignored when DoubleClickGuard reports a double click or when no
            // PhotoMainFragment instance exists.
            if (!DoubleClickGuard.isDoubleClick() && PhotoMainFragment.getInstance() != null)
                PhotoMainFragment.getInstance().selectTab(1, photos.get(position).mDirPath);
        }
    }
}
