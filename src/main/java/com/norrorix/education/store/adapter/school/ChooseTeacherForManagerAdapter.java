/*
 * Shows a list of teachers, each with an avatar, a name and a check image, and lets a tap flip
 * that teacher's selection flag. onBindViewHolder reads each TeacherInfo, picks the blue or gray
 * check from mIsExist, and attaches a listener that carries the row position. A click toggles the
 * flag in the list and then redraws every row. The list given to the constructor is held by
 * reference, so toggles change the caller's objects and getList returns that same list. Avatar
 * sizes reach the image loader through one Point that every holder's measure callback overwrites.
 */
package com.norrorix.education.store.adapter.school;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ChooseTeacherForManagerAdapter extends RecyclerView.Adapter<ChooseTeacherForManagerAdapter.MyViewHolder> {

    private LayoutInflater mInflater;

    private Context mContext;

    private RecyclerView mRecycler_View;

    /**
     * Replaced in the constructor by the caller's list, which is kept by reference rather than
     * copied.
     */
    private ArrayList<TeacherInfo> mTeacherInfos = new ArrayList<TeacherInfo>();

    private DisplayImageOptions mCoverOptions;

    /**
     * Shared by all holders: each avatar measure overwrites it, so it holds the size of the most
     * recently measured avatar, and it stays 0x0 until the first measure.
     */
    private Point mPoint = new Point(0, 0);

    public ChooseTeacherForManagerAdapter(Context context, RecyclerView recyclerView, ArrayList<TeacherInfo> infos) {
        mContext = context;
        mRecycler_View = recyclerView;
        mTeacherInfos = infos;

        mInflater = LayoutInflater.from(mContext);
        // Built once and reused for every avatar load in this adapter, with the pre-loading image
        // as placeholder and in-sample integer scaling.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public int getItemCount() {
        return mTeacherInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_choose_teacher_for_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final TeacherInfo info = mTeacherInfos.get(position);
        // On the first binds the Point may still be 0x0, because no avatar has been measured yet.
        loadImages(holder, info.mSamllFaceimg, mPoint);
        holder.mName_Text.setText(info.mTeacherName);
        // Only a value of 1 counts as chosen; 0 or any other value shows the gray image.
        if (info.mIsExist == 1){
            holder.mChoose_Img.setImageResource(R.mipmap.mipmap_choose_has_blue);
        }else {
            holder.mChoose_Img.setImageResource(R.mipmap.mipmap_choose_no_gray);
        }
        // The listener captures the bound position, so a click acts on whatever item sits at that
        // index in the list.
        holder.mItem_View.setOnClickListener(new MyOnClickListener(position));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;

        public ImageView mChoose_Img;

        public CircleImageView mUser_Img;

        public TextView mName_Text;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mChoose_Img = (ImageView) view.findViewById(R.id.choose_img);
            mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            // Every holder writes into the adapter's single mPoint, not into a per-holder size.
            mUser_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }


    public class MyOnClickListener implements View.OnClickListener {
        private int mPosition;

        public MyOnClickListener(int _position) {
            mPosition = _position;
        }

        @Override
        public void onClick(View v) {
            // Returns early when Util.isFastDoubleClick reports the click as a repeat.
            if (Util.isFastDoubleClick()) {
                return;
            }
            // In this adapter only the row's item_view is given this listener.
            switch (v.getId()) {
                case R.id.item_view:
                    onClickListeer(mPosition);
                    break;
                default:
                    break;
            }
        }
    }

    // Toggles the selection state of the teacher at the given position
    private void onClickListeer(int position) {
        // Flips 0 to 1 and every other value to 0; for example 0 becomes 1, 1 becomes 0, and 2
        // also becomes 0.
        mTeacherInfos.get(position).mIsExist = mTeacherInfos.get(position).mIsExist == 0 ? 1:0;
        // Rebinds all rows rather than only the toggled one, which refreshes its check image.
        notifyDataSetChanged();
    }

    /**
     * Tags the avatar with its URL so the asynchronous callback can find the view still showing
     * that URL. A bitmap returned at once is shown immediately; otherwise the placeholder is shown
     * until the callback delivers one.
     */
    private void loadImages(final MyViewHolder holder, String url, Point p) {
        holder.mUser_Img.setTag(url);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(url, p, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // The lookup goes by tag instead of using holder, because the holder may
                        // have been recycled and retagged with another URL by then; if no view
                        // carries the tag, the bitmap is not shown.
                        ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);

                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            holder.mUser_Img.setImageBitmap(bitmap);
        } else {
            holder.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }

    /**
     * Returns the very list the adapter edits, so callers see the toggled mIsExist values.
     */
    public ArrayList<TeacherInfo> getList(){
        return mTeacherInfos;
    }
}
