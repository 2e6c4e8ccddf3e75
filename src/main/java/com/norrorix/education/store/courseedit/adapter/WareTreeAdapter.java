/*
 * Shows lessons as expandable rows, each with a nested ImportListView of that lesson's courseware.
 * A row's LessonDetail.index serves as its expansion flag: ExpandClickListener toggles it, on
 * expand starts a CoursewareLoader that fills the row's child list, and on collapse clears the
 * child adapter and asks the loader to remove its footer. Loaders are kept in tasks keyed by their
 * LessonDetail, and currentTask points at the most recently started one.
 */
package com.norrorix.education.store.courseedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.Ui.ImportListView;
import com.norrorix.education.store.courseedit.courseware.CoursewareLoader;
import com.norrorix.education.store.courseedit.model.LessonDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class WareTreeAdapter extends BaseAdapter {

    private ArrayList<LessonDetail> items;
    private Context context;
    private CoursewareLoader currentTask;
    /**
     * One loader per expanded lesson; an entry exists from expand until that lesson is collapsed.
     */
    private HashMap<LessonDetail, CoursewareLoader> tasks = new HashMap<LessonDetail, CoursewareLoader>();
    private LessonInfo lessonInfo = new LessonInfo();

    public WareTreeAdapter(Context context, ArrayList<LessonDetail> items, LessonInfo lessonInfo) {
        this.context = context;
        this.items = items;
        this.lessonInfo = lessonInfo;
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

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.myware_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.text_title1);
            holder.expandButton = (ImageView) convertView.findViewById(R.id.img_more);
            holder.childListView = (ImportListView) convertView.findViewById(R.id.lv_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Collapsed rows drop the child adapter here so a recycled row does not keep another
        // lesson's children; expanded rows keep whatever the loader set.
        if (items.get(position).index == 0) {
            holder.expandButton.setImageResource(R.mipmap.importshow);
            holder.childListView.setAdapter(null);
        } else {
            holder.expandButton.setImageResource(R.mipmap.importhidden);
        }
        holder.title.setText(items.get(position).lessonName);
        // The listener captures this holder's child list, so a loader started from it writes into
        // the view bound to this position at click time.
        holder.expandButton.setOnClickListener(new ExpandClickListener(position, holder.childListView));
        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView expandButton;
        ImportListView childListView;
    }

    class ExpandClickListener implements View.OnClickListener {

        int position;
        ListView childList;

        public ExpandClickListener(int position, ListView childList) {
            this.position = position;
            this.childList = childList;
        }

        @Override
        public void onClick(View view) {
            // index 0: collapsed, load the child list; otherwise collapse it
            if (items.get(position).index == 0) {
                items.get(position).index = 1;
                currentTask = new CoursewareLoader(context, items.get(position).id, items.get(position).rid, childList, lessonInfo);
                tasks.put(items.get(position), currentTask);
                currentTask.start();
            } else {
                items.get(position).index = 0;
                childList.setAdapter(null);
                // remove returns null when no loader was recorded for this lesson, e.g. if index
                // was already non-zero before any click, hence the null check.
                CoursewareLoader task = tasks.remove(items.get(position));
                if (task != null) {
                    task.removeFooter();
                }
                // currentTask is cleared only when it belongs to the lesson being collapsed, so
                // collapsing an older lesson leaves the newest loader referenced.
                if (currentTask == task) {
                    currentTask = null;
                }
            }
            // The redraw swaps the expand icon and lets getView clear the adapter of a collapsed
            // row.
            notifyDataSetChanged();
        }
    }

}
