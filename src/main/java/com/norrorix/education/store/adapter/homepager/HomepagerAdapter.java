/*
 * Builds a home page list of four fixed rows, each a section. Row 0 is a five-column grid of
 * lesson types, row 1 a two-column grid from mTryLessonInfos, row 2 a fixed layout of six
 * teachers, and row 3 a two-column grid from mGoodLessonInfos. Rows 0, 1 and 3 share one holder
 * type that hosts an inner RecyclerView; the row position picks that view's adapter, layout
 * manager and decoration. Row 2 has its own holder, filled directly from the teacher list. The
 * adapter and the inner adapters keep the caller's list objects, so the caller changes those lists
 * and then notifies to refresh. Taps go through listeners that drop fast repeat clicks and then
 * open a more-list screen or a teacher's page.
 */
package com.norrorix.education.store.adapter.homepager;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MoreLessonActivity;
import com.norrorix.education.store.a.MoreTeachersActivity;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.LessonTypeInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.itemdecoration.GridSpacesItemDecorationHomePagerFree;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HomepagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built once with a placeholder image and a 200 setting, then shared by every teacher cover
     * loaded in row 2.
     */
    private DisplayImageOptions mCoverOptions;
    private FilterListener mFiler;
    /**
     * Width of the screen in pixels, read once in the constructor. All the sizes below come from
     * it, so they do not follow later changes in width.
     */
    private int mScreenWith;
    /**
     * Full screen width with wrap-content height, applied to each grid row's root. Holders are
     * inflated without a parent, so the root's XML layout attributes are not used and this has to
     * be set in code.
     */
    private LinearLayout.LayoutParams mParamsItem;
    /**
     * A square of screen width by screen width, applied to the teacher row's root for the same
     * reason as mParamsItem.
     */
    private LinearLayout.LayoutParams mParams;
    private ArrayList<LessonTypeInfo> mTypeInfos = new ArrayList<>();
    private ArrayList<LessonInfo> mTryLessonInfos = new ArrayList<>();//免费课程
    private ArrayList<LessonInfo> mGoodLessonInfos = new ArrayList<>();//精品课程
    private ArrayList<TeacherInfo> mGoodTeacherInfos = new ArrayList<>();
    /**
     * Target size for the large cover of teacher 0: half the screen in both directions. On a 1080
     * px screen this is 540 x 540.
     */
    private Point mPointDouble = new Point(0, 0);
    /**
     * Target size for covers 1 to 5: a quarter of the screen, or 270 x 270 on a 1080 px screen.
     */
    private Point mPoint = new Point(0, 0);

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder. Only row 2
     * gets mTeacher_Type.
     */
    private final int mNormal_Type = 0;
    private final int mTeacher_Type = 1;
    private boolean mIsShow = false;

    /**
     * The lists are kept by reference, replacing the empty lists created by the field
     * initializers. Row 2 reads indices 0 to 5 of mGoodTeacherInfos, so that list needs at least
     * six entries by the time row 2 is bound.
     */
    public HomepagerAdapter(Context mContext, FilterListener mFiler, ArrayList<LessonTypeInfo> mTypeInfos, ArrayList<LessonInfo> mTryLessonInfos, ArrayList<TeacherInfo> mGoodTeacherInfos, ArrayList<LessonInfo> mGoodLessonInfos) {
        this.mContext = mContext;
        this.mFiler = mFiler;
        mInflater = LayoutInflater.from(mContext);
        this.mTypeInfos = mTypeInfos;
        // Screen width must be known before the layout params and target points that depend on it
        // are built.
        mScreenWith = Util.getScreenWidth(this.mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_teacher_background_normal, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);

        mParams = new LinearLayout.LayoutParams(mScreenWith, mScreenWith);
        mPointDouble.set(mScreenWith / 2, mScreenWith / 2);
        mPoint.set(mScreenWith / 4, mScreenWith / 4);
        mParamsItem = new LinearLayout.LayoutParams(mScreenWith, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.mTryLessonInfos = mTryLessonInfos;
        this.mGoodTeacherInfos = mGoodTeacherInfos;
        this.mGoodLessonInfos = mGoodLessonInfos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 2 is rebound on every bind, so changes to mGoodTeacherInfos reach this row on the
        // next notify.
        if (position == 2) {
            // Teacher 0 fills the large slot with a view count and a sentence built from its type
            // name. Teachers 1 to 5 each get a small cover and a "#name#" label.
            TeacherViewHolder teacherViewHolder = (TeacherViewHolder) holder;
            ((TeacherViewHolder) holder).mItem_View.setLayoutParams(mParams);

            // The last segment after "/" is the one displayed. For example, "A/B/C" splits to
            // ["A","B","C"] and gives "C". A name with no "/" is used whole.
            String[] strs0 = mGoodTeacherInfos.get(0).mTypeName.split("/");
            ((TeacherViewHolder) holder).mViewCount_Text.setText(mGoodTeacherInfos.get(0).mViewCounts + "");
            ((TeacherViewHolder) holder).mIntroduce_Text.setText("专注于" + strs0[strs0.length - 1] + "教学");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(0).mFaceimg, teacherViewHolder.mCover0_Img, mPointDouble, mCoverOptions);

            String[] strs1 = mGoodTeacherInfos.get(1).mTypeName.split("/");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(1).mFaceimg, teacherViewHolder.mCover1_Img, mPoint, mCoverOptions);
            ((TeacherViewHolder) holder).mName1_Text.setText("#" + strs1[strs1.length - 1] + "#");
            String[] strs2 = mGoodTeacherInfos.get(2).mTypeName.split("/");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(2).mFaceimg, teacherViewHolder.mCover2_Img, mPoint, mCoverOptions);
            ((TeacherViewHolder) holder).mName2_Text.setText("#" + strs2[strs2.length - 1] + "#");
            String[] strs3 = mGoodTeacherInfos.get(3).mTypeName.split("/");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(3).mFaceimg, teacherViewHolder.mCover3_Img, mPoint, mCoverOptions);
            ((TeacherViewHolder) holder).mName3_Text.setText("#" + strs3[strs3.length - 1] + "#");
            String[] strs4 = mGoodTeacherInfos.get(4).mTypeName.split("/");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(4).mFaceimg, teacherViewHolder.mCover4_Img, mPoint, mCoverOptions);
            ((TeacherViewHolder) holder).mName4_Text.setText("#" + strs4[strs4.length - 1] + "#");
            String[] strs5 = mGoodTeacherInfos.get(5).mTypeName.split("/");
            Util.loadImagesOnLine(mGoodTeacherInfos.get(5).mFaceimg, teacherViewHolder.mCover5_Img, mPoint, mCoverOptions);
            ((TeacherViewHolder) holder).mName5_Text.setText("#" + strs5[strs5.length - 1] + "#");

            // Each listener keeps the TeacherInfo object read at bind time. A tap opens that
            // object even if the list is replaced before the next bind.
            teacherViewHolder.mCover5_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(5)));
            teacherViewHolder.mCover4_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(4)));
            teacherViewHolder.mCover3_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(3)));
            teacherViewHolder.mCover2_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(2)));
            teacherViewHolder.mCover1_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(1)));
            teacherViewHolder.mCover0_Img.setOnClickListener(new TeacherOnClickListener(mGoodTeacherInfos.get(0)));

            // Passes position 2, which moreView maps to the full teacher list.
            teacherViewHolder.mMore_View.setOnClickListener(new MyOnClickListener(position));

            mIsShow = true;
        } else {
            // The inner adapter, layout manager and item decoration are created when a holder is
            // first bound to a row. Later binds at the same row only refresh that adapter, so the
            // decoration is never added a second time and the grid keeps its spacing.
            if (((MyViewHolder) holder).mAdapter != null && ((MyViewHolder) holder).mBoundPosition == position) {
                ((MyViewHolder) holder).mAdapter.notifyDataSetChanged();
                return;
            }
            // This runs only when the holder comes from a different row or has never been bound.
            // Any decoration from the earlier row is removed, so row 0 ends up with none and rows
            // 1 and 3 end up with exactly one.
            if (((MyViewHolder) holder).mDecoration != null) {
                ((MyViewHolder) holder).mRecycler_View.removeItemDecoration(((MyViewHolder) holder).mDecoration);
                ((MyViewHolder) holder).mDecoration = null;
            }
            ((MyViewHolder) holder).mBoundPosition = position;
            ((MyViewHolder) holder).mItem_View.setLayoutParams(mParamsItem);
            // There is no case 2, because row 2 always takes the teacher branch above. Row 0 is
            // the only row that hides the more link and the header and shows the line view.
            switch (position) {
                case 0: {
                    ((MyViewHolder) holder).mMore_View.setVisibility(View.GONE);
                    ((MyViewHolder) holder).mType_View.setVisibility(View.GONE);
                    ((MyViewHolder) holder).mLine_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mBg_View.setVisibility(View.GONE);
                    ((MyViewHolder) holder).mAdapter = new WrapperAdapter(new HomepagerTypeAdapter(mContext, mTypeInfos));
                    ((MyViewHolder) holder).mManager = new GridLayoutManager(mContext, 5, LinearLayoutManager.VERTICAL, false);
                    break;
                }
                case 1: {
                    ((MyViewHolder) holder).mMore_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mType_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mLine_View.setVisibility(View.GONE);
                    ((MyViewHolder) holder).mBg_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mType_Text.setText(R.string.jm_audition_lesson_str);
                    ((MyViewHolder) holder).mAdapter = new WrapperAdapter(new HomepagerFreeLessonAdapter(mContext, mTryLessonInfos));
                    ((MyViewHolder) holder).mManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
                    ((MyViewHolder) holder).mDecoration = new GridSpacesItemDecorationHomePagerFree();
                    ((MyViewHolder) holder).mRecycler_View.addItemDecoration(((MyViewHolder) holder).mDecoration);
                    break;
                }
                case 3: {
                    ((MyViewHolder) holder).mMore_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mType_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mLine_View.setVisibility(View.GONE);
                    ((MyViewHolder) holder).mBg_View.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).mType_Text.setText(R.string.jm_good_lesson_str);
                    ((MyViewHolder) holder).mAdapter = new WrapperAdapter(new HomepagerGoodLessonAdapter(mContext, mGoodLessonInfos));
                    ((MyViewHolder) holder).mManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
                    ((MyViewHolder) holder).mDecoration = new GridSpacesItemDecorationHomePagerFree();
                    ((MyViewHolder) holder).mRecycler_View.addItemDecoration(((MyViewHolder) holder).mDecoration);
                    break;
                }
            }
            ((MyViewHolder) holder).mRecycler_View.setAdapter(((MyViewHolder) holder).mAdapter);
            ((MyViewHolder) holder).mRecycler_View.setLayoutManager(((MyViewHolder) holder).mManager);
            ((MyViewHolder) holder).mMore_View.setOnClickListener(new MyOnClickListener(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows 0, 1 and 3 all reuse MyViewHolder, so a holder may be recycled from one grid row
        // into another. The position checks in onBindViewHolder handle that case.
        if (viewType == mNormal_Type) {
            // Passing a null parent skips the root's layout_* attributes, which is why
            // onBindViewHolder sets layout params explicitly.
            return new MyViewHolder(mInflater.inflate(R.layout.item_fragment_homepager, null, false));
        } else {
            return new TeacherViewHolder(mInflater.inflate(R.layout.item_homepager_teacher, null, false));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed whatever the list sizes are. Each of the four positions maps to
        // one section in onBindViewHolder.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 2 is a teacher row. Every other position uses the grid holder.
        if (position == 2) {
            return mTeacher_Type;
        }
        return mNormal_Type;
    }

    /**
     * Maps a row to its more-list screen. Row 0 does nothing, which matches its more link being
     * hidden. Rows 1 and 3 open MoreLessonActivity and differ only in the second argument, 1
     * versus 0. Row 2 opens the teacher list.
     */
    private void moreView(int position) {
        switch (position) {
            case 0: {
                break;
            }
            case 1: {
                MoreLessonActivity.start(mContext, 0, 1, 0, 0, 0);
                break;
            }
            case 2: {
                MoreTeachersActivity.goStart(mContext);
                break;
            }
            case 3: {
                MoreLessonActivity.start(mContext, 0, 0, 0, 0, 0);
                break;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView mRecycler_View;
        public WrapperAdapter mAdapter;
        public RecyclerView.LayoutManager mManager;
        public LinearLayout mType_View;
        public LinearLayout mItem_View;
        public TextView mError_Text;
        public TextView mType_Text;
        public TextView mMore_View;
        private View mLine_View;
        private View mBg_View;
        /**
         * -1 matches no adapter position, so a holder's first bind always goes through full setup.
         */
        private int mBoundPosition = -1;
        /**
         * The decoration this holder added to its inner RecyclerView, if any. It is kept so the
         * decoration can be removed when the holder moves to a row that needs different spacing.
         */
        private RecyclerView.ItemDecoration mDecoration;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRecycler_View = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            mType_View = (LinearLayout) itemView.findViewById(R.id.type_view);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mError_Text = (TextView) itemView.findViewById(R.id.error_text);
            mType_Text = (TextView) itemView.findViewById(R.id.type_text);
            mMore_View = (TextView) itemView.findViewById(R.id.more_view);
            mLine_View = itemView.findViewById(R.id.line_view);
            mBg_View = itemView.findViewById(R.id.bg_view);
            // Turns off nested scrolling for the inner grid, so scrolling is handled by the outer
            // list.
            mRecycler_View.setNestedScrollingEnabled(false);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        /**
         * The row the listener was created for. moreView uses it, and it is also passed to mFiler
         * as the second int.
         */
        private int mPosition;

        public MyOnClickListener(int mPosition) {
            this.mPosition = mPosition;
        }

        public void onClick(View view) {
            // A click for which Util.isFastDoubleClick reports true is dropped before anything
            // opens.
            if (Util.isFastDoubleClick()) {
                return;
            }
            // Dispatch is by the id of the clicked view, so one listener class can serve both the
            // more link and the error text.
            switch (view.getId()) {
                case R.id.more_view: {
                    moreView(mPosition);
                    break;
                }
                case R.id.error_text: {
                    // Sends the pair (1, row position) to the FilterListener given to the
                    // constructor.
                    mFiler.twoIntFilter(1, mPosition);
                    break;
                }
            }
        }
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public ImageView mCover0_Img;
        public ImageView mCover1_Img;
        public ImageView mCover2_Img;
        public ImageView mCover3_Img;
        public ImageView mCover4_Img;
        public ImageView mCover5_Img;
        private TextView mMore_View;
        public TextView mName1_Text;
        public TextView mName2_Text;
        public TextView mName3_Text;
        public TextView mName4_Text;
        public TextView mName5_Text;
        private TextView mViewCount_Text;
        private TextView mIntroduce_Text;

        public RelativeLayout mItem0_View;
        public RelativeLayout mItem1_View;
        public RelativeLayout mItem2_View;
        public RelativeLayout mItem3_View;
        public RelativeLayout mItem4_View;
        public RelativeLayout mItem5_View;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mCover0_Img = (ImageView) itemView.findViewById(R.id.cover0_img);
            mCover1_Img = (ImageView) itemView.findViewById(R.id.cover1_img);
            mCover2_Img = (ImageView) itemView.findViewById(R.id.cover2_img);
            mCover3_Img = (ImageView) itemView.findViewById(R.id.cover3_img);
            mCover4_Img = (ImageView) itemView.findViewById(R.id.cover4_img);
            mCover5_Img = (ImageView) itemView.findViewById(R.id.cover5_img);
            mName1_Text = (TextView) itemView.findViewById(R.id.name1_text);
            mName2_Text = (TextView) itemView.findViewById(R.id.name2_text);
            mName3_Text = (TextView) itemView.findViewById(R.id.name3_text);
            mName4_Text = (TextView) itemView.findViewById(R.id.name4_text);
            mName5_Text = (TextView) itemView.findViewById(R.id.name5_text);
            mMore_View = (TextView) itemView.findViewById(R.id.more_view);
            mViewCount_Text = (TextView) itemView.findViewById(R.id.viewcount_text);
            mIntroduce_Text = (TextView) itemView.findViewById(R.id.introduce_text);

            mItem0_View = (RelativeLayout) itemView.findViewById(R.id.item0_view);
            mItem1_View = (RelativeLayout) itemView.findViewById(R.id.item1_view);
            mItem2_View = (RelativeLayout) itemView.findViewById(R.id.item2_view);
            mItem3_View = (RelativeLayout) itemView.findViewById(R.id.item3_view);
            mItem4_View = (RelativeLayout) itemView.findViewById(R.id.item4_view);
            mItem5_View = (RelativeLayout) itemView.findViewById(R.id.item5_view);
        }
    }

    private class TeacherOnClickListener implements View.OnClickListener {
        /**
         * Despite its name, this field holds the whole TeacherInfo, not an index.
         */
        private TeacherInfo mPosition;

        public TeacherOnClickListener(TeacherInfo mPosition) {
            this.mPosition = mPosition;
        }

        public void onClick(View view) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            // Passes both the info object and its mRid converted to a decimal string.
            TeacherHomepagerActivity.start(mContext, mPosition, String.valueOf(mPosition.mRid));
        }
    }
}
