/*
 * Lets the user tick teachers in a list, where each TeacherInfo's mIsExist field is the checked
 * state. Binding shows the name, loads the head image and picks a blue or grey check icon from
 * mIsExist. A tap on a row flips that field in place and refreshes the list, so the caller's own
 * list holds the choices without any callback. Head images load through NativeImageLoader: the
 * image view is tagged with its URL and a bitmap returned at once is shown. Otherwise a
 * placeholder stays until the callback finds the view by its tag. Every head image reports its
 * measured size into one shared Point used as the load target.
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
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.imageview.CircleImageView;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

/**
 * @description 教师选择列表
 */
public class TeacherChooseAdapter extends RecyclerView.Adapter{

    private Context context;//上下文
    /**
     * Made once with the pre-loading placeholder and shared by every image load.
     */
    private DisplayImageOptions imageOptions;//图片配置
    private LayoutInflater inflater;//视图对象
    /**
     * Used to find a head image by its URL tag when a bitmap arrives.
     */
    private RecyclerView recyclerView;//列表视图
    /**
     * One Point shared by every row; it stays 0,0 until a head image is measured.
     */
    private Point imageSize = new Point(0, 0);//全局尺寸
    private ArrayList <TeacherInfo> teachers=new ArrayList<>();//教师集合

    public TeacherChooseAdapter(Context context, RecyclerView recyclerView, ArrayList <TeacherInfo> teachers) {
        this.context = context;
        this.recyclerView=recyclerView;
        // Kept by reference: toggles write into these same TeacherInfo objects, which is how the
        // caller reads the selection.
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

    public TeacherChooseViewHolder createHolder(ViewGroup viewGroup, int position){
        // The second argument is the view type RecyclerView supplies, unused here because all rows
        // share one layout; attachToRoot false lets RecyclerView add the row itself.
        TeacherChooseViewHolder viewHolder=new TeacherChooseViewHolder(inflater.inflate(R.layout.item_choose_teacher_for_manager,viewGroup,false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((TeacherChooseViewHolder) viewHolder,position);
    }

    public void bindViewHolder(TeacherChooseViewHolder holder, int position){
        TeacherInfo teacher=teachers.get(position);
        loadImage(holder,teacher.mSamllFaceimg,imageSize);//加载头像
        holder.nameText.setText(teacher.mTeacherName);//设置名字
        // Only the value 1 shows the blue check; 0 or any other value shows the grey one.
        if (teacher.mIsExist==1){
            holder.checkImage.setImageResource(R.mipmap.mipmap_choose_has_blue);
        }else {
            holder.checkImage.setImageResource(R.mipmap.mipmap_choose_no_gray);
        }
        // The listener keeps the position rather than the TeacherInfo, so it toggles whichever
        // teacher is at that index when tapped.
        holder.itemLayout.setOnClickListener(new TeacherChooseClickListener(position));
    }

    public class TeacherChooseViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;//布局
        public ImageView checkImage;//选中
        public CircleImageView headImage;//头像
        public TextView nameText;//名字
        public TeacherChooseViewHolder(View itemView) {
            super(itemView);
            itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);
            checkImage= (ImageView) itemView.findViewById(R.id.choose_img);
            headImage= (CircleImageView)itemView.findViewById(R.id.user_img);
            nameText= (TextView) itemView.findViewById(R.id.name_text);
            headImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Each holder writes the same Point, so the last measured image decides the
                    // target size for later loads.
                    imageSize.set(width,height);
                }
            });
        }
    }

    /**
     * 是否存在
     * @param position  位置
     */
    private void toggleExist(int position){
        // 0 becomes 1 and every other value becomes 0, so a value of 2 is cleared on the first
        // tap. Example: tapping a checked teacher (1) sets 0, and the row turns grey after the
        // refresh.
        teachers.get(position).mIsExist=(teachers.get(position).mIsExist==0?1:0);//加载显示隐藏
        // Refreshing every row rebinds each one, which calls loadImage again for each head image.
        notifyDataSetChanged();//更新数据
    }

    /**
     *加载图片
     * @param holder     视图
     * @param pathUrl    网址
     * @param destSize   目标尺寸
     */
    private void loadImage(TeacherChooseViewHolder holder, String pathUrl, final Point destSize){
        // Set before loading because the callback locates the view by this tag; once a holder is
        // rebound to another URL, a late bitmap for the old one finds no view.
        holder.headImage.setTag(pathUrl);//占位网址
        Bitmap bitmap= NativeImageLoader.getInstance().loadOnLineImage(pathUrl, destSize,imageOptions,new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String pathUrl) {
                // Searches the whole list, so the bitmap goes to whichever head image currently
                // carries this URL, or is dropped if none does.
                ImageView imageView= (ImageView) recyclerView.findViewWithTag(pathUrl);
                if (bitmap!=null&&imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // Setting the placeholder on a null return keeps a recycled row from showing the previous
        // teacher's picture.
        if (bitmap!=null){
            holder.headImage.setImageBitmap(bitmap);
        }else {
            holder.headImage.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_image_before_loading));
        }
    }

    public class TeacherChooseClickListener implements View.OnClickListener{

        private int position;//位置

        public TeacherChooseClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while StoreUtils.isFastDoubleClick() returns true, so a quick
            // double tap flips the state once instead of flipping it back.
            if (!StoreUtils.isFastDoubleClick()){
                switch (view.getId()){
                    // Only the row layout carries this listener, so this case is the one that
                    // fires for a tap.
                    case R.id.item_view:
                        toggleExist(position);
                        break;
                }
            }
        }
    }

}
