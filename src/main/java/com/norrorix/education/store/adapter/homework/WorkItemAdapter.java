/*
 * Shows a RecyclerView of work items, each inflated from item_teacher_work_item and rendered as
 * text, picture, voice clip or document according to its mInfoType. onCreateViewHolder and
 * onBindViewHolder only forward to createHolder and bindItem. bindItem picks the one visible
 * content view, sizes pictures to a fixed screen-based width and sets the click handlers. Row and
 * delete taps go to WorkItemClickListener, which opens a picture preview or the document download
 * screen, or hands a delete to the FilterListener with the adapter's workType and the row
 * position. Voice taps go to the OnTwoIntListener together with the row's playback animation
 * drawable.
 */
package com.norrorix.education.store.adapter.homework;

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
import com.norrorix.education.store.a.homework.edit.DownLoadDocumentActivity;
import com.norrorix.education.store.a.img.ImagesPreviewSingleActivity;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.filter.OnTwoIntListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 作品/内容条目（老师端、学生端、在线作品通用）
 */
public class WorkItemAdapter extends RecyclerView.Adapter<WorkItemAdapter.WorkItemViewHolder> {

    /**
     * Width in pixels that pictures are laid out at: screen width minus 76 dp, computed once in
     * the constructor.
     */
    private int contentWidth;
    private Context context;

    /**
     * Rebuilt on every picture bind; it only carries the size of the row being bound at that
     * moment.
     */
    private LayoutParams itemLayoutParams;
    private DisplayImageOptions imageOptions;

    /**
     * Replaced in the constructor by the caller's own list, so changes the caller makes to that
     * list show here once the adapter is notified.
     */
    private ArrayList<WorkItemInfo> items = new ArrayList<WorkItemInfo>();
    /**
     * One Point shared by all binds, overwritten with the current picture's target size just
     * before each load call.
     */
    private Point imageSize = new Point(0, 0);
    private LayoutInflater inflater;
    /**
     * Receives voice taps with the work type, the row position, the item and the row's animation
     * drawable.
     */
    private OnTwoIntListener voicePlayer;

    /**
     * Passed back unchanged to both listeners, and compared with 4 when a picture preview is
     * opened.
     */
    private int workType;
    private FilterListener listener;

    @Override
    public WorkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Stores the callbacks and the list, then fixes contentWidth. For example, on a 1080 px wide
     * screen where 76 dp is 228 px, pictures are laid out 852 px wide. A later change of screen
     * width is not picked up because the value is never recomputed.
     */
    public WorkItemAdapter(Context context, FilterListener listener, OnTwoIntListener voicePlayer, int workType,
                           ArrayList<WorkItemInfo> items) {
        this.context = context;
        this.listener = listener;
        this.voicePlayer = voicePlayer;
        this.workType = workType;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.contentWidth = StoreUtils.getScreenWidth(this.context) - StoreUtils.dpToPx(this.context, 76f);

        // Display options shared by every image load this adapter starts.
        this.imageOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public void onBindViewHolder(WorkItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public WorkItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_teacher_work_item, parent, false);
        return new WorkItemViewHolder(itemView);
    }

    /**
     * Every property that differs between rows is set on each call, in both branches of each
     * check, because RecyclerView hands back holders that still show another row's values.
     */
    public void bindItem(final WorkItemViewHolder holder, final int position) {
        final WorkItemInfo item = this.items.get(position);
        //老师与学生标识不同颜色
        if (item.mIsTeacher) {
            // Teacher rows get the 3399ff backgrounds and the yellow error icon; student rows get
            // the ff6700 backgrounds and the blue icon.
            holder.userText.setBackgroundResource(R.drawable.bg_oval_3399ff);
            holder.deleteImage.setImageResource(R.mipmap.ic_work_error_yellow);
            holder.voiceLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_3399ff);
            holder.userText.setText(R.string.jm_teacher_str);
        } else {
            holder.deleteImage.setImageResource(R.mipmap.ic_work_error_blue);
            holder.userText.setBackgroundResource(R.drawable.bg_oval_ff6700);
            holder.voiceLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_btn);
            holder.userText.setText(R.string.jm_student_str);
        }

        //Date Time
        if (item.mAddTime.isEmpty()) {
            // An empty mAddTime hides the time text instead of leaving a blank line. mAddTime must
            // not be null, since isEmpty is called on it directly.
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(item.mAddTime);
        }

        //发送失败
        if (item.mIsOnLine) {
            // The delete icon appears only for items that are not online, and tapping it reports a
            // delete for this row.
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            holder.deleteImage.setVisibility(View.VISIBLE);
        }

        // All four content views are hidden first, so a recycled holder shows only the one view
        // chosen below for this item's type.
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
            // Guards the division below against a zero width. With either dimension 0 the image
            // view is shown empty: no size is set and nothing is loaded here.
            if (!(item.mImageHeigh == 0 || item.mImageWidth == 0)) {
                // Keeps the picture's aspect ratio at the fixed width, using integer division. For
                // example, an 800 x 600 image at contentWidth 852 gives 852 * 600 / 800 = 639 px
                // high.
                int imageheight = contentWidth * item.mImageHeigh / item.mImageWidth;
                //加载内容图片时，为当前项目设置对应的宽高，防止图片加载过程中item项目高度自适应问题
                itemLayoutParams = new LayoutParams(contentWidth, imageheight);
                itemLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.contentImage.setLayoutParams(itemLayoutParams);
                imageSize.set(contentWidth, imageheight);
                // Online items load through loadImageAsync and local ones through loadImage, both
                // with the same target size and options.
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
            // Lengths of zero or below are shown as 1''; a 12 second clip shows as 12''.
            holder.voiceTimeText.setText(item.mVoiceSecond <= 0 ? "1''" : (item.mVoiceSecond + "''"));
            //音频播放
            holder.voiceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The singer layout's background must be an AnimationDrawable, or this cast
                    // throws. The drawable is handed to the player along with the row.
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.singerLayout
                            .getBackground();
                    // position is the index captured when this row was bound.
                    voicePlayer.onVoicePlay(workType, position, item, animationDrawable);
                }
            });
        } else {//文档
            // Every type other than text, picture and voice falls through to this document view.
            holder.docLayout.setVisibility(View.VISIBLE);
            holder.docNameText.setText(item.mDocumentName);
        }
        //删除与对象跳转
        holder.itemLayout.setOnClickListener(new WorkItemClickListener(position));
        holder.deleteImage.setOnClickListener(new WorkItemClickListener(position));
    }

    /**
     * Handles taps on the row and on the delete icon, telling them apart by view id.
     */
    public class WorkItemClickListener implements OnClickListener {
        private int position;

        public WorkItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap that StoreUtils.isFastDoubleClick reports as too quick is dropped.
            if (StoreUtils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    // Row taps open a preview only for pictures; the last argument is true for
                    // every workType except 4.
                    if (items.get(position).mInfoType == WorkItemInfo.mType_Picture) {//图片，浏览
                        ImagesPreviewSingleActivity.launch(context, items.get(position), workType != 4);
                    }

                    if (items.get(position).mInfoType == WorkItemInfo.mType_Document) {//文档
                        // Documents open the download screen only when the item is online; tapping
                        // an offline document row does nothing.
                        if(items.get(position).mIsOnLine) {
                            DownLoadDocumentActivity.start(context, items.get(position));
                        }
                    }
                    break;
                case R.id.delete_img://删除
                    // The listener carries out the deletion; it receives the work type and this
                    // position.
                    listener.twoIntFilter(workType, position);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Looks up the child views of item_teacher_work_item once per holder, so binds reuse them.
     */
    public class WorkItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView contentImage, deleteImage;
        private TextView contentText, docNameText, voiceTimeText, userText, timeText;
        private LinearLayout voiceLayout, singerLayout, docLayout;

        public WorkItemViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
            this.contentImage = (ImageView) itemView.findViewById(R.id.content_img);
            this.contentText = (TextView) itemView.findViewById(R.id.content_text);
            this.docNameText = (TextView) itemView.findViewById(R.id.docname_text);
            this.userText = (TextView) itemView.findViewById(R.id.user_text);
            this.voiceLayout = (LinearLayout) itemView.findViewById(R.id.content_voice);
            this.docLayout = (LinearLayout) itemView.findViewById(R.id.content_doc);
            this.singerLayout = (LinearLayout) itemView.findViewById(R.id.iea_ll_singer);
            this.voiceTimeText = (TextView) itemView.findViewById(R.id.iea_tv_voicetime1);
            this.timeText = (TextView) itemView.findViewById(R.id.time_text);
            this.deleteImage = (ImageView) itemView.findViewById(R.id.delete_img);
        }
    }
}
