/*
 * Shows teachers as rows with a name and a round avatar, and opens a teacher's home page when a
 * row is tapped. Each bind attaches a TeacherClickListener holding that row's TeacherInfo. The
 * listener starts TeacherHomepagerActivity with the teacher and its mRid as a string.
 */
package com.norrorix.education.store.adapter.teacher;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class TeacherRecyclerAdapter extends RecyclerView.Adapter<TeacherRecyclerAdapter.TeacherViewHolder>  {

    private ArrayList<TeacherInfo> teachers = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    private Point size = new Point(0, 0);

    public TeacherRecyclerAdapter(Context context, ArrayList<TeacherInfo> teachers) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show once the adapter is
        // notified.
        this.teachers = teachers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return this.teachers.size();
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new TeacherViewHolder(inflater.inflate(R.layout.item_collection_teacher, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        TeacherInfo teacher = teachers.get(position);
        // A fresh listener on each bind makes a recycled row open the teacher it now shows, not
        // one it showed earlier.
        holder.container.setOnClickListener(new TeacherClickListener(teacher));
        holder.nameText.setText(teacher.mTeacherName);
        // Glide shows the loading placeholder until mSamllFaceimg loads, and dontAnimate skips the
        // fade-in.
        Glide.with(context).load(teacher.mSamllFaceimg).placeholder(R.mipmap.ic_image_before_loading).dontAnimate().into(holder.headImage);
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public TextView nameText;
        public CircleImageView headImage;

        public TeacherViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.item_view);
            this.nameText = (TextView) view.findViewById(R.id.name_text);
            this.headImage = (CircleImageView) view.findViewById(R.id.head_img);

            this.headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Records the latest measured avatar size; every holder writes to the same
                    // Point.
                    size.set(width, height);
                }
            });
        }
    }

    public class TeacherClickListener implements View.OnClickListener{
        private TeacherInfo teacher;

        public TeacherClickListener(TeacherInfo teacher){
            this.teacher = teacher;
        }

        @Override
        public void onClick(View view) {
            // Taps that StoreUtils.isFastDoubleClick reports as too quick are ignored.
            if(!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    case R.id.item_view:
                        // Appending "" turns mRid into its string form before it is passed on.
                        TeacherHomepagerActivity.start(context, teacher, teacher.mRid + "");
                        break;
                }
            }
        }
    }

}
