/*
 * Lists animation actions as rows numbered from 1, each with delay and total time fields and move
 * up, move down and delete buttons. Edits go straight into the caller's CourseItem list.
 * DelayTextWatcher writes typed times back to the row's item. ItemActionClickListener swaps or
 * removes entries, then notifyDataSetChanged rebinds every row with its new position.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.model.CourseItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AnimationItemAdapter extends BaseAdapter {

    ArrayList<CourseItem> items = new ArrayList<>();

    Context context;

    public AnimationItemAdapter(Context context, ArrayList<CourseItem> list) {
        this.context = context;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.animation_item, null);
            holder.numberText = (TextView) convertView.findViewById(R.id.text_num);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.moveUpButton = (ImageView) convertView.findViewById(R.id.move_up);
            holder.moveDownButton = (ImageView) convertView.findViewById(R.id.move_down);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.delayEdit = (EditText) convertView.findViewById(R.id.edit_delay);
            holder.totalEdit = (EditText) convertView.findViewById(R.id.edit_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.numberText.setText("动作" + (position + 1) + "：");
        holder.nameText.setText(items.get(position).name);
        // The old watchers are removed before setText. Otherwise, on a recycled view, the text set
        // for this row would fire the previous row's watcher and write into that other item.
        holder.delayEdit.removeTextChangedListener(holder.delayWatcher);
        holder.totalEdit.removeTextChangedListener(holder.totalWatcher);
        // A time of 0 leaves the field empty, so its hint "0" shows.
        holder.delayEdit.setText(items.get(position).delaytime == 0 ? "" : String.valueOf(items.get(position).delaytime));
        holder.totalEdit.setText(items.get(position).totaltime == 0 ? "" : String.valueOf(items.get(position).totaltime));
        // New watchers are built on each bind so they carry the current position. They are kept in
        // the holder so the next bind can detach them.
        holder.delayWatcher = new DelayTextWatcher(1, position);
        holder.totalWatcher = new DelayTextWatcher(2, position);
        holder.delayEdit.addTextChangedListener(holder.delayWatcher);
        holder.totalEdit.addTextChangedListener(holder.totalWatcher);
        // Button listeners are also rebuilt per bind, since positions shift after every swap or
        // removal.
        holder.moveUpButton.setOnClickListener(new ItemActionClickListener(1, position));
        holder.moveDownButton.setOnClickListener(new ItemActionClickListener(2, position));
        holder.deleteButton.setOnClickListener(new ItemActionClickListener(3, position));
        return convertView;
    }

    class ViewHolder {
        TextView numberText;
        TextView nameText;
        ImageView moveUpButton;
        ImageView moveDownButton;
        ImageView deleteButton;
        EditText delayEdit;
        EditText totalEdit;
        DelayTextWatcher delayWatcher;
        DelayTextWatcher totalWatcher;
    }

    /**
     * type 1：延迟时间，2：总时间
     */
    class DelayTextWatcher implements TextWatcher {

        int type;
        int position;

        DelayTextWatcher(int t, int p) {
            type = t;
            position = p;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // An emptied field is treated as "0", so clearing it stores zero.
            if (str.length() == 0) {
                str = "0";
            }
            // Locale.ROOT keeps '.' as the decimal separator whatever the device locale is. The
            // pattern keeps one fraction digit. For example, "2" becomes "2.0", "1.26" becomes
            // "1.3", and "0" becomes ".0", which parses to 0.0.
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            str = df.format(Double.parseDouble(str));
            if (type == 1) {
                items.get(position).delaytime = str.contains(".") ? Double.parseDouble(str) : Integer.parseInt(str);
            } else {
                items.get(position).totaltime = str.contains(".") ? Double.parseDouble(str) : Integer.parseInt(str);
            }
        }
    }

    /**
     * action 1：上移，2：下移，3：删除
     */
    class ItemActionClickListener implements View.OnClickListener {

        int action;
        int position;

        ItemActionClickListener(int ac, int pos) {
            action = ac;
            position = pos;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 1:
                    // The first row has no upward move, and the last row has no downward move
                    // below. Swaps change the list order that the caller sees.
                    if (position != 0) {
                        Collections.swap(items, position, position - 1);
                    }
                    break;
                case 2:
                    if (position != (items.size() - 1)) {
                        Collections.swap(items, position, position + 1);
                    }
                    break;
                case 3:
                    // Removes by the position captured at bind time. The rebuild that follows
                    // renumbers the remaining rows.
                    items.remove(position);
                    break;
            }
            AnimationItemAdapter.this.notifyDataSetChanged();
        }
    }
}
