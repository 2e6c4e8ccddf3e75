/*
 * Lists teachers with name, type, view count and head image, and opens TeacherHomepagerActivity
 * for the teacher that is tapped. Every holder's MyImageView_full reports its measured size into
 * one shared imageSize point. bindItem passes that point, with the face image path, to
 * StoreUtils.loadImageAsync. The size given to a load is therefore that of whichever head image
 * was measured last, and it stays 0,0 until any head image has been measured.
 */
package com.norrorix.education.store.adapter.list2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class TeacherAdapter extends RecyclerView.Adapter{

    private ArrayList<TeacherInfo> teachers = new ArrayList<>();
    /**
     * Shared by every row: each holder's measure listener writes it and each image load reads it.
     */
    private Point imageSize = new Point(0,0);
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;

    public TeacherAdapter(Context context, ArrayList<TeacherInfo> teachers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.teachers = teachers;
        // Built once and reused for every image load; ic_image_before_loading shows until the face
        // image arrives.
        displayOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TeacherViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    public void bindItem(TeacherViewHolder holder, int position) {
        final TeacherInfo teacher = teachers.get(position);

        holder.nameText.setText(teacher.mTeacherName);
        holder.typeText.setText(teacher.mTypeName);
        // Appending an empty string turns the count into text, so setText receives a String,
        // whatever the field's type.
        holder.countText.setText(teacher.mViewCounts + "");

        StoreUtils.loadImageAsync(teacher.mFaceimg,holder.headImage, imageSize, displayOptions);
        // The listener is replaced on every bind and captures the final teacher, so a reused row
        // opens the teacher it now shows; mRid is passed as a string.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherHomepagerActivity.start(context, teacher, String.valueOf(teacher.mRid));
            }
        });
    }

    public TeacherViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root does not get layout params generated from
        // the RecyclerView.
        return new TeacherViewHolder(inflater.inflate(R.layout.item_more_teachers, null, false));
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder{

        public MyImageView_full headImage;
        public TextView typeText,nameText,countText;
        private LinearLayout itemLayout;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            headImage = (MyImageView_full) itemView.findViewById(R.id.head_img);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            countText = (TextView) itemView.findViewById(R.id.count_text);

            // Fires when this head image reports its measured size, and it overwrites the
            // adapter-wide imageSize rather than a value kept per row.
            headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    imageSize.set(width,height);
                }
            });

        }
    }
}
