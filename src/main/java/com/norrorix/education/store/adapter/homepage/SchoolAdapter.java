/*
 * Lists schools with name, type name and head image. Tapping a row opens SchoolHomePagerActivity
 * for that school. Each bind attaches a new SchoolClickListener that carries the school bound to
 * that row.
 */
package com.norrorix.education.store.adapter.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.school.SchoolHomePagerActivity;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class SchoolAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SchoolViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SchoolInfo> schools = new ArrayList<>();

    public SchoolAdapter(Context context, ArrayList<SchoolInfo> schools) {
        this.context = context;
        this.schools = schools;
        // Built once from the context and reused for every row that is inflated.
        this.inflater = LayoutInflater.from(context);
    }

    public SchoolViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new SchoolViewHolder(inflater.inflate(R.layout.item_user_search_school, parent, false));
    }

    public void bindViewHolder(SchoolViewHolder viewHolder, int position) {
        final SchoolInfo school = schools.get(position);
        // Set on itemView, the inflated root, while the listener acts only when the view's id is
        // item_view, so a tap opens the page only if item_view is the layout's root.
        viewHolder.itemView.setOnClickListener(new SchoolClickListener(school));
        viewHolder.nameText.setText(school.mSchoolName);
        viewHolder.typeText.setText(school.mSchoolTypeName);
        // The placeholder shows until the head image loads.
        Glide.with(context).load(school.mSchoolHeadPath).placeholder(R.mipmap.ic_normal_school_background).into(viewHolder.coverImage);
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        private MyImageView_full coverImage;
        public TextView nameText;
        public TextView numText;
        public TextView typeText;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            coverImage = (MyImageView_full) itemView.findViewById(R.id.school_img);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            numText = (TextView) itemView.findViewById(R.id.num_text);
        }
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }


    public class SchoolClickListener implements View.OnClickListener {

        /**
         * The school bound to the row when this listener was created.
         */
        private SchoolInfo school;

        public SchoolClickListener(SchoolInfo schoolInfo) {
            this.school = schoolInfo;
        }

        @Override
        public void onClick(View v) {
            // A tap too soon after the previous one is dropped, so one tap opens one page.
            if(StoreUtils.isFastDoubleClick()){
                return;
            }
            // Any id other than item_view does nothing.
            switch (v.getId()) {
                case R.id.item_view:
                    SchoolHomePagerActivity.start(context,school);
                    break;
            }
        }
    }
}
