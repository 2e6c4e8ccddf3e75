/*
 * Binds an editable list of introduction blocks, each either text or an image, and lets the user
 * edit, reorder, delete or pick images for them. All text rows share one IntroduceTextWatcher,
 * which is attached to every EditText, and a focus listener tells that watcher which position and
 * type bar are being edited. Row buttons get an OnClick that captures the position at bind time.
 * Moves and deletes change the list in place and then rebind every row through refreshList, which
 * also renews those captured positions. Picking an image is handed to the CodeListener along with
 * the row position.
 */
package com.norrorix.education.store.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.IntroduceInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.listener.IntroduceTextWatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 介绍内容（文字/图片）编辑列表适配器
 */
public class IntroduceAdapter extends RecyclerView.Adapter<IntroduceAdapter.IntroduceViewHolder> {

    /**
     * Shared by every image bind: it is overwritten with the computed display size just before
     * each load call.
     */
    private Point imageSize = new Point(0, 0);
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list object, so reorders and deletions here
     * change the caller's list; the same object is handed to the text watcher.
     */
    private ArrayList<IntroduceInfo> introduceList = new ArrayList<IntroduceInfo>();
    private DisplayImageOptions imageOptions;
    private IntroduceTextWatcher textWatcher;
    private RelativeLayout.LayoutParams layoutParams;
    private CodeListener listener;
    private Context context;
    private int itemHeight;

    public IntroduceAdapter(Context context, CodeListener listener, ArrayList<IntroduceInfo> list){
        this.context = context;
        this.listener = listener;
        this.introduceList = list;
        inflater = LayoutInflater.from(this.context);
        // Fixed display height for image rows, 170dp converted to pixels; each image's width is
        // scaled from it.
        itemHeight = StoreUtils.dpToPx(this.context,170.0F);
        imageOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false,true, ImageScaleType.IN_SAMPLE_INT, 0);
        textWatcher = new IntroduceTextWatcher(introduceList);
    }

    @Override
    public IntroduceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new IntroduceViewHolder(inflater.inflate(R.layout.item_introduce, parent, false));
    }

    @Override
    public void onBindViewHolder(IntroduceViewHolder holder, final int position)
    {
        IntroduceInfo item = introduceList.get(position);
        // Text rows show the EditText and hide the image, and they hide the type bar once the item
        // already has content.
        if(!item.mIsImage)
        {
            holder.typeImage.setImageResource(R.mipmap.ic_introduce_text);
            holder.typeText.setText(R.string.jm_edit_text_str);
            holder.contentEdit.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);
            holder.contentEdit.setOnFocusChangeListener(new EditFocusListener(position,holder.typeLayout));
            if(item.mContent.length()>0)
            {
                holder.typeLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.typeLayout.setVisibility(View.VISIBLE);
            }
            // mInfo is shown when it is non-empty, otherwise mContent; this setText also reaches
            // the shared text watcher attached in the holder.
            holder.contentEdit.setText(item.mInfo.isEmpty()?item.mContent:item.mInfo);
        }
        else
        {
            holder.typeImage.setImageResource(R.mipmap.ic_introduce_img);
            holder.typeText.setText(R.string.jm_edit_img_str);
            holder.contentEdit.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.VISIBLE);
            holder.typeLayout.setVisibility(View.VISIBLE);
            // Sizing needs both dimensions and a path; a zero height would also divide by zero in
            // the width formula below.
            if(item.mImgWidth!=0&&item.mImgHeight!=0&&!item.mImagePath.isEmpty())
            {
                // 按图片宽高比计算固定高度下的显示宽度
                int width = itemHeight*item.mImgWidth/item.mImgHeight;
                // Example: with itemHeight 510px and an 800x600 image, width = 510*800/600 = 680,
                // so the image view is 680x510 and centred. Multiplying before dividing keeps
                // integer precision.
                layoutParams = new RelativeLayout.LayoutParams(width, itemHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.contentImage.setLayoutParams(layoutParams);
                imageSize.set(width, itemHeight);
                // An empty mInfo selects StoreUtils.loadImageAsync, otherwise
                // StoreUtils.loadImage; both get the same target size and options.
                if(item.mInfo.isEmpty())
                {
                    StoreUtils.loadImageAsync(item.mImagePath, holder.contentImage, imageSize, imageOptions);
                }
                else
                {
                    StoreUtils.loadImage(item.mImagePath, holder.contentImage, imageSize, imageOptions);
                }
            }
            else
            {
                // Nothing to show: clear what a recycled row may still display.
                RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.contentImage.setLayoutParams(emptyParams);
                holder.contentImage.setImageDrawable(null);
            }

        }
        // Each bind creates fresh listeners so they carry this row's current position.
        holder.upView.setOnClickListener(new OnClick(position));
        holder.deleteView.setOnClickListener(new OnClick(position));
        holder.downView.setOnClickListener(new OnClick(position));
        holder.itemLayout.setOnClickListener(new OnClick(position));
    }
    public class IntroduceViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout itemLayout;
        public ImageView typeImage;
        public ImageView contentImage;
        public TextView typeText;
        public EditText contentEdit;
        public LinearLayout typeLayout;
        public LinearLayout upView;
        public LinearLayout downView;
        public LinearLayout deleteView;

        public IntroduceViewHolder(View view)
        {
            super(view);
            typeImage = (ImageView) view.findViewById(R.id.type_img);
            contentImage = (ImageView)view.findViewById(R.id.content_img);
            typeText = (TextView) view.findViewById(R.id.type_text);
            contentEdit = (EditText) view.findViewById(R.id.content_edit);
            typeLayout = (LinearLayout) view.findViewById(R.id.type_view);
            upView = (LinearLayout) view.findViewById(R.id.up_view);
            downView = (LinearLayout) view.findViewById(R.id.down_view);
            deleteView = (LinearLayout) view.findViewById(R.id.delete_view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_view);
            // The single adapter-wide watcher is attached once per holder, so every text row
            // reports to the same object.
            contentEdit.addTextChangedListener(textWatcher);
        }
    }

    public class OnClick implements View.OnClickListener
    {
        private int position;
        public OnClick(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View view)
        {
            // Clicks that StoreUtils.isFastDoubleClick() reports as too quick are dropped.
            if(StoreUtils.isFastDoubleClick())
            {
                return;
            }
            switch (view.getId())
            {
                case R.id.item_view:
                    // Only image rows react to a tap on the row body; for text rows the tap does
                    // nothing.
                    if(introduceList.get(position).mIsImage)
                    {
                        listener.pickImage(position);
                    }
                    break;
                case R.id.delete_view:
                    deleteItem(position);
                    break;
                case R.id.up_view:
                    moveUp(position);
                    break;
                case R.id.down_view:
                    moveDown(position);
                    break;
            }
        }
    }

    public class EditFocusListener implements View.OnFocusChangeListener
    {
        private int position;
        private LinearLayout contentView;
        public EditFocusListener(int position,LinearLayout contentView)
        {
            this.position = position;
            this.contentView = contentView;
        }
        @Override
        public void onFocusChange(View view, boolean b)
        {
            if(b)
            {
                // Only gaining focus is reported; losing focus leaves the watcher pointed at the
                // last focused row.
                textWatcher.setFocusedItem(position,contentView);
            }
        }
    }

    private void moveUp(int position)
    {
        // The first row cannot move up; swapping with index -1 would throw.
        if(position==0)
        {
            return;
        }
        IntroduceInfo upInfo = introduceList.get(position-1);
        introduceList.set(position-1,introduceList.get(position));
        introduceList.set(position,upInfo);
        refreshList();
    }

    private void moveDown(int position)
    {
        // The last row cannot move down.
        if(position==introduceList.size()-1)
        {
            return;
        }
        IntroduceInfo downInfo = introduceList.get(position+1);
        introduceList.set(position+1,introduceList.get(position));
        introduceList.set(position,downInfo);
        refreshList();
    }

    private void deleteItem(int position)
    {
        // Out-of-range positions are ignored instead of throwing.
        if(position<0||position>=introduceList.size())
        {
            return;
        }
        introduceList.remove(position);
        refreshList();
    }

    private void refreshList()
    {
        // The watcher's flag is cleared before notifyDataSetChanged, so it is already false when
        // rebinding calls setText on the rows.
        textWatcher.setChanged(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return introduceList.size();
    }
}
