/*
 * Lists courseware items that can be copied into the current lesson and performs the copy. getView
 * binds each WareInfo to a recycled row and attaches an ImportClickListener that holds the row
 * position. A click on a row not yet imported calls importCourseWare, which posts a CopyCourseWare
 * request targeting lessonInfo.mLessonId. A successful reply saves the new copy through
 * CourseWareManageActivity, sets the row's isimpoered flag to 1 and redraws, so the button
 * switches to its imported look and later clicks do nothing. The wares list is the caller's own
 * list, kept by reference and changed in place.
 */
package com.norrorix.education.store.courseedit.adapter;

import okhttp3.Call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.courseedit.edit.CourseWareManageActivity;
import com.norrorix.education.store.courseedit.model.WareInfo;
import com.norrorix.education.store.courseedit.util.CommonUtils;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.http.HttpClient;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareImportAdapter extends BaseAdapter {

    private ArrayList<WareInfo> wares;
    private Context context;
    /**
     * The initializer is always replaced by the constructor argument, so lessonInfo is exactly
     * what the caller passes.
     */
    private LessonInfo lessonInfo = new LessonInfo();

    public CourseWareImportAdapter(Context context, ArrayList<WareInfo> wares, LessonInfo lessonInfo) {
        this.wares = wares;
        this.context = context;
        this.lessonInfo = lessonInfo;
    }

    @Override
    public int getCount() {
        return wares.size();
    }

    @Override
    public Object getItem(int i) {
        return wares.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates import_item only when no recycled view is given; otherwise the ViewHolder
        // stored in the tag is reused, so every field below must be reset on each call because the
        // row may still show another ware.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.import_item, null);
            holder.image = (ImageView) view.findViewById(R.id.img_lv_item);
            holder.name = (TextView) view.findViewById(R.id.text_name1);
            holder.importButton = (TextView) view.findViewById(R.id.text_import);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null or empty coverimgpath falls back to a flat background colour instead of loading
        // an image.
        if (wares.get(i).coverimgpath != null && !wares.get(i).coverimgpath.equals("")) {
            Glide.with(context).load(wares.get(i).coverimgpath).into(holder.image);
        } else {
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.yellowbg));
        }
        holder.name.setText(wares.get(i).warename);
        // isimpoered 0 means not yet imported and shows the blue import button; any other value
        // shows the imported label on a grey background.
        if (wares.get(i).isimpoered == 0) {
            holder.importButton.setText("导入");
            holder.importButton.setBackgroundResource(R.drawable.roundcolor_blue_10);
        } else {
            holder.importButton.setText("已导入");
            holder.importButton.setBackgroundResource(R.drawable.round_graysolid);
        }
        // A new listener is bound on every call so that a recycled row's button acts on the
        // current position, not the one the row was first built for.
        holder.importButton.setOnClickListener(new ImportClickListener(i));
        return view;
    }


    class ViewHolder {
        ImageView image;
        TextView name;
        TextView importButton;
    }

    class ImportClickListener implements View.OnClickListener {

        int position;

        public ImportClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The flag changes only after a successful server reply, so taps made while a copy
            // request is still running also pass this check.
            if (wares.get(position).isimpoered == 0) {
                Toast.makeText(context,"开始导入",Toast.LENGTH_SHORT).show();
                importCourseWare(wares.get(position), position);
            }
        }
    }

    /**
     * Asks the server to copy ware into the lesson held in lessonInfo; position is the row index
     * captured at bind time and is used to mark that row once the copy succeeds.
     */
    void importCourseWare(final WareInfo ware, final int position) {
        // The c and a entries select the CopyCourseWare action; rid and coursewareid identify the
        // source, and tolessonid the destination lesson.
        Map<String, String> params = StoreUtils.buildBaseParams(context);
        params.put("c", "CourseWare");
        params.put("a", "CopyCourseWare");
        params.put("rid", String.valueOf(ware.rid));
        params.put("coursewareid", String.valueOf(ware.wareid));
        params.put("tolessonid", String.valueOf(lessonInfo.mLessonId));
        params.put("coursewarename", ware.warename);
        HttpClient.post().url("http://app.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On success the reply must also carry coursewarecode and coursewareid,
                    // otherwise getString or getInt throws JSONException and the row stays
                    // unimported.
                    if (object.getBoolean("success")) {
                        Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show();
                        WareInfo wareInfo = new WareInfo();
                        wareInfo.warecode = object.getString("coursewarecode");
                        wareInfo.wareid = object.getInt("coursewareid");
                        // The new code and id are combined with the source ware by
                        // CommonUtils.copyWare before being handed to the manage screen.
                        WareInfo newWare = CommonUtils.copyWare(wareInfo, ware);
                        CourseWareManageActivity.getInstance().saveCourseWare(newWare);
                        // Marked through the index, so if the list changed while the request ran,
                        // whichever ware now sits at that position is flagged.
                        wares.get(position).isimpoered = 1;
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "导入失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
