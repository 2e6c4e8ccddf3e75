/*
 * Lists class modes as text rows and highlights every row whose mModeId equals selectedModeId. A
 * tap reports that mode's id and name through CatalogCallback.oneIntOneString. Selection is
 * matched by id rather than position, so it still holds if the list is reordered.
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
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CatalogCallback;

import java.util.ArrayList;

public class ClassModeSelectAdapter extends RecyclerView.Adapter<ClassModeSelectAdapter.ClassModeSelectViewHolder> {
    private ArrayList<ClassModeInfo> classModes = new ArrayList<ClassModeInfo>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * This defaults to 0, so any mode whose id is 0 is highlighted until setSelectedModeId is
     * called.
     */
    private int selectedModeId;
    private CatalogCallback listener;

    public ClassModeSelectAdapter(Context context, CatalogCallback listener, ArrayList<ClassModeInfo> classModes) {
        this.context = context;
        this.listener = listener;
        this.classModes = classModes;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Only stores the id and does not refresh the list. The caller must notify the adapter before
     * the new highlight appears.
     */
    public void setSelectedModeId(int selectedModeId)
    {
        this.selectedModeId = selectedModeId;
    }

    @Override
    public int getItemCount() {
        return classModes.size();
    }

    @Override
    public ClassModeSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ClassModeSelectViewHolder(inflater.inflate(R.layout
                .item_class_modes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ClassModeSelectViewHolder holder, int position) {
        ClassModeInfo info = classModes.get(position);
        holder.nameText.setText(info.mClassName);
        // If several modes share the selected id, all of them are colored.
        if(info.mModeId == selectedModeId)
        {
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_bg_bulue));
        }
        else
        {
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_tv_666));
        }
        // The listener captures the ClassModeInfo object, so a click reports that mode even if
        // positions have changed since the bind.
        holder.itemView.setOnClickListener(new ClassModeClickListener(info));
    }


    public class ClassModeSelectViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public LinearLayout itemView;
        public ClassModeSelectViewHolder(View itemView) {
            super(itemView);
            this.itemView = (LinearLayout)itemView.findViewById(R.id.item_view);
            nameText = (TextView)itemView.findViewById(R.id.name_text);
        }
    }

    public class ClassModeClickListener implements View.OnClickListener {
        private ClassModeInfo classMode;

        public ClassModeClickListener(ClassModeInfo classMode) {
            this.classMode = classMode;
        }

        @Override
        public void onClick(View v) {
            // The listener is attached only to the item_view layout, so the item_view case is the
            // one that matches here.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.item_view:
                        listener.oneIntOneString(classMode.mModeId,classMode.mClassName);
                        break;
                }
            }
        }
    }
}
