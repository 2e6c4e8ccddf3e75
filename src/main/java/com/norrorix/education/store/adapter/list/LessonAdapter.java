/*
 * Backs a lesson list: each LessonInfo becomes one row inflated from the item_school_timetable
 * layout, and RecyclerView's create and bind calls forward to createHolder and bindViewHolder.
 * Each holder looks up a name text, a star bar, a count text and a round head image. Every head
 * image reports its measured size into one Point the adapter shares. Binding attaches a
 * LessonClickListener that keeps the LessonInfo of that row.
 */
package com.norrorix.education.store.adapter.list;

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
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.norrorix.education.store.view.starbar.StarBar;

import java.util.ArrayList;

/**
 * @description 课程列表
 */
public class LessonAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    /**
     * Built once in the constructor with the pre-loading placeholder image, so all rows share one
     * set of display options.
     */
    private DisplayImageOptions imageOptions;//图片配置
    private LayoutInflater inflater;//视图对象
    private RecyclerView recyclerView;//列表视图
    /**
     * One Point shared by every row: it starts at 0,0 and holds whatever size the last measured
     * head image reported.
     */
    private Point imageSize = new Point(0, 0);//全局尺寸
    private ArrayList <LessonInfo> lessons=new ArrayList<>();//课程集合

    public LessonAdapter(Context context, RecyclerView recyclerView, ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.recyclerView=recyclerView;
        // Kept by reference, not copied, so the adapter and its caller see the same list.
        this.lessons=lessons;
        inflater= LayoutInflater.from(this.context);
        //配置对象
        imageOptions= ImageLoadUtil.getIntance()
                .initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument RecyclerView passes is the view type; createHolder ignores it since
        // all rows share a layout.
        return createHolder(viewGroup,position);
    }

    public LessonViewHolder createHolder(ViewGroup viewGroup, int position){
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView while RecyclerView itself adds the view.
        return new LessonViewHolder(inflater.inflate(R.layout.item_school_timetable,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((LessonViewHolder) viewHolder,position);
    }

    public void bindViewHolder(LessonViewHolder holder, int position){
        LessonInfo lesson=lessons.get(position);//课程
        // A new listener is made on each bind so a recycled holder refers to the lesson now at its
        // position rather than the one it showed before.
        holder.itemLayout.setOnClickListener(new LessonClickListener(lesson));//点击课程
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//布局
        public TextView nameText;//课程名
        public StarBar ratingBar;//评论
        public TextView numText;//评论数量
        public CircleImageView headImage;//头像
        public LessonViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText= (TextView) itemView.findViewById(R.id.name_text);
            ratingBar= (StarBar) itemView.findViewById(R.id.rating_bar);
            numText= (TextView) itemView.findViewById(R.id.num_text);
            headImage= (CircleImageView) itemView.findViewById(R.id.head_img);
            // Every holder writes into the same adapter-level Point, so the latest measurement
            // applies to all rows.
            headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    imageSize.set(width,height);
                }
            });
        }
    }

    public class LessonClickListener implements View.OnClickListener{

        private LessonInfo lesson;//课程

        public LessonClickListener(LessonInfo lesson) {
            this.lesson=lesson;
        }

        @Override
        public void onClick(View view) {
            // Clicks are handled only while StoreUtils.isFastDoubleClick() returns false.
            if (!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    default:
                        break;
                }
            }
        }
    }

}
