/*
 * Shows class modes as text rows, colors the row whose index equals selectedPosition, and reports
 * a tapped row's index to a CodeListener. selectedPosition is set only in the constructor, so the
 * highlighted row stays the same for this adapter's whole life.
 */
package com.norrorix.education.store.adapter.classes;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.filter.CodeListener;

import java.util.ArrayList;

public class ClassModeAdapter extends RecyclerView.Adapter<ClassModeAdapter.ClassModeViewHolder> {
    private ArrayList<ClassModeInfo> classModes = new ArrayList<ClassModeInfo>();
    private Context context;
    private LayoutInflater inflater;
    private CodeListener listener;
    /**
     * This is an index into classModes. A value outside 0..size-1 means no row is highlighted.
     */
    private int selectedPosition;

    public ClassModeAdapter(Context context, CodeListener listener, ArrayList<ClassModeInfo> classModes, int selectedPosition) {
        this.context = context;
        this.listener = listener;
        this.classModes = classModes;
        this.inflater = LayoutInflater.from(this.context);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return classModes.size();
    }

    @Override
    public ClassModeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ClassModeViewHolder(inflater.inflate(R.layout
                .item_class_managers_modes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ClassModeViewHolder holder, final int position) {
        ClassModeInfo info = classModes.get(position);
        holder.nameText.setText(info.mClassName);
        // Both colors are set on every bind, so a recycled holder never keeps an old highlight.
        if(position == selectedPosition)
        {
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_bg_bulue));
        }
        else
        {
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_tv_666));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCode receives the index rather than the ClassModeInfo, so the caller has to
                // look it up in the same list, in the same order.
                listener.onCode(position);
            }
        });
    }



    public class ClassModeViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        /**
         * This field hides ViewHolder.itemView and holds the inner item_view layout, so the click
         * listener covers only that layout.
         */
        public LinearLayout itemView;
        public ClassModeViewHolder(View itemView) {
            super(itemView);
            this.itemView = (LinearLayout)itemView.findViewById(R.id.item_view);
            nameText = (TextView)itemView.findViewById(R.id.name_text);
        }
    }

}
