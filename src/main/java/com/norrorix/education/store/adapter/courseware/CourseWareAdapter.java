/*
 * Lists course wares to choose from and marks each as added or not. The mark comes from comparing
 * each ware's wareid with the ware list held by the CourseWareLookActivity instance. Each bind
 * recomputes that mark into ware.mHadAdd and styles the add button from it. Tapping add on an
 * unmarked ware submits an AddCourseWareTask with the row position, using this adapter as its
 * CodeListener. performAction, given that position, records the ware in the activity unless it is
 * already there. It then refreshes every row so the marks are recomputed. The activity's list is
 * read through its getInstance accessor on every check.
 */
package com.norrorix.education.store.adapter.courseware;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.courseware.CourseWareLookActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.thread.courseware.AddCourseWareTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

public class CourseWareAdapter extends RecyclerView.Adapter implements CodeListener {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CourseWareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    private LayoutInflater inflater;
    private ArrayList<WareInfo> wares = new ArrayList<WareInfo>();
    /**
     * Holds only the latest list read from the activity, since isAdded overwrites it on each call.
     */
    private ArrayList<WareInfo> existingWares = new ArrayList<WareInfo>();
    private Context context;
    /**
     * Handed to every add task this adapter submits.
     */
    private TimeTableInfo timeTableInfo = new TimeTableInfo();

    public CourseWareAdapter(Context context,ArrayList<WareInfo> wares,TimeTableInfo timeTableInfo) {
        this.context = context;
        this.wares = wares;
        this.timeTableInfo = timeTableInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return wares.size();
    }

    public CourseWareViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new CourseWareViewHolder(inflater.inflate(R.layout.item_course_ware_look,parent,false));
    }

    public void bindViewHolder(CourseWareViewHolder viewHolder,int position){
        WareInfo ware = wares.get(position);
        Glide.with(context).load(ware.coverimgpath).placeholder(R.mipmap.ic_image_before_loading).dontAnimate().into(viewHolder.coverImage);
        viewHolder.nameText.setText(UrlCodec.decode(ware.warename));
        viewHolder.introduceText.setText(UrlCodec.decode(ware.warediscription));
        // The add button is shown on every row of this list.
        viewHolder.addText.setVisibility(View.VISIBLE);
        // Recomputed on each bind rather than kept from before, so a ware recorded by another task
        // shows as added once the rows are rebound.
        ware.mHadAdd = isAdded(ware);
        if (ware.mHadAdd) {
            viewHolder.addText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_ccc_btn);
            viewHolder.addText.setText(R.string.jm_added_str);
        } else {
            viewHolder.addText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_bulue_btn);
            viewHolder.addText.setText(R.string.add_str);
        }
        viewHolder.itemLayout.setOnClickListener(new CourseWareAddListener(ware,position));
        viewHolder.addText.setOnClickListener(new CourseWareAddListener(ware,position));
    }

    /**
     * Linear scan comparing wareid values; a null or empty activity list means nothing is added.
     * Example: with existing wareids [4, 9], ware 9 matches at i = 1 and returns true, while ware
     * 5 passes both entries and returns false.
     */
    private boolean isAdded(WareInfo ware) {
        boolean hadAdded = false;
        // Read fresh on each call, so wares recorded by addWare show up on the next check.
        existingWares = CourseWareLookActivity.getInstance().getCoursewares();
        if (existingWares == null || existingWares.size() == 0) {
            return hadAdded;
        }
        for (int i = 0; i < existingWares.size(); i++) {
            if (existingWares.get(i).wareid == ware.wareid) {
                hadAdded = true;
                break;
            }
        }
        return hadAdded;
    }

    public class CourseWareViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText;
        public TextView addText;
        public TextView introduceText;

        public CourseWareViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_img);
            nameText = (TextView) itemView.findViewById(R.id.coursename_text);
            addText = (TextView) itemView.findViewById(R.id.add_text);
            introduceText = (TextView) itemView.findViewById(R.id.introduce_text);
        }
    }

    @Override
    public void performAction(int position) {
        // If the activity instance is gone when the task reports back, the ware is not recorded,
        // but the list is still refreshed.
        // A ware already recorded by an earlier task for it is not added again.
        if (CourseWareLookActivity.getInstance() != null && !isAdded(wares.get(position))) {
            CourseWareLookActivity.getInstance().addWare(wares.get(position));
        }
        // Rebinds every row so each one recomputes mHadAdd and switches its button to the added
        // look.
        notifyDataSetChanged();
    }

    public class CourseWareAddListener implements View.OnClickListener {

        private WareInfo ware;
        /**
         * Passed to the task, which hands it back to performAction to find the ware.
         */
        private int position;

        public CourseWareAddListener(WareInfo ware, int position) {
            this.ware = ware;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap that comes too soon after the previous one is dropped, so one tap submits one
            // task.
            if(StoreUtils.isFastDoubleClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.add_text:
                    // A ware that is already added submits nothing. A second task for a ware still
                    // pending is not recorded twice (see performAction).
                    if (!ware.mHadAdd) {
                        new AddCourseWareTask(context,timeTableInfo,CourseWareAdapter.this,ware,position).submit();
                    }
                    break;
                // Taps on the row itself land here and do nothing.
                default:
                    break;
            }
        }
    }
}
