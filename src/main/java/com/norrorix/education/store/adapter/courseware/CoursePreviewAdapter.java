/*
 * Lists course wares with a cover image and a decoded name and description. The user can open a
 * preview of a ware or delete it. A delete tap files the ware in pendingDeletes under a new
 * integer key. It then submits a DeleteCourseWareTask carrying that key, with this adapter as its
 * CodeListener. performAction, given the key, finds that ware in the list again, removes it and
 * refreshes the view. Keys come from a counter that rises on every delete tap, so several pending
 * deletes do not share a key.
 */
package com.norrorix.education.store.adapter.courseware;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.user.PlayDemoUrlActivity;
import com.norrorix.education.store.bean.TimeTableInfo;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.thread.courseware.DeleteCourseWareTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.UrlCodec;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

public class CoursePreviewAdapter extends RecyclerView.Adapter implements CodeListener {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CoursePreviewViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    private LayoutInflater inflater;
    private ArrayList<WareInfo> wares = new ArrayList<WareInfo>();
    private Context context;
    /**
     * Passed unchanged to every delete task this adapter submits.
     */
    private TimeTableInfo timeTableInfo = new TimeTableInfo();
    /**
     * Maps each submitted delete's key to the ware it was submitted for, until performAction takes
     * the entry out.
     */
    private SparseArray<WareInfo> pendingDeletes = new SparseArray<WareInfo>();
    /**
     * Starts at 0 and rises by one per delete tap, so the first three taps use keys 0, 1 and 2.
     */
    private int nextDeleteKey;

    public CoursePreviewAdapter(Context context,ArrayList<WareInfo> wares,TimeTableInfo timeTableInfo) {
        this.context = context;
        this.wares = wares;
        this.timeTableInfo = timeTableInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return wares.size();
    }

    public CoursePreviewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new CoursePreviewViewHolder(inflater.inflate(R.layout.item_course_ware_look,parent,false));
    }

    public void bindViewHolder(CoursePreviewViewHolder viewHolder,int position){
        WareInfo ware = wares.get(position);
        // The placeholder shows until the cover loads, and dontAnimate stops Glide fading the
        // image in on a reused row.
        Glide.with(context).load(ware.coverimgpath).placeholder(R.mipmap.ic_image_before_loading).dontAnimate().into(viewHolder.coverImage);
        // Name and description are stored encoded and pass through UrlCodec.decode before display.
        viewHolder.nameText.setText(UrlCodec.decode(ware.warename));
        viewHolder.introduceText.setText(UrlCodec.decode(ware.warediscription));
        // The row and its delete button get the same kind of listener, and onClick tells them
        // apart by view id.
        viewHolder.itemLayout.setOnClickListener(new CoursePreviewClickListener(ware,position));
        viewHolder.deleteText.setOnClickListener(new CoursePreviewClickListener(ware,position));
    }

    public class CoursePreviewViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText;
        public TextView addText;
        public TextView introduceText;
        public TextView deleteText;

        public CoursePreviewViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_img);
            nameText = (TextView) itemView.findViewById(R.id.coursename_text);
            addText = (TextView) itemView.findViewById(R.id.add_text);
            introduceText = (TextView) itemView.findViewById(R.id.introduce_text);
            deleteText = (TextView) itemView.findViewById(R.id.delete_text);
        }
    }

    @Override
    public void performAction(int key) {
        // The key names the pending delete; its ware is looked up again, so rows that moved since
        // the tap are not hit. A ware no longer in the list removes nothing and cannot throw.
        WareInfo pending = pendingDeletes.get(key);
        // The entry is removed whether or not the ware is still found, so each key is used once.
        pendingDeletes.remove(key);
        // Finds the ware where it sits now. For example, if wares were [A, B, C] and A was removed
        // while B's delete was pending, B is found at 0, not at its tapped position 1. The result
        // is -1 for an unknown key.
        int position = pending == null ? -1 : wares.indexOf(pending);
        if (position >= 0 && position <= (wares.size() - 1)) {
            wares.remove(position);
            // Full refresh, because every row after the removed one shifts down by one position.
            notifyDataSetChanged();
        }
    }

    public class CoursePreviewClickListener implements View.OnClickListener{

        private WareInfo ware;
        /**
         * Stored, but onClick works only from ware.
         */
        private int position;

        public CoursePreviewClickListener(WareInfo ware, int position){
            this.ware = ware;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap that comes too soon after the previous one is ignored, so one tap cannot
            // launch two previews or two deletes.
            if(StoreUtils.isFastDoubleClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.item_view:
                    PlayDemoUrlActivity.launch(context,ware.mPreViewPath);
                    break;
                case R.id.delete_text:
                    // Post-increment: this delete takes the current value and the next tap gets
                    // one more.
                    int key = nextDeleteKey++;
                    // Filed before the task is submitted, so the entry exists whenever the task
                    // reports back with the key.
                    pendingDeletes.put(key, ware);
                    new DeleteCourseWareTask(context,timeTableInfo,CoursePreviewAdapter.this,ware,key).submit();
                    break;
            }
        }
    }
}
