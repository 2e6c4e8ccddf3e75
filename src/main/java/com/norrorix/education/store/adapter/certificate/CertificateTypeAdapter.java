/*
 * Shows each certificate type as a row with its name and images, and switches each row between a
 * browse state and an edit state where images can be picked and deleted. bindView reads the type's
 * mIsNormal flag and image list to decide which views show and which inner adapter fills the row's
 * nested RecyclerView: a horizontal NormalImageAdapter when browsing, a two-column
 * ImageChooseAdapter when editing. The adapter is itself the ImageChooseListener handed to
 * ImageChooseAdapter, so ticking images there updates that type's mChooseImages list held here.
 * The edit, cancel and delete buttons go through ActionClickListener to enterEditMode,
 * exitEditMode and deleteSelected, which change the shared type list and then redraw every row.
 */
package com.norrorix.education.store.adapter.certificate;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.CertificateTypeInfo;
import com.norrorix.education.store.bean.ImageInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ImageChooseListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

/**
 * 相册列表界面
 */
public class CertificateTypeAdapter extends RecyclerView.Adapter<CertificateTypeAdapter.CertificateTypeViewHolder> implements ImageChooseListener{

    /**
     * The constructor replaces this empty list with the caller's list, so the edit, cancel, delete
     * and choose actions change the caller's CertificateTypeInfo entries in place.
     */
    private ArrayList<CertificateTypeInfo> types = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    private int itemWidth;
    private int itemHeight;

    private LinearLayout.LayoutParams itemParams;

    public CertificateTypeAdapter(Context context, ArrayList<CertificateTypeInfo> types){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.types = types;

        // The placeholder is a quarter of the screen width with a 3:2 ratio; on a 1080 px wide
        // screen that is 270 by 180 px.
        itemWidth = StoreUtils.getScreenWidth(context)/4;
        itemHeight = itemWidth*2/3;

        // One LayoutParams object is shared by the placeholder image of every row and applied
        // again on each bind.
        itemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        itemParams.leftMargin = StoreUtils.dpToPx(context,10.0F);
    }

    @Override
    public void onBindViewHolder(CertificateTypeViewHolder holder, int position) {
        bindView(holder,position);
    }

    @Override
    public CertificateTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Row visibility depends on two things: mIsNormal picks browse or edit controls, and whether
     * mImages is empty picks the placeholder or the image list.
     */
    public void bindView(CertificateTypeViewHolder holder, int position) {
        CertificateTypeInfo info = types.get(position);
        holder.typeText.setText(info.mName);
        holder.normalImage.setLayoutParams(itemParams);
        // mIsNormal true is the browse state, with the edit button shown and the control view
        // hidden; false is the edit state, the other way round.
        if (info.mIsNormal){
            holder.controlView.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);
        }else{
            holder.controlView.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.GONE);
        }
        // With no images the row shows the placeholder and the edit button is hidden even in
        // browse state, because the else branch below overrides the earlier visibility.
        if (info.mImages.size() > 0){
            holder.normalView.setVisibility(View.GONE);
            holder.showView.setVisibility(View.VISIBLE);
            if (info.mIsNormal){
                holder.editText.setVisibility(View.VISIBLE);
                // A new inner adapter and layout manager are built on every bind, so a recycled
                // holder's nested list always shows this position's current state and images.
                holder.innerAdapter = new WrapperAdapter(new NormalImageAdapter(context,info.mImages));
                holder.layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) holder.layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.imageList.setAdapter(holder.innerAdapter);
                holder.imageList.setLayoutManager(holder.layoutManager);
            }else{
                holder.editText.setVisibility(View.GONE);
                // The row position is passed as the type index, so taps in the grid come back to
                // addChooseImage and removeChooseImage for this same type.
                holder.innerAdapter = new WrapperAdapter(new ImageChooseAdapter(context,this,info.mImages,position));
                holder.layoutManager = new GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false);
                holder.imageList.setAdapter(holder.innerAdapter);
                holder.imageList.setLayoutManager(holder.layoutManager);
            }
        }else{
            holder.editText.setVisibility(View.GONE);
            holder.normalView.setVisibility(View.VISIBLE);
            holder.showView.setVisibility(View.GONE);
        }
        // New listeners are made on each bind so the position they carry matches the row this
        // recycled holder now shows.
        holder.editText.setOnClickListener(new ActionClickListener(position));
        holder.cancelText.setOnClickListener(new ActionClickListener(position));
        holder.deleteText.setOnClickListener(new ActionClickListener(position));
    }

    public CertificateTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the root's layout attributes are not resolved
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.item_teacher_certificate,null);
        CertificateTypeAdapter.CertificateTypeViewHolder holder = new CertificateTypeAdapter.CertificateTypeViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Holds one row's views plus the nested list's current adapter and layout manager, which
     * bindView replaces on every bind.
     */
    public class CertificateTypeViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout itemView;

        public LinearLayout normalView;
        private ImageView normalImage;

        public LinearLayout showView;
        public TextView typeText;
        public TextView deleteText;
        public TextView editText;
        public LinearLayout controlView;
        public TextView cancelText;
        public RecyclerView imageList;
        public WrapperAdapter innerAdapter;
        public RecyclerView.LayoutManager layoutManager;

        public CertificateTypeViewHolder(View view){
            super(view);
            itemView = (LinearLayout) view.findViewById(R.id.item_view);
            normalView = (LinearLayout) view.findViewById(R.id.normal_view);
            normalImage = (ImageView) view.findViewById(R.id.normal_img);
            showView = (LinearLayout) view.findViewById(R.id.show_view);
            typeText = (TextView) view.findViewById(R.id.type_text);
            deleteText = (TextView) view.findViewById(R.id.delete_text);
            editText = (TextView) view.findViewById(R.id.edit_text);
            controlView = (LinearLayout) view.findViewById(R.id.control_view);
            cancelText = (TextView) view.findViewById(R.id.cancel_text);
            imageList = (RecyclerView) view.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public void addChooseImage(int typeIndex, ImageInfo image) {
        // Appends to the chosen list of the type at typeIndex without checking whether the image
        // is already there.
        types.get(typeIndex).mChooseImages.add(image);
    }

    /**
     * Matches by mImagePath when the entry is an online image and by mMd5Path otherwise, choosing
     * the key from each stored entry's own mFromType.
     */
    @Override
    public void removeChooseImage(int typeIndex, ImageInfo image) {
        for (int i=0;i<types.get(typeIndex).mChooseImages.size();i++){
            if (types.get(typeIndex).mChooseImages.get(i).mFromType == ImageInfo.mFromType_OnLine){
                if (types.get(typeIndex).mChooseImages.get(i).mImagePath.equals(image.mImagePath)){
                    types.get(typeIndex).mChooseImages.remove(i);
                }
            }else{
                if (types.get(typeIndex).mChooseImages.get(i).mMd5Path.equals(image.mMd5Path)){
                    types.get(typeIndex).mChooseImages.remove(i);
                }
            }
        }
    }

    /**
     * Puts one type into edit state and resets all the others, so only one row is editable at a
     * time.
     */
    private void enterEditMode(int position){
        types.get(position).mIsNormal = false;
        for (int i=0;i<types.size();i++){
            if (i != position){
                // This tests the entry at position, which was just set to false, so the test
                // always passes and every other type is reset; passing false defers the redraw to
                // the single notify below.
                if (!types.get(position).mIsNormal){
                    exitEditMode(i,false);
                }
            }
        }
        notifyDataSetChanged();
    }

    private void deleteSelected(int position){
        // Runs from the last image to the first so that removing index i does not shift the
        // indexes still to be visited.
        for (int i=types.get(position).mImages.size()-1;i>-1;i--){
            for (int j=0;j<types.get(position).mChooseImages.size();j++){
                // The key is chosen by the stored image's mFromType: mImagePath for online images,
                // mMd5Path for the rest.
                if (types.get(position).mImages.get(i).mFromType == ImageInfo.mFromType_OnLine){
                    if (types.get(position).mChooseImages.get(j).mImagePath.equals(types.get(position).mImages.get(i).mImagePath)){
                        types.get(position).mImages.remove(i);
                        // image i is gone, stop comparing it
                        break;
                    }
                }else{
                    if (types.get(position).mChooseImages.get(j).mMd5Path.equals(types.get(position).mImages.get(i).mMd5Path)){
                        types.get(position).mImages.remove(i);
                        break;
                    }
                }
            }
        }
        // The selection is emptied after deleting so it no longer refers to images that were
        // removed.
        types.get(position).mChooseImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the type to browse state, sets every image's mIsChoose to 0 and empties the
     * selection. Passing false for isNeedNotify lets enterEditMode reset many types with one
     * redraw.
     */
    private void exitEditMode(int position, boolean isNeedNotify){
        types.get(position).mIsNormal = true;
        for (int i=0;i<types.get(position).mImages.size();i++){
            types.get(position).mImages.get(i).mIsChoose = 0;
        }
        types.get(position).mChooseImages.clear();
        if (isNeedNotify){
            notifyDataSetChanged();
        }
    }

    /**
     * Each instance carries the row position captured at bind time and acts on it according to
     * which button's id was clicked.
     */
    public class ActionClickListener implements View.OnClickListener {

        private int position;

        public ActionClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that StoreUtils.isFastDoubleClick reports as too quick are ignored.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.edit_text:
                        enterEditMode(position);
                        break;
                    case R.id.cancel_text:
                        exitEditMode(position,true);
                        break;
                    case R.id.delete_text:
                        deleteSelected(position);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
