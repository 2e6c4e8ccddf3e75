/*
 * Shows a school's teachers. Each row has a name, a read-only star rating, the numeric score and a
 * round head image, and the total count appears under the last row only. Head images come from
 * NativeImageLoader: loadImage tags the image view with its URL and shows either a bitmap returned
 * at once or a placeholder. The loader's callback later finds the view by that tag through the
 * RecyclerView. Every head image reports its measured size into one shared Point, which serves as
 * the target size for loading. A tap on a row opens TeacherHomepagerActivity for that teacher.
 */
package com.norrorix.education.store.adapter.list;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.teacher.TeacherHomepagerActivity;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;
import com.norrorix.education.store.view.starbar.StarBar;

import java.util.ArrayList;

/**
 * @description 教师列表
 */
public class TeacherAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    /**
     * Built once with the pre-loading placeholder and passed to every image load.
     */
    private DisplayImageOptions imageOptions;//图片配置
    private LayoutInflater inflater;//视图对象
    /**
     * Used by the image callback to find a row's head image by its URL tag.
     */
    private RecyclerView recyclerView;//列表视图
    /**
     * Shared by all rows: it stays 0,0 until a head image is measured, so any row bound before the
     * first measurement asks the loader for size 0,0.
     */
    private Point imageSize = new Point(0, 0);//全局尺寸
    private ArrayList <TeacherInfo> teachers=new ArrayList<>();//教师集合

    public TeacherAdapter(Context context, RecyclerView recyclerView, ArrayList <TeacherInfo> teachers) {
        this.context = context;
        this.recyclerView=recyclerView;
        this.teachers=teachers;
        inflater= LayoutInflater.from(this.context);
        //配置对象
        imageOptions= ImageLoadUtil.getIntance()
                .initImgOptinos(R.mipmap.ic_image_before_loading,true,true,false,ImageScaleType.IN_SAMPLE_INT,200);
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup,position);
    }

    public TeacherViewHolder createHolder(ViewGroup viewGroup, int position){
        return new TeacherViewHolder(inflater.inflate(R.layout.item_teachers,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((TeacherViewHolder) viewHolder,position);
    }

    public void bindViewHolder(TeacherViewHolder holder, int position){
        TeacherInfo teacher=teachers.get(position);
        // A new listener per bind keeps the captured TeacherInfo in step with the row a recycled
        // holder now shows.
        holder.itemLayout.setOnClickListener(new TeacherClickListener(teacher));//点击跳转页面
        // Set on every bind so the bar only displays the score and does not take touches.
        holder.ratingBar.setCanClick(false);//不许点击
        holder.ratingBar.setStarMark(teacher.mScore);//设置星星
        holder.nameText.setText(teacher.mTeacherName);//名字
        // Concatenating with an empty string turns the score into text in its default string form.
        holder.scoreText.setText(""+teacher.mScore);//评分
        // Example: with 3 teachers, only the row at index 2 shows 共3人; other rows hide the count,
        // which also clears it from recycled holders.
        if (position==teachers.size()-1){//最后一个人
            holder.numText.setVisibility(View.VISIBLE);//显示数量
            holder.numText.setText("共"+teachers.size()+"人");//数量
        }else {
            holder.numText.setVisibility(View.GONE);//隐藏
        }
        // Passes the shared measured size, so every row asks the loader for the same dimensions.
        loadImage(holder,teacher.mSamllFaceimg,imageSize);//加载头像
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//布局
        public TextView nameText;//名字
        public StarBar ratingBar;//评分
        public TextView numText;//人数
        public TextView scoreText;//分数
        public CircleImageView headImage;//头像
        public TeacherViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText= (TextView) itemView.findViewById(R.id.name_text);
            ratingBar= (StarBar) itemView.findViewById(R.id.rating_bar);
            numText= (TextView) itemView.findViewById(R.id.num_text);
            scoreText= (TextView) itemView.findViewById(R.id.score_text);
            headImage= (CircleImageView) itemView.findViewById(R.id.head_img);
            // Each holder overwrites the same Point, so the latest measured head image sets the
            // size for later loads.
            headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    imageSize.set(width,height);
                }
            });
        }
    }

    public class TeacherClickListener implements View.OnClickListener{

        private TeacherInfo teacher;//教师信息

        public TeacherClickListener(TeacherInfo teacher) {
            this.teacher=teacher;
        }

        @Override
        public void onClick(View view) {
            if (!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    case R.id.item_view://跳转教师首页
                        // The teacher's mRid is passed as a string; for example, 42 becomes "42".
                        TeacherHomepagerActivity.start(context,teacher,String.valueOf(teacher.mRid));
                        break;
                }
            }
        }
    }

    /**
     *加载图片
     * @param holder     视图
     * @param pathUrl    网址
     * @param destSize   目标尺寸
     */
    private void loadImage(TeacherViewHolder holder, String pathUrl, final Point destSize){
        // The callback looks up the view by this tag, so the tag must be set before the load
        // starts. Once a recycled view is tagged with a new URL, a late bitmap for the old URL
        // finds no view carrying it.
        holder.headImage.setTag(pathUrl);//占位网址
        Bitmap bitmap= NativeImageLoader.getInstance().loadOnLineImage(pathUrl, destSize,imageOptions,new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String pathUrl) {
                // findViewWithTag searches the whole list, so the bitmap lands on whichever head
                // image currently carries this URL, or nowhere if none does.
                ImageView imageView= (ImageView) recyclerView.findViewWithTag(pathUrl);
                if (bitmap!=null&&imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // A non-null return is shown at once. Otherwise the placeholder is set, so a recycled view
        // does not keep the previous teacher's picture while the callback is pending.
        if (bitmap!=null){
            holder.headImage.setImageBitmap(bitmap);
        }else {
            holder.headImage.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_image_before_loading));
        }
    }

}
