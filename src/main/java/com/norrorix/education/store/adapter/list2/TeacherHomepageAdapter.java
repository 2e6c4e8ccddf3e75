/*
 * Builds a teacher homepage from two fixed rows: a lessons list and a character profile, each a
 * nested RecyclerView inside an item_teacher_homepager row. getItemViewType maps position 0 to
 * type 0 when there are no lessons. onCreateViewHolder turns type 0 into an empty item_null row,
 * and every other type into a HomepageViewHolder. onBindViewHolder gives a holder its inner
 * WrapperAdapter and vertical LinearLayoutManager on the first bind. On later binds it only calls
 * notifyDataSetChanged.
 */
package com.norrorix.education.store.adapter.list2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.homepage.LessonAdapter;
import com.norrorix.education.store.adapter.introduce.IntroduceAdapter;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

public class TeacherHomepageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Replaced by the constructor argument; the profile row reads its mIntroduceInfos.
     */
    private TeacherInfo teacher = new TeacherInfo();

    private ArrayList<LessonInfo> lessons = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    public TeacherHomepageAdapter(Context context, TeacherInfo teacher, ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.teacher = teacher;
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with no lessons the types are 0 and 2; with one or more lessons they are 1 and
        // 2.
        if (position == 0) {
            if (lessons == null || lessons.size() < 1)
                return 0;
        }
        // The lessons row and the profile row keep apart, so a holder built for one is never
        // rebound to the other.
        return position + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // NullViewHolder rows fail this check and are left blank.
        if (holder != null && holder instanceof HomepageViewHolder) {
            // A holder that already has an inner adapter is only refreshed, so the title and
            // visibility set on its first bind stay unchanged.
            if (((HomepageViewHolder) holder).innerAdapter != null) {
                ((HomepageViewHolder) holder).innerAdapter.notifyDataSetChanged();
            }else {
                ((HomepageViewHolder) holder).layoutManager = new LinearLayoutManager(context);
                ((HomepageViewHolder) holder).layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                // position selects the content; case 0 is reached only when there are lessons,
                // because without them position 0 holds a NullViewHolder.
                switch (position){
                    case 0:
                        ((HomepageViewHolder) holder).nullText.setVisibility(View.GONE);
                        ((HomepageViewHolder) holder).typeText.setText(R.string.jm_all_lessons_str);
                        ((HomepageViewHolder) holder).innerAdapter = new WrapperAdapter(new LessonAdapter(context, lessons));
                        break;
                    case 1:
                        ((HomepageViewHolder) holder).typeText.setText(R.string.jm_character_profile_str);
                        // With no introduce entries, innerAdapter stays null, so this empty-state
                        // branch runs again on every later bind of the holder.
                        if (teacher.mIntroduceInfos == null || teacher.mIntroduceInfos.size() < 1) {
                            ((HomepageViewHolder) holder).recyclerView.setVisibility(View.GONE);
                            ((HomepageViewHolder) holder).nullText.setVisibility(View.VISIBLE);
                        }else {
                            ((HomepageViewHolder) holder).recyclerView.setVisibility(View.VISIBLE);
                            ((HomepageViewHolder) holder).nullText.setVisibility(View.GONE);
                            ((HomepageViewHolder) holder).innerAdapter = new WrapperAdapter(new IntroduceAdapter(context, null, teacher.mIntroduceInfos, 0));
                        }
                        break;
                }

                ((HomepageViewHolder) holder).recyclerView.setAdapter(((HomepageViewHolder) holder).innerAdapter);
                ((HomepageViewHolder) holder).recyclerView.setLayoutManager(((HomepageViewHolder) holder).layoutManager);
            }
        }


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Type 0 is the placeholder row for missing lessons; every other type uses the homepage
        // layout.
        return (viewType == 0) ? new NullViewHolder(inflater.inflate(R.layout.item_null, parent, false)) : new HomepageViewHolder(inflater.inflate(R.layout.item_teacher_homepager, parent, false));
    }

    public class HomepageViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView recyclerView;
        public WrapperAdapter innerAdapter;
        public TextView typeText,nullText;
        public LinearLayoutManager layoutManager;

        public HomepageViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            nullText = (TextView) itemView.findViewById(R.id.null_text);
        }
    }

    public class NullViewHolder extends RecyclerView.ViewHolder{

        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Always two rows, lessons and then profile, even when both lists are empty.
        return 2;
    }
}
