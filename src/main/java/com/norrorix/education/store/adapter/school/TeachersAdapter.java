/*
 * Lists teachers with an avatar, a star rating that cannot be tapped, and a name, and shows the
 * total head count under the last row. onBindViewHolder fills each row from its TeacherInfo and
 * then calls loadImages, which tags the avatar with its URL, shows any bitmap the loader returns
 * at once, and otherwise shows a placeholder until the asynchronous callback finds the view by
 * that tag. Every holder's measure callback writes into one shared Point that is passed as the
 * requested avatar size. The click listener holds the TeacherInfo itself.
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
import com.norrorix.education.store.view.starbar.StarBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TeachersAdapter extends RecyclerView.Adapter<TeachersAdapter.MyViewHolder> {

    private LayoutInflater mInflater;

    private Context mContext;

    private RecyclerView mRecycler_View;

    /**
     * Replaced in the constructor by the caller's list, held by reference.
     */
    private ArrayList<TeacherInfo> mTeacherInfos = new ArrayList<TeacherInfo>();

    private DisplayImageOptions mCoverOptions;

    /**
     * Overwritten by every avatar measure, so it carries the most recently measured size, or 0x0
     * before the first one.
     */
    private Point mPoint = new Point(0, 0);

    public TeachersAdapter(Context context, RecyclerView recyclerView, ArrayList<TeacherInfo> infos) {
        mContext = context;
        mRecycler_View = recyclerView;
        mTeacherInfos = infos;

        mInflater = LayoutInflater.from(mContext);
        // Built once, with the pre-loading image as placeholder and in-sample integer scaling, and
        // reused for every avatar.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public int getItemCount() {
        return mTeacherInfos.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_teachers, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        TeacherInfo info = mTeacherInfos.get(position);
        holder.mItem_View.setOnClickListener(new MyOnClickListener(info));
        // Clickability is turned off on each bind before the score from info.mScore is set.
        holder.mRatingBar.setCanClick(false);
        holder.mRatingBar.setStarMark(info.mScore);
        holder.mName_Text.setText(info.mTeacherName);
        // Only the last item shows the total count
        if (position == mTeacherInfos.size() - 1){
            holder.mNum_Text.setVisibility(View.VISIBLE);
            holder.mNum_Text.setText("共" + mTeacherInfos.size() + "人");
        }else {
            holder.mNum_Text.setVisibility(View.GONE);
        }
        // On early binds mPoint can still be 0x0, as no avatar has been measured yet.
        loadImages(holder, info.mSamllFaceimg, mPoint);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mItem_View;

        public TextView mName_Text;

        public StarBar mRatingBar;

        public TextView mNum_Text;

        public CircleImageView mHead_Img;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mRatingBar = (StarBar) view.findViewById(R.id.rating_bar);
            mNum_Text = (TextView) view.findViewById(R.id.num_text);
            mHead_Img = (CircleImageView) view.findViewById(R.id.head_img);
            // Writes into the adapter's single mPoint, not into a per-holder size.
            mHead_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private TeacherInfo mTeacherInfo;

        public MyOnClickListener(TeacherInfo info) {
            mTeacherInfo = info;
        }

        @Override
        public void onClick(View v) {
            // Returns early when Util.isFastDoubleClick reports the click as a repeat.
            if (Util.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    break;
                default:
                    break;
            }
        }
    }

    private void loadImages(final MyViewHolder holder, String url, Point p) {
        // The tag is what the callback later matches, so it must be set before the load starts.
        holder.mHead_Img.setTag(url);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(url, p, mCoverOptions,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Looked up by tag rather than through holder, since the holder may have
                        // been rebound to another URL by then; if no view still carries this tag,
                        // the bitmap is not shown.
                        ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);

                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null result means the loader already had the bitmap; otherwise the placeholder
        // stays until the callback replaces it.
        if (bitmap != null) {
            holder.mHead_Img.setImageBitmap(bitmap);
        } else {
            holder.mHead_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_image_before_loading));
        }
    }
}
