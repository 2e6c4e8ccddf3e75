/*
 * Builds a lesson detail page as exactly eight rows in a fixed order: the class list, the teacher
 * header, the teacher introduction, the lesson introduction, one comment, an ask row, the school
 * header and the hot lessons grid. getItemViewType returns the position, so every row has its own
 * view type. onCreateViewHolder can therefore pick a holder class per row, and RecyclerView only
 * ever rebinds a holder to the row it was made for. Rows whose backing list is null or empty get
 * an empty NullViewHolder, which onBindViewHolder skips. The two introduction rows and the hot
 * lessons row each host a nested RecyclerView. Its WrapperAdapter is built on the first bind and
 * only refreshed with notifyDataSetChanged on later binds.
 */
package com.norrorix.education.store.adapter.classess;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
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
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.bean.LessonCommentInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LessonDetailsAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LessonInfo mLessonInfo = new LessonInfo();
    private TeacherInfo mTeacherInfo = new TeacherInfo();
    private SchoolInfo mSchoolInfo = new SchoolInfo();
    private LayoutInflater mInflater;
    private ArrayList<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
    private ArrayList<IntroduceInfo> mIntroduceInfos = new ArrayList<IntroduceInfo>();
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();
    private ArrayList<LessonCommentInfo> mCommentInfos = new ArrayList<LessonCommentInfo>();
    private RelativeLayout.LayoutParams mParams;
    private Point mPoint = new Point();
    private DisplayImageOptions mCoverOptions;
    private RecyclerView mRecycler_View;


    /**
     * Row positions, which double as view types because getItemViewType returns the position; each
     * value must match a case in both onCreateViewHolder and onBindViewHolder and stay below the
     * count of 8.
     */
    private final int mFirst = 0;
    private final int mSecond = 1;
    private final int mThrid = 2;
    private final int mFourth = 3;
    private final int mFifth = 4;
    private final int mSixth = 5;
    private final int mSeventh = 6,mEighth = 7;

    public LessonDetailsAllAdapter(Context context, ArrayList<ClassInfo> classInfos,RecyclerView recyclerView,TeacherInfo teacherInfo,ArrayList<LessonInfo> lessonInfos,LessonInfo lessonInfo,SchoolInfo schoolInfo) {
        this.mContext = context;
        this.mClassInfos = classInfos;
        this.mTeacherInfo = teacherInfo;
        this.mLessonInfos = lessonInfos;
        this.mLessonInfo = lessonInfo;
        this.mSchoolInfo = schoolInfo;
        this.mRecycler_View = recyclerView;
        mInflater = LayoutInflater.from(mContext);
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos( R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own type stops RecyclerView from reusing, say, the teacher
        // header holder at the school row, which the per-position casts in onBindViewHolder depend
        // on.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case mFirst:
                // The data checks run when the holder is created: a null or empty list gives the
                // item_null row instead of the section layout.
                if(mClassInfos!=null&&mClassInfos.size()!=0){
                    return new ClassViewHolder(mInflater.inflate(R.layout.item_recycleriew, parent, false));
                }else {
                    return new NullViewHolder(mInflater.inflate(R.layout.item_null, parent, false));
                }
            case mSecond:
                return new TeacherViewHolder(mInflater.inflate(R.layout.item_lesson_details_class_introduce, parent, false));
            case mThrid:
                // Reads mTeacherInfo.mIntroduceInfos directly, so the teacher passed to the
                // constructor must be non-null for this row to be created.
                if(mTeacherInfo.mIntroduceInfos!=null&&mTeacherInfo.mIntroduceInfos.size()!=0){
                    return new ThreeViewHolder(mInflater.inflate(R.layout.item_lesson_details_class_introduce_rec, parent, false));
                }else {
                    return new NullViewHolder(mInflater.inflate(R.layout.item_null, parent, false));
                }
            case mFourth:
                if(mLessonInfo.mIntroduceInfos!=null&&mLessonInfo.mIntroduceInfos.size()!=0){
                    // The teacher introduction, lesson introduction and hot lessons rows share the
                    // item_lesson_details_class_introduce_rec layout, but their distinct view
                    // types keep their holders apart.
                    return new ThreeViewHolder(mInflater.inflate(R.layout.item_lesson_details_class_introduce_rec, parent, false));
                }else {
                    return new NullViewHolder(mInflater.inflate(R.layout.item_null, parent, false));
                }
            case mFifth:
                return new CommentViewHolder(mInflater.inflate(R.layout.item_lesson_details_lesson_comment, parent, false));
            case mSixth:
                return new AskViewHolder(mInflater.inflate(R.layout.item_lesson_details_ask, parent, false));
            case mSeventh:
                return new SchoolViewHolder(mInflater.inflate(R.layout.item_lesson_details_school, parent, false));
            case mEighth:
                if(mLessonInfos!=null&&mLessonInfos.size()!=0){
                    return new ThreeViewHolder(mInflater.inflate(R.layout.item_lesson_details_class_introduce_rec, parent, false));
                }else {
                    return new NullViewHolder(mInflater.inflate(R.layout.item_null, parent, false));
                }
        }

        // Reached only for a view type outside 0 to 7, which the count of 8 and the
        // position-as-type mapping keep from arising.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Empty rows have no child views, so binding stops here before the casts below, which
        // would throw ClassCastException on a NullViewHolder.
        if(holder instanceof NullViewHolder){
            return;
        }

        // Switches on the position rather than the holder class; each cast is valid only because
        // creation chose the holder class matching the same position.
        switch (position) {

            case mFirst:
                // When the holder has no mAdapter, this bind gives its nested list a vertical
                // LinearLayoutManager; when mAdapter is set, it is only refreshed.
                if(((ClassViewHolder) holder).mAdapter!=null){
                    ((ClassViewHolder) holder).mAdapter.notifyDataSetChanged();
                }else {
                    ((ClassViewHolder) holder).mManager = new LinearLayoutManager(mContext);
                    ((ClassViewHolder) holder).mManager.setOrientation(LinearLayoutManager.VERTICAL);
                    ((ClassViewHolder) holder).mRecycler_View.setLayoutManager(((ClassViewHolder) holder).mManager);
                }
                break;
            case mSecond:
                // Loads the teacher's face image into the round image view through the shared
                // ImageLoader and shows the teacher name beside it.
                ImageLoader.getInstance().displayImage(mTeacherInfo.mFaceimg,((TeacherViewHolder)holder).mUser_Img);
                ((TeacherViewHolder)holder).mName_Text.setText(mTeacherInfo.mTeacherName);
                break;
            case mThrid:
                // The first bind sets the grey title and wraps a LessonDetailsAdapter over the
                // teacher's introduction list. That adapter keeps a reference to the same list, so
                // notifyDataSetChanged on later binds shows items changed within it, but not a
                // list that replaces it.
                if(((ThreeViewHolder)holder).mAdapter!=null){
                    ((ThreeViewHolder)holder).mAdapter.notifyDataSetChanged();
                }else {
                    ((ThreeViewHolder)holder).mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_gray));
                    ((ThreeViewHolder)holder).mType_Text.setText(R.string.jm_teachers_introduce_str);
                    ((ThreeViewHolder)holder).mAdapter = new WrapperAdapter(new LessonDetailsAdapter(mContext, ((ThreeViewHolder) holder).mRecycler_View,mTeacherInfo.mIntroduceInfos));
                    ((ThreeViewHolder)holder).mLinerManager = new LinearLayoutManager(mContext);
                    ((ThreeViewHolder)holder).mRecycler_View.setAdapter(((ThreeViewHolder) holder).mAdapter);
                    ((ThreeViewHolder)holder).mRecycler_View.setLayoutManager(((ThreeViewHolder)holder).mLinerManager);
                }

                break;
            case mFourth:
                // Same setup as the teacher introduction row but over mLessonInfo.mIntroduceInfos
                // with the lesson introduction title.
                if(((ThreeViewHolder)holder).mAdapter!=null){
                    ((ThreeViewHolder)holder).mAdapter.notifyDataSetChanged();
                }else {
                    ((ThreeViewHolder)holder).mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_gray));
                    ((ThreeViewHolder)holder).mType_Text.setText(R.string.jm_lesson_introduce_str);
                    ((ThreeViewHolder)holder).mAdapter = new WrapperAdapter(new LessonDetailsAdapter(mContext,((ThreeViewHolder) holder).mRecycler_View,mLessonInfo.mIntroduceInfos));
                    ((ThreeViewHolder)holder).mLinerManager = new LinearLayoutManager(mContext);
                    ((ThreeViewHolder)holder).mRecycler_View.setAdapter(((ThreeViewHolder) holder).mAdapter);
                    ((ThreeViewHolder)holder).mRecycler_View.setLayoutManager(((ThreeViewHolder)holder).mLinerManager);
                }
                break;
            // Only the first comment is shown. With no entries in mCommentInfos the row is left
            // as it is.
            case mFifth:
                if(!mCommentInfos.isEmpty()){
                    ((CommentViewHolder)holder).mName_Text.setText(mCommentInfos.get(0).mNickName);
                    ((CommentViewHolder)holder).mContent_Text.setText(mCommentInfos.get(0).mContent);
                }
                break;
            // The listener is set again on every bind and only shows a fixed toast through
            // Util.toastMessage.
            case mSixth:
                ((AskViewHolder)holder).mItem_View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Util.toastMessage(mContext, "问一问");
                    }
                });
                break;
            case mSeventh:
                // Fills the school row from mSchoolInfo: its head image through ImageLoader and
                // its name.
                ImageLoader.getInstance().displayImage(mSchoolInfo.mSchoolHeadPath,((SchoolViewHolder)holder).mSchool_Img);
                ((SchoolViewHolder)holder).mSchoolName_Text.setText(mSchoolInfo.mSchoolName);
                break;
            case mEighth:
                // Hot lessons use LessonDetailsHotLessonAdapter over mLessonInfos in a two-column
                // GridLayoutManager, with the normal rather than grey title colour; later binds
                // only refresh it.
                if(((ThreeViewHolder)holder).mAdapter!=null){
                    ((ThreeViewHolder)holder).mAdapter.notifyDataSetChanged();
                }else {
                    ((ThreeViewHolder)holder).mType_Text.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_normal));
                    ((ThreeViewHolder)holder).mType_Text.setText(R.string.jm_hot_lesson_str);
                    ((ThreeViewHolder)holder).mAdapter = new WrapperAdapter(new LessonDetailsHotLessonAdapter(mContext,((ThreeViewHolder) holder).mRecycler_View,mLessonInfos));
                    ((ThreeViewHolder)holder).mGridManager = new GridLayoutManager(mContext,2);
                    ((ThreeViewHolder)holder).mRecycler_View.setAdapter(((ThreeViewHolder) holder).mAdapter);
                    ((ThreeViewHolder)holder).mRecycler_View.setLayoutManager(((ThreeViewHolder)holder).mGridManager);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 8 whatever the data holds; a section without data still takes its
        // position, as an empty NullViewHolder.
        return 8;

    }


    /**
     * Holds the class list row's nested RecyclerView; mAdapter and mManager stay null after
     * construction and are only assigned during binding.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView mRecycler_View;
        public WrapperAdapter mAdapter;
        public LinearLayoutManager mManager;

        public ClassViewHolder(View view) {
            super(view);
            mRecycler_View = (RecyclerView) view.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Placeholder for a section with no data; it finds no child views and binding returns from it
     * at once.
     */
    public class NullViewHolder extends RecyclerView.ViewHolder {

        public NullViewHolder(View view) {
            super(view);
        }
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView mName_Text;
        public CircleImageView mUser_Img;

        public TeacherViewHolder(View view) {
            super(view);
            mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
        }
    }

    /**
     * Shared by the three list sections: mAdapter stays null until the first bind sets it up,
     * mLinerManager serves the introduction rows and mGridManager the hot lessons row.
     */
    public class ThreeViewHolder extends RecyclerView.ViewHolder {
        private TextView mType_Text;

        public RecyclerView mRecycler_View;
        public WrapperAdapter mAdapter;
        private LinearLayoutManager mLinerManager;
        public GridLayoutManager mGridManager;

        public ThreeViewHolder(View view) {
            super(view);
            mType_Text = (TextView) view.findViewById(R.id.type_text);
            mRecycler_View = (RecyclerView) view.findViewById(R.id.recycler_view);

        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView mName_Text, mContent_Text;

        public CommentViewHolder(View view) {
            super(view);
            mName_Text = (TextView) view.findViewById(R.id.name_text);
            mContent_Text = (TextView) view.findViewById(R.id.content_text);
        }
    }

    public class AskViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mItem_View;

        public AskViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
        }
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder {
        public ImageView mSchool_Img;
        public TextView mSchoolName_Text;
        public LinearLayout mItem_View;

        public SchoolViewHolder(View view) {
            super(view);
            mItem_View = (LinearLayout) view.findViewById(R.id.item_view);
            mSchool_Img = (ImageView) view.findViewById(R.id.school_img);
            mSchoolName_Text = (TextView) view.findViewById(R.id.schoolname_text);
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Util.isFastDoubleClick();
        }
    }

}
