/*
 * Shows photos in a grid grouped under sticky date headers, and turns a tap on a photo into one of
 * two actions chosen by the mode passed to the constructor. Items that share the same
 * PhotoItem.mSection fall under one header. The header text comes from DateFormatter applied to
 * the item's mLastModified. getView loads each thumbnail with Glide into a recycled holder and
 * attaches a click listener bound to that position. In mode 0 a tap decodes the photo and writes
 * it as a JPEG of quality 70 into a "courseware" folder on external storage. When that write
 * succeeds, it closes the picker activity and passes the new path to the course screen through its
 * static instance; in mode 1 it opens the clip screen.
 */
package com.norrorix.education.store.courseedit.adapter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.MyImageView;
import com.norrorix.education.store.courseedit.edit.CourseMainActivity;
import com.norrorix.education.store.courseedit.edit.ImageClipActivity;
import com.norrorix.education.store.courseedit.edit.PhotoMainActivity;
import com.norrorix.education.store.courseedit.model.PhotoItem;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.courseedit.util.DateFormatter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CoursePhotoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private Context context;
	private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
	private LayoutInflater inflater;
	private int mode;//0：保存图片并交给课程编辑界面 1：打开图片裁剪界面
	/**
	 * A value of -1 makes a saved photo get appended through addImage(path, 0); any other value
	 * replaces the image at that index through setImagePath.
	 */
	private int targetIndex;
	private Point imageSize = new Point();

	/**
	 * The list passed in is kept as the backing list and replaces the empty one from the field
	 * initializer, so the caller's later changes show up after notifyDataSetChanged.
	 */
	public CoursePhotoAdapter(Context context, ArrayList<PhotoItem> list, int mode,
			int targetIndex) {
		this.photoList = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.mode = mode;
		this.targetIndex = targetIndex;
	}

	public int getCount() {
		return photoList.size();
	}

	public Object getItem(int position) {
		return photoList.get(position);
	}

	/**
	 * The position doubles as the id, so ids change whenever items move.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		// Positions that return the same id share one header, so the list should already be
		// ordered by section.
		return photoList.get(position).mSection;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		PhotoItem item = photoList.get(position);
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.weekText = (TextView) convertView.findViewById(R.id.week_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		// DateFormatter returns a map whose "date" and "week" entries fill the two header labels.
		HashMap<String, String> dateMap = DateFormatter.getDateInfo(item.mLastModified);
		holder.dateText.setText(dateMap.get("date"));
		holder.weekText.setText(dateMap.get("week"));

		return convertView;
	}

	/**
	 * 滑动ListView时，此方法会被反复调用
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;

		PhotoItem item = photoList.get(position);
		if (convertView == null) {
			holder = new PhotoHolder();
			convertView = inflater.inflate(R.layout.layout_photo_show_item, null);
			holder.itemView = (FrameLayout) convertView.findViewById(R.id.item_view);
			holder.coverImage = (MyImageView) convertView.findViewById(R.id.cover_image);
			// Every cell reports its measured size into the single shared imageSize point, so the
			// point holds whichever cell was measured last.
			holder.coverImage.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasured(int width, int height) {
					imageSize.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		// A load runs on every bind, so a recycled cell replaces its earlier request; RESULT
		// stores the resized bitmap on disk rather than the source file.
		Glide.with(context)
				.load(item.mPhotoPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(holder.coverImage);

		// A new listener is attached on each bind so a recycled view reports its current position,
		// not the one it was created for.
		holder.coverImage.setOnClickListener(new PhotoClickListener(position));

		return convertView;
	}

	public class PhotoHolder {
		public FrameLayout itemView;
		public MyImageView coverImage;
	}

	public class HeaderHolder {
		public TextView dateText;
		public TextView weekText;
	}

	private class PhotoClickListener implements View.OnClickListener {
		int position;

		public PhotoClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mode == 0) {
				String photoPath = photoList.get(position).mPhotoPath;

				// The whole file is decoded at full size before it is re-encoded.
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				// The current time in milliseconds is passed through CommonUtils.md5 below to form
				// the file name, and the saved file gets no extension.
				String fileName = String.valueOf(System.currentTimeMillis());

				String path = Environment.getExternalStorageDirectory().getPath() + "/courseware"
						+ File.separator;
				File f = new File(path);
				// mkdirs creates the folder and any missing parents the first time a photo is
				// saved.
				if (!f.exists()) {
					f.mkdirs();
				}
				fileName = CommonUtils.md5(fileName);
				File file = new File(path + fileName);
				FileOutputStream output = null;
				boolean saved = false;
				try {
					output = new FileOutputStream(file);
					// compress returns true only if the bitmap was written to the stream.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					try {
						// the stream stays null when the file could not be opened
						if (output != null) {
							output.flush();
							output.close();
						}
					} catch (IOException e) {
						// A failed flush or close marks the save as failed, so a partly written
						// file is never handed to the course screen.
						saved = false;
						ThrowableExtension.printStackTrace(e);
					}
					// The picker closes and the course screen gets the path only when the photo
					// was written out completely.
					if (saved && PhotoMainActivity.getInstance() != null) {
						// The picker's photoFragment reference is cleared right after finish.
						PhotoMainActivity.getInstance().finish();
						PhotoMainActivity.getInstance().photoFragment = null;
					}
					if (saved && CourseMainActivity.getInstance() != null) {
						if (targetIndex != -1) {
							CourseMainActivity.getInstance().setImagePath(
									path + fileName, targetIndex);
						} else {
							CourseMainActivity.getInstance().addImage(path + fileName,
									0);
						}
					}
				}
			} else if (mode == 1) {
				// Mode 1 passes the original photo path to the clip screen under the "imgpath"
				// extra and writes nothing itself.
				Intent intent = new Intent(context, ImageClipActivity.class);
				intent.putExtra("imgpath", photoList.get(position).mPhotoPath);
				context.startActivity(intent);
			}
		}

	}

}
