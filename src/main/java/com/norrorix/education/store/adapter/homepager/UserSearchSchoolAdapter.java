/*
 * Feeds a RecyclerView of school search results. Each row shows a school's name and type plus a
 * head image loaded from its online path, and tapping a row opens SchoolHomePagerActivity for that
 * school. Rows are inflated from item_user_search_school and bound by position from the list given
 * to the constructor. All holders share one mPoint: each head image's measure callback overwrites
 * it with its measured size, and it is passed to every later image load.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class UserSearchSchoolAdapter extends RecyclerView.Adapter<UserSearchSchoolAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Replaced by the caller's list in the constructor; a null list passed there would make
     * getItemCount throw.
     */
    private ArrayList<SchoolInfo> mModes = new ArrayList<>();

    /**
     * Starts at 0x0, so loads bound before any head image has been measured are requested with a
     * zero size; one Point serves every row.
     */
    private Point mPoint = new Point(0, 0);//加载图片的宽高
    private DisplayImageOptions mCoverOptions;

    public UserSearchSchoolAdapter(Context context, ArrayList<SchoolInfo> modes) {
        mContext = context;
        mModes = modes;

        mInflater = LayoutInflater.from(mContext);

        // Built once and reused for every row; its settings include the school background mipmap
        // and IN_SAMPLE_INT scaling.
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_normal_school_background, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_user_search_school, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position) {
        final SchoolInfo mode = mModes.get(position);
        // A fresh listener per bind captures this row's school, so a recycled holder always opens
        // the school it currently shows.
        vh.itemView.setOnClickListener(new MyOnClickListener(mode));
        vh.mName_Text.setText(mode.mSchoolName);
        vh.mType_Text.setText(mode.mSchoolTypeName);
        Util.loadImagesOnLine(mode.mSchoolHeadPath, vh.mSchool_Img, mPoint, mCoverOptions);
    }

    @Override
    public int getItemCount() {
        return mModes.size();
    }

    public class MyOnClickListener implements View.OnClickListener {

        private SchoolInfo mMode;

        public MyOnClickListener(SchoolInfo mode) {
            mMode = mode;
        }

        @Override
        public void onClick(View v) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            // Navigation happens only when the clicked view's id is R.id.item_view; any other id
            // falls through and does nothing.
            switch (v.getId()) {
                case R.id.item_view:
                    SchoolHomePagerActivity.start(mContext, mMode);
                    break;
            }
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        //学校相关
        public LinearLayout mItem_View;
        private MyImageView_full mSchool_Img;//学校大头像
        public TextView mName_Text;//学校名字
        public TextView mType_Text;//学校类型
        public TextView mNum_Text;//学校注册学生数量

        public MyViewHolder(View itemView) {
            super(itemView);
            mSchool_Img = (MyImageView_full) itemView.findViewById(R.id.school_img);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
            mNum_Text = (TextView) itemView.findViewById(R.id.num_text);
            // Any holder's measurement overwrites the shared mPoint, so the size used for loading
            // follows whichever head image was measured last.
            mSchool_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

}
