/*
 * Lists image folders in a RecyclerView, one row per ImageInfo from the caller's list, with the
 * folder name, its file count and a cover thumbnail. A row at position 0 that has zero files and
 * an empty directory path is treated as a take-photo entry: it shows a fixed icon, and clicking it
 * calls takePhoto on the ImageCategoryActivity instance. Every other row loads its cover through
 * NativeImageLoader using a size that the cover views report when they are measured, and clicking
 * it opens ImageShowActivity for that folder. A bitmap that arrives later finds its view through
 * the file path stored as the view's tag.
 */
package com.norrorix.education.store.adapter.image;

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

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCategoryActivity;
import com.norrorix.education.store.a.img.ImageShowActivity;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class ImageCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * All rows share this size. Each cover's measure callback overwrites it, and loadThumbnail
	 * passes it to the loader. It stays 0 by 0 until some cover has been measured.
	 */
	private Point thumbSize = new Point(0, 0);
	/**
	 * The late-load callback searches this view for the cover tagged with the loaded path, since
	 * the holder that made the request may have been rebound by then.
	 */
	private RecyclerView recyclerView;
	private DisplayImageOptions imageOptions;
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

	public ImageCategoryAdapter(Context context, RecyclerView recyclerView, ArrayList<ImageInfo> images) {
		this.context = context;
		this.recyclerView = recyclerView;
		this.images = images;
		// Built once and reused for every thumbnail request, decoding with IN_SAMPLE_INT scaling.
		imageOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((FolderViewHolder) holder, position);
	}

	public FolderViewHolder createItemHolder(ViewGroup parent, int viewType) {
		return new FolderViewHolder(inflater.inflate(R.layout.item_image_category, parent, false));
	}

	public void bindItem(FolderViewHolder holder, int position) {

		ImageInfo image = images.get(position);
		holder.folderName.setText(image.mFolderName);
		// The take-photo case needs all three conditions. A real folder at position 0 that has
		// files still shows its count. FolderClickListener repeats the same test to decide what a
		// click does.
		if (position == 0 && image.mFileCounts == 0 && image.mDirPath.length() == 0) {
			holder.folderCount.setVisibility(View.GONE);
			holder.coverImage.setImageResource(R.mipmap.ic_take_photo);
		} else {
			holder.folderCount.setVisibility(View.VISIBLE);
			// For example, a folder with 12 files shows (12).
			holder.folderCount.setText("(" + image.mFileCounts + ")");
			// The placeholder is set first so that a recycled view does not keep the previous
			// folder's cover while loading.
			holder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
			loadThumbnail(holder, image);
		}
		
		holder.itemLayout.setOnClickListener(new FolderClickListener(position));
	}

	private void loadThumbnail(FolderViewHolder holder, ImageInfo image) {
		// The tag must be set before the request, because the callback looks up its target by this
		// path. A view that has since been rebound carries a different path, so a late bitmap for
		// the old path is not put on it.
		holder.coverImage.setTag(image.mFilePath);

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(image.mFilePath, thumbSize, imageOptions, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView imageView = (ImageView) recyclerView.findViewWithTag(path);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// supplies a bitmap.
		if (bitmap != null) {
			holder.coverImage.setImageBitmap(bitmap);
		} else {
			holder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

	public class FolderViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout itemLayout;
		public MyImageView_full coverImage;
		public TextView folderName;
		public TextView folderCount;

		public FolderViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
			coverImage = (MyImageView_full) itemView.findViewById(R.id.cover_img);
			// Every holder writes into the one shared thumbSize, so the most recently measured
			// cover sets the size for all later requests.
			coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					thumbSize.set(width, height);
				}
			});
			folderName = (TextView) itemView.findViewById(R.id.foldername_text);
			folderCount = (TextView) itemView.findViewById(R.id.foldercount_text);
		}
	}

	/**
	 * The listener keeps only the position and reads the ImageInfo again when clicked.
	 */
	private class FolderClickListener implements View.OnClickListener {

		private int position;

		public FolderClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!StoreUtils.isFastDoubleClick()) {
				ImageInfo image = images.get(position);
				Intent intent = new Intent();
				if (position == 0 && image.mFileCounts == 0 && image.mDirPath.length() == 0) {
					ImageCategoryActivity.getInstance().takePhoto();
				} else {
					intent.setClass(context, ImageShowActivity.class);
					// ImageShowActivity receives the chosen folder in the "dirPath" extra; the
					// Intent is only used on this branch.
					intent.putExtra("dirPath", image.mDirPath);
					context.startActivity(intent);
					StoreUtils.animateLeftIn(context);
				}
			}
		}
	}
}
