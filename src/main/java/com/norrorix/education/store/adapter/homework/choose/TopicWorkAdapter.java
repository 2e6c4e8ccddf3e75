package com.norrorix.education.store.adapter.homework.choose;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.img.ImagesPreviewSingleActivity;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OnTwoIntListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题相关列表适配器
 */
public class TopicWorkAdapter extends RecyclerView.Adapter<TopicWorkAdapter.TopicWorkViewHolder> {

    /**
     * Same width rule as WorkItemAdapter: screen width minus 76dp.
     */
    private int contentWidth, selectedIndex = -1;

    private Context context;

    private DisplayImageOptions imageOptions;
    private LayoutParams itemLayoutParams;

    private List<AnimationDrawable> animations = new ArrayList<>();
    private ArrayList<WorkItemInfo> items = new ArrayList<>();

    private LayoutInflater inflater;
    private Point imageSize = new Point(0, 0);
    private OnTwoIntListener voicePlayer;

    private int workType;
    private FilterListener listener;

    @Override
    public TopicWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param context     上下文句柄
     * @param listener    处理结果回调
     * @param voicePlayer 音频回调
     * @param workType    作品类型（998 为话题）
     * @param items       数据源
     */
    public TopicWorkAdapter(Context context, FilterListener listener, OnTwoIntListener voicePlayer,
                            int workType, ArrayList<WorkItemInfo> items) {
        this.context = context;
        this.listener = listener;
        this.voicePlayer = voicePlayer;
        this.workType = workType;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.contentWidth = StoreUtils.getScreenWidth(this.context) - StoreUtils.dpToPx(this.context, 76f);

        this.imageOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public void onBindViewHolder(TopicWorkViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public TopicWorkViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_teacher_work_item, parent, false);
        return new TopicWorkViewHolder(itemView);
    }

    /**
     * Every row uses the blue style; only the label differs between topic and answer.
     */
    public void bindItem(final TopicWorkViewHolder holder, final int position) {
        final WorkItemInfo item = this.items.get(position);
        holder.userText.setBackgroundResource(R.drawable.bg_oval_3399ff);
        holder.voiceLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_3399ff);

        // 998 labels the row as a topic; every other workType labels it as an answer.
        if (workType == 998) {//话题
            holder.userText.setText(R.string.jm_topic_str);
        } else {//回答
            holder.userText.setText(R.string.jm_answer_str);
        }

        //Date Time
        if (item.mAddTime.isEmpty()) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(item.mAddTime);
        }

        // Reset all content views because holders are recycled; only the branch for this type
        // makes one visible again.
        holder.contentImage.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        holder.docLayout.setVisibility(View.GONE);

        //Content
        if (item.mInfoType == WorkItemInfo.mType_Text) {//文字
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setTextIsSelectable(true);
            holder.contentText.setText(item.mTextContent);
        } else if (item.mInfoType == WorkItemInfo.mType_Picture) {//图片
            holder.contentImage.setVisibility(View.VISIBLE);
            // Guards the division below against a zero width. For example, 852 * 300 / 400 =
            // 639px.
            if (!(item.mImageHeigh == 0 || item.mImageWidth == 0)) {
                int imageheight = contentWidth * item.mImageHeigh / item.mImageWidth;
                //加载内容图片时，为当前项目设置对应的宽高，防止图片加载过程中item项目高度自适应问题
                itemLayoutParams = new LayoutParams(contentWidth, imageheight);
                itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.contentImage.setLayoutParams(itemLayoutParams);
                imageSize.set(contentWidth, imageheight);
                if (item.mIsOnLine) {
                    StoreUtils.loadImageAsync(item.mResousePath, holder.contentImage, imageSize, this.imageOptions);
                } else {
                    StoreUtils.loadImage(item.mResousePath, holder.contentImage, imageSize, this.imageOptions);
                }
            } else {
                // A recycled holder would otherwise keep the picture of the row it showed before.
                holder.contentImage.setImageDrawable(null);
            }
        } else if (item.mInfoType == WorkItemInfo.mType_Voice) {//音频
            holder.voiceLayout.setVisibility(View.VISIBLE);
            // A duration of zero or less is shown as 1''.
            holder.voiceTimeText.setText(item.mVoiceSecond <= 0 ? "1''" : (item.mVoiceSecond + "''"));
            //音频播放
            holder.voiceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // singerLayout's background must be an AnimationDrawable, or this cast throws
                    // when the bubble is tapped.
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.singerLayout.getBackground();
                    voicePlayer.onVoicePlay(workType, position, item, animationDrawable);
                }
            });
        } else {//文档
            holder.docLayout.setVisibility(View.VISIBLE);
            holder.docNameText.setText(item.mDocumentName);
        }
        //删除与对象跳转
        holder.deleteImage.setOnClickListener(new TopicWorkClickListener(position));
        holder.itemLayout.setOnClickListener(new TopicWorkClickListener(position));
    }

    /**
     * Item 点击监听回调
     */
    public class TopicWorkClickListener implements OnClickListener {
        private int position;

        /**
         * 构造方法
         *
         * @param position 角标
         */
        public TopicWorkClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    // Only images react to a row tap here, and the preview always gets false.
                    // Documents are not opened.
                    if (items.get(position).mInfoType == WorkItemInfo.mType_Picture) {//图片，浏览
                        ImagesPreviewSingleActivity.launch(context, items.get(position), false);
                    }
                    break;
                case R.id.delete_img://删除
                    // Removal is left to the callback, which gets the work type and the bound
                    // position.
                    listener.twoIntFilter(workType, position);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * @Describe 数据容器
     */
    public class TopicWorkViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;//条目实例
        public ImageView contentImage, deleteImage;//内容图片 删除图标

        private TextView contentText, docNameText, userText, voiceTimeText, timeText;//内容文字 文档名称 用户名 语音时间 Date Time
        private LinearLayout voiceLayout, docLayout, singerLayout;//语音布局 文档布局(分别对应于信息三种类型) 音频播放中

        /**
         * 构造方法，参数为item 实例
         *
         * @param itemView 对象实例
         */
        public TopicWorkViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
            this.contentImage = (ImageView) itemView.findViewById(R.id.content_img);
            this.deleteImage = (ImageView) itemView.findViewById(R.id.delete_img);
            this.contentText = (TextView) itemView.findViewById(R.id.content_text);
            this.docNameText = (TextView) itemView.findViewById(R.id.docname_text);
            this.userText = (TextView) itemView.findViewById(R.id.user_text);
            this.voiceLayout = (LinearLayout) itemView.findViewById(R.id.content_voice);
            this.docLayout = (LinearLayout) itemView.findViewById(R.id.content_doc);
            this.singerLayout = (LinearLayout) itemView.findViewById(R.id.iea_ll_singer);
            this.voiceTimeText = (TextView) itemView.findViewById(R.id.iea_tv_voicetime1);
            this.timeText = (TextView) itemView.findViewById(R.id.time_text);
            //显示删除图标
            this.deleteImage.setVisibility(View.VISIBLE);
        }
    }
}
