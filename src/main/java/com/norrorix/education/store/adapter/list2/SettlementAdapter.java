/*
 * Lists settlement records, with one item_record_of_settlement row for each
 * ClassHistoryInfos2.ListBean. bindItem fills in the class and user name, finished over total
 * class hours, earned over estimated income, and the student names, decoding each name with
 * UrlCodec. Tapping a row's detail text opens LessonDetailActivity for that record's class id. It
 * also logs the position and id under the adapter's simple class name.
 */
package com.norrorix.education.store.adapter.list2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.LessonDetailActivity;
import com.norrorix.education.store.bean.ClassHistoryInfo;
import com.norrorix.education.store.bean.ClassHistoryInfos2;
import com.norrorix.education.store.utils.UrlCodec;

import java.util.ArrayList;
import java.util.List;

public class SettlementAdapter extends RecyclerView.Adapter{

    private final String tag = ""+getClass().getSimpleName();
    /**
     * Backs both getItemCount and bindItem; the constructor stores the caller's list, so a null
     * list fails in getItemCount.
     */
    private List<ClassHistoryInfos2.ListBean> settlements;

    private ArrayList<ClassHistoryInfo> histories = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public SettlementAdapter(Context context, List<ClassHistoryInfos2.ListBean> settlements) {
        this.context = context;
        this.settlements = settlements;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return settlements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SettlementViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent,viewType);
    }

    public SettlementViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new SettlementViewHolder(inflater.inflate(R.layout.item_record_of_settlement, parent, false));
    }

    /**
     * position and item are final so that the click listener created below can capture them.
     */
    public void bindItem(SettlementViewHolder holder, final int position) {
        final ClassHistoryInfos2.ListBean item = settlements.get(position);

        // The class name and the user name are joined first, with no separator, and then decoded
        // as one string.
        holder.nameText.setText(UrlCodec.decode(item.getClassname() + "" + item.getUsername()));
        // Shown as fractions: 3 finished of 10 hours gives 3/10, and 150 earned of 500 estimated
        // gives 150/500.
        holder.timeText.setText(item.getFinishedclasshour() + "/" + item.getClasshour());
        holder.moneyText.setText(item.getGotincome() + "/" + item.getEstimateincome());
        // Cleared first because holders are reused; without this, the appends below would add onto
        // the previous row's names.
        holder.studentsText.setText("");
        for (int i = 0; i < item.getStudentname().size(); i++) {
            ClassHistoryInfos2.ListBean.StudentnameBean studentnameBean = item.getStudentname().get(i);
            // Each decoded name is followed by a space, so students A and B show as "A B " with a
            // trailing space.
            holder.studentsText.append(UrlCodec.decode(studentnameBean.getUsername()) + " ");
        }

        // A new listener is set on every bind and replaces the one from the holder's previous row,
        // so a tap always uses this row's item.
        holder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LessonDetailActivity.start(context,item.getClassid());
                Log.i(tag, "onClick: position:"+position+"- getClassid:"+item.getClassid());
            }
        });
    }

    public class SettlementViewHolder extends RecyclerView.ViewHolder{

        private TextView timeText,nameText,moneyText,studentsText,detailText;
        public LinearLayout itemLayout;

        public SettlementViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText = (TextView) itemView.findViewById(R.id.tv_name_class_teacher);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            studentsText = (TextView) itemView.findViewById(R.id.tv_students_name);
            detailText = (TextView) itemView.findViewById(R.id.tv_class_detail);
        }
    }

}
