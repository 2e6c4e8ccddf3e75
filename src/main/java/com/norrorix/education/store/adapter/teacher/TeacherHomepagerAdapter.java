/*
 * Lays out a teacher's homepage as exactly two rows, each a titled nested RecyclerView: row 0
 * lists the teacher's lessons and row 1 shows the character profile built from
 * mTeacherInfo.mIntroduceInfos. When there are no lessons, row 0 gets view type 0 and a NullHolder
 * instead. A MyViewHolder builds its layout manager and wrapped adapter on its first bind and only
 * calls notifyDataSetChanged on later binds.
 */
package com.norrorix.education.store.adapter.teacher;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.classess.LessonDetailsAdapter;
import com.norrorix.education.store.adapter.homepager.HomepagerLessonAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

public class TeacherHomepagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this default with the caller's TeacherInfo, so mIntroduceInfos is
     * read from the passed object.
     */
    private TeacherInfo mTeacherInfo = new TeacherInfo();
    private ArrayList<LessonInfo> mLessonInfos = new ArrayList<LessonInfo>();

    public TeacherHomepagerAdapter(Context packContext, TeacherInfo teacherInfo, ArrayList<LessonInfo> lessonInfos) {
        super();
        mContext = packContext;
        mTeacherInfo = teacherInfo;
        mInflater = LayoutInflater.from(packContext);
        mLessonInfos = lessonInfos;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 1;
        // Only row 0 can be the placeholder: with a null or empty lesson list it returns 0, and
        // row 1 always returns 1.
        if (position == 0 && (mLessonInfos == null || mLessonInfos.size() < 1)) {
            itemViewType = 0;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // NullHolder rows fail the instanceof check and get no binding.
        if( holder != null && holder instanceof MyViewHolder ) {
            // A holder that already has an adapter is only refreshed, whatever position it is now
            // bound to; the switch below runs only while mAdapter is still null.
            if( ((MyViewHolder) holder).mAdapter != null ){
                ((MyViewHolder) holder).mAdapter.notifyDataSetChanged();
            } else {
                ((MyViewHolder) holder).mManager = new LinearLayoutManager( mContext );
                ((MyViewHolder) holder).mManager.setOrientation(LinearLayoutManager.VERTICAL);
                switch (position) {
                    case 0:
                        ((MyViewHolder) holder).mNull_Text.setVisibility(View.GONE);
                        ((MyViewHolder) holder).mType_Text.setText(R.string.jm_all_lessons_str);
                        ((MyViewHolder) holder).mAdapter = new WrapperAdapter(new HomepagerLessonAdapter(mContext, mLessonInfos));
                        break;
                    case 1:
                        ((MyViewHolder) holder).mType_Text.setText(R.string.jm_character_profile_str);
                        // With no introduction items no adapter is created, mAdapter stays null,
                        // and the next bind of this holder runs the setup again.
                        if (mTeacherInfo.mIntroduceInfos != null && mTeacherInfo.mIntroduceInfos.size() >= 1) {
                            ((MyViewHolder) holder).mRecycler_View.setVisibility(View.VISIBLE);
                            ((MyViewHolder) holder).mNull_Text.setVisibility(View.GONE);
                            ((MyViewHolder) holder).mAdapter = new WrapperAdapter(new LessonDetailsAdapter(mContext , ((MyViewHolder) holder).mRecycler_View , mTeacherInfo.mIntroduceInfos ));
                        } else {
                            ((MyViewHolder) holder).mRecycler_View.setVisibility(View.GONE);
                            ((MyViewHolder) holder).mNull_Text.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                ((MyViewHolder) holder).mRecycler_View.setAdapter(((MyViewHolder) holder).mAdapter);
                ((MyViewHolder) holder).mRecycler_View.setLayoutManager(((MyViewHolder) holder).mManager);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        // View type 0 comes only from getItemViewType's empty-lesson case and inflates the blank
        // item_null layout.
        if (viewType == 0) {
            return new NullHolder(mInflater.inflate(R.layout.item_null, parent, false));
        }
        return new MyViewHolder(mInflater.inflate(R.layout.item_teacher_homepager, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two whatever the data holds; an empty lesson list changes row 0's
        // view type, not the number of rows.
        return 2;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayoutManager mManager;
        public WrapperAdapter mAdapter;
        public RecyclerView mRecycler_View;
        public TextView mType_Text , mNull_Text;

        public MyViewHolder(View view) {
            super(view);
            mRecycler_View = (RecyclerView) view.findViewById(R.id.recycler_view);
            mType_Text = (TextView) view.findViewById(R.id.type_text);
            mNull_Text = (TextView) view.findViewById(R.id.null_text);
        }

    }

    public class NullHolder extends RecyclerView.ViewHolder {

        public NullHolder(View view) {
            super(view);
        }

    }

}
