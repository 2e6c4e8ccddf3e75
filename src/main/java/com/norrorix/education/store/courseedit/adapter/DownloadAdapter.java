/*
 * Shows downloadable images as thumbnails in a RecyclerView and reports a tapped image to a
 * CatalogCallback. Each cell loads the item's smallfilesrc with Glide. A tap calls oneIntOneString
 * with the adapter's current selectedIndex and the item's full filesrc. All cells read the same
 * selectedIndex when the tap happens, so setSelectedIndex changes what later taps report without
 * any rebinding.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.FileItem;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadHolder> {
    private Context context;
    private ArrayList<FileItem> items;
    private CatalogCallback listener;
    /**
     * The index is not used for display; it is only passed back with each tap.
     */
    private  int selectedIndex;
    public DownloadAdapter(Context context, ArrayList<FileItem> items, CatalogCallback listener,int selectedIndex) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIndex= selectedIndex;
    }
    /**
     * No notify call is needed, because the value is read only inside onClick.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    class DownloadHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public DownloadHolder(View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.img_down);
        }

        /**
         * The position is captured at bind time, and a recycled holder gets a fresh listener with
         * its new position on the next bind.
         */
        void bind(final int position) {
            Glide.with(context)
                    .load(items.get(position).smallfilesrc).asBitmap()
                    .into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.oneIntOneString(selectedIndex,items.get(position).filesrc);
                }
            });
        }
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so RecyclerView supplies its layout params when it
        // attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_down_item, null);
        DownloadHolder holder = new DownloadHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, int i) {
        holder.bind(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
