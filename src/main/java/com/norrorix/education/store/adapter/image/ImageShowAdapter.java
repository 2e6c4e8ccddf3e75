/*
 * Backs a sticky-header image grid in which each ImageInfo is one cell and each header shows the
 * date and weekday of an item's mLastModified. Selection behaviour depends on switchType, which is
 * read from DiyInfo once, when the adapter is built. Above CHOOSE_IMG_LINE_LIST, cells mirror a
 * multi-select set kept in DiyInfo. Below CHOOSE_IMG_LINE_ONE, the selection overlay is hidden. In
 * between, the single selectedImage is marked. Clicks go through handleItemClick, which either
 * opens a crop or clip screen or changes the selection and calls notifyDataSetChanged, so that
 * getView redraws the marks. Thumbnails load through NativeImageLoader and find their views by a
 * path tag.
 */
package com.norrorix.education.store.adapter.image;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImageCropActivity;
import com.norrorix.education.store.a.img.UserClipActivity;
import com.norrorix.education.store.bean.DiyInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.utils.filter.ImageSelectListener2;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageShowAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by all cells: each cover's measure callback overwrites it, and it stays 0 by 0 until
	 * a cover has been measured.
	 */
	private Point thumbSize = new Point(0, 0);
	private GridView gridView;
	private DisplayImageOptions imageOptions;
	private ImageSelectListener2 listener;
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	/**
	 * Read only in the constructor, so a later change stored in DiyInfo does not affect this
	 * adapter.
	 */
	private int switchType;
	/**
	 * Compared with each cell by mFilePath, so any ImageInfo with the same path counts as
	 * selected.
	 */
	public ImageInfo selectedImage;

	public ImageShowAdapter(Context context, ImageSelectListener2 listener, GridView gridView, ArrayList<ImageInfo> images, String dirPath) {
		this.context = context;
		this.listener = listener;
		this.gridView = gridView;
		// With both flags true, ImageLoader pauses its loads while the grid scrolls and while it
		// flings.
		this.gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		this.images = images;
		switchType = DiyInfo.getmSwitchType(this.context);
		imageOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		ImageInfo image = images.get(position);
		// Items that return the same mSection get the same header id and are grouped under one
		// header.
		return image.mSection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder viewHolder = null;
		final ImageInfo image = images.get(position);
		// A newly inflated cell stores its holder in the view tag; a recycled cell gets its holder
		// back from that tag and skips the view lookups.
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.item_image_show, parent, false);
			viewHolder.itemLayout = (FrameLayout) convertView.findViewById(R.id.item_view);
			viewHolder.coverImage = (MyImageView_full) convertView.findViewById(R.id.cover_img);
			viewHolder.coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					thumbSize.set(width, height);
				}
			});
			viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_img);
			viewHolder.selectView = (RelativeLayout) convertView.findViewById(R.id.choose_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// mIsChoose is rewritten from DiyInfo on every draw, and handleItemClick's certificate
		// branch reads it to decide whether to add or remove the image.
		if (switchType > DiyInfo.CHOOSE_IMG_LINE_LIST) {
			if (DiyInfo.isExist(image)) {
				image.mIsChoose = 1;
				viewHolder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
				// The colour filter marks the cell as selected, and handleItemClick reads it back
				// through getColorFilter to decide whether a tap selects or clears.
				viewHolder.coverImage.setColorFilter(Color.parseColor("#77000000"));
			} else {
				image.mIsChoose = 0;
				viewHolder.chooseImage.setImageResource(R.mipmap.ic_null);
				viewHolder.coverImage.setColorFilter(null);
			}
		} else if (switchType < DiyInfo.CHOOSE_IMG_LINE_ONE) {
			viewHolder.selectView.setVisibility(View.GONE);
		} else {
			if (selectedImage != null && image.mFilePath.equals(selectedImage.mFilePath)) {
				viewHolder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
				viewHolder.coverImage.setColorFilter(Color.parseColor("#77000000"));
			} else {
				viewHolder.chooseImage.setImageResource(R.mipmap.ic_null);
				viewHolder.coverImage.setColorFilter(null);
			}
		}

		// Thumbnails load in every mode, whatever the selection state.
		loadThumbnail(viewHolder, image);

		viewHolder.itemLayout.setOnClickListener(new ItemClickListener(viewHolder, image));
		return convertView;
	}

	private void loadThumbnail(ItemViewHolder viewHolder, ImageInfo image) {
		// The tag is set before the request so the callback can find this view by path, and a cell
		// rebound to another image will not receive the old bitmap.
		viewHolder.coverImage.setTag(image.mFilePath);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(image.mFilePath, thumbSize, imageOptions, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView imageView = (ImageView) gridView.findViewWithTag(path);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// delivers a bitmap.
		if (bitmap != null) {
			viewHolder.coverImage.setImageBitmap(bitmap);
		} else {
			viewHolder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder viewHolder = null;
		ImageInfo image = images.get(position);
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_item_image_show, parent, false);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			viewHolder.weekText = (TextView) convertView.findViewById(R.id.week_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		// DateUtil returns a map that is read under the keys "date" and "week".
		HashMap<String, String> hmap = DateUtil.getDateAndWeek(image.mLastModified);
		viewHolder.timeText.setText(hmap.get("date"));
		viewHolder.weekText.setText(hmap.get("week"));
		return convertView;
	}
	
	@SuppressLint("NewApi")
	private void handleItemClick(ItemViewHolder viewHolder, ImageInfo image) {
		// The two cover-image types open a separate screen; the listed add and homework types
		// toggle one selection; the certificate type toggles membership in DiyInfo's set; any
		// other type ignores the tap.
		switch (switchType) {
		case DiyInfo.CHOOSE_TOPIC_COVER_IMG:
			ImageCropActivity.start(context, image);
			break;
		case DiyInfo.CHOOSE_USER_COVER_IMG:
			UserClipActivity.launch(context, image.mFilePath);
			break;
		case DiyInfo.Add_INTRODUCE_IMG:
		case DiyInfo.Add_PICTURE_FRAGMENT_IMG:
		case DiyInfo.Add_HomeWork_Create_Topic:
		case DiyInfo.Add_HomeWork_Create_Answer:
		case DiyInfo.Add_HomeWork_Edit:
			// A cell with no filter is unselected, so tapping it selects the image; tapping the
			// selected cell again clears it, and the listener then receives null. Redrawing the
			// grid removes the mark from the previously selected cell.
			if (viewHolder.coverImage.getColorFilter() == null) {
				selectedImage = image;
			} else {
				selectedImage = null;
			}
			listener.setSelectedImage(selectedImage);
			notifyDataSetChanged();
			break;
		case DiyInfo.CHOOSE_TEACHER_CERTIFICATE:
			// Uses the mIsChoose value that getView last set from DiyInfo, so each tap flips the
			// image in or out of the set.
			if (image.mIsChoose == 1) {
				DiyInfo.deleteImage(image);
			} else {
				DiyInfo.addImage(image);
			}
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public class ItemViewHolder {
		public FrameLayout itemLayout;
		public MyImageView_full coverImage;
		public RelativeLayout selectView;
		public ImageView chooseImage;
	}

	public class HeaderViewHolder {
		public TextView timeText;
		public TextView weekText;
	}
	
	private class ItemClickListener implements View.OnClickListener {
		private ItemViewHolder viewHolder;
		private ImageInfo image;

		public ItemClickListener(ItemViewHolder viewHolder, ImageInfo image) {
			this.viewHolder = viewHolder;
			this.image = image;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (!StoreUtils.isFastDoubleClick()) {
				// The listener is only attached to the item layout, so that id is the only one it
				// handles.
				switch (v.getId()) {
				case R.id.item_view:
					handleItemClick(viewHolder, image);
					break;
				}
			}
		}
	}
}
