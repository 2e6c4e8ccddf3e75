/*
 * Lists a teacher's lessons with a cover, name, type and paid-user count, and routes four tappable
 * views in each row to lesson screens or to deletion. Covers come from NativeImageLoader. A bitmap
 * it returns at once is shown directly; otherwise a placeholder shows until its callback finds the
 * row's image view by the path stored as the view's tag. Deletion runs through a confirmation
 * dialog and a DeleteLessonTask that receives this adapter as its CodeListener. removeItem is
 * where a lesson leaves the list and the rows are rebound.
 */
package com.norrorix.education.store.adapter.introduce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.lesson.TeacherLessonManagerActivity;
import com.norrorix.education.store.a.teacher.OrderLessonListActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.thread.lesson.DeleteLessonTask;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.cache.ImageLoadUtil;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TeacherLessonAdapter extends RecyclerView.Adapter<TeacherLessonAdapter.TeacherLessonViewHolder>
        implements CodeListener {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * The constructor stores the caller's own list instance, so removals here also shrink the
     * caller's list.
     */
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private Point itemSize = new Point(0, 0);
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private int coverWidth, coverHeight, margin;

    public TeacherLessonAdapter(Context context, RecyclerView recyclerView,
                                ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.lessons = lessons;
        inflater = LayoutInflater.from(context);
        displayOptions = ImageLoadUtil.getIntance()
                .initImgOptinos(R.mipmap.ic_lesson_normal_background, true, true, false,
                        ImageScaleType.IN_SAMPLE_INT, 200);
        // Covers are decoded at 150 by 70dp, the size handed to the loader through itemSize.
        coverHeight = StoreUtils.dpToPx(context, 70);
        coverWidth = StoreUtils.dpToPx(context, 150);

        margin = StoreUtils.dpToPx(context, 10);

        itemSize.set(coverWidth, coverHeight);
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public TeacherLessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeacherLessonViewHolder(inflater
                .inflate(R.layout.item_lesson_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(TeacherLessonViewHolder holder, final int position) {
        LessonInfo info = lessons.get(position);
        loadCover(holder, info.mFaceImgPath, itemSize);
        holder.nameText.setText(info.mLessonName);
        holder.typeText.setText(info.mTypeName);

        holder.enrollCountsText.setText(info.mPayUserCounts + "人已报名");

        // Each of the four views gets its own listener holding this row's lesson and position, and
        // the clicked view's id picks the action.
        holder.itemLayout.setOnClickListener(new LessonActionListener(info, position));
        holder.classManagerView.setOnClickListener(new LessonActionListener(info, position));
        holder.timetableText.setOnClickListener(new LessonActionListener(info, position));
        holder.deleteText.setOnClickListener(new LessonActionListener(info, position));
    }

    public class TeacherLessonViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText, typeText, timetableText, classManagerView, deleteText,
                enrollCountsText;

        public TeacherLessonViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
            nameText = (TextView) view.findViewById(R.id.name_text);
            deleteText = (TextView) view.findViewById(R.id.delete_text);
            typeText = (TextView) view.findViewById(R.id.type_text);
            timetableText = (TextView) view.findViewById(R.id.timetable_text);
            enrollCountsText = (TextView) view.findViewById(R.id.enrollcounts_text);
            classManagerView = (TextView) view.findViewById(R.id.class_manager_view);
        }
    }

    private void loadCover(TeacherLessonViewHolder holder, String bitmapPath, Point decodeSize) {
        // The path is stored as a tag so the async callback can find the matching view
        holder.coverImage.setTag(bitmapPath);
        // When the call returns a bitmap, it is shown at once. When it returns null, the
        // placeholder is shown and the callback can set the image later.
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(bitmapPath,
                decodeSize, displayOptions, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String bitmapPath) {
                        // The view is looked up by path in the RecyclerView rather than taken from
                        // the holder. A row rebound to another lesson then no longer matches, so a
                        // late bitmap is not drawn on the wrong cover, and a null bitmap or view
                        // skips the update.
                        ImageView imageView = (ImageView) recyclerView
                                .findViewWithTag(bitmapPath);
                        if (null != bitmap && null != imageView) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
        if (null != bitmap) {
            holder.coverImage.setImageBitmap(bitmap);
        } else {
            holder.coverImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.ic_lesson_normal_background));
        }
    }

    /**
     * Both dialog buttons dismiss the dialog first. Only the sure button starts the delete,
     * passing the lesson at the captured position and that position to DeleteLessonTask.
     */
    private void confirmDelete(final int position) {
        final NormalDialog normalDialog = new NormalDialog(context);
        normalDialog.showMessage("是否确定删除当前课程？");
        normalDialog.setCancelButton(R.string.jm_wrong_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
            }
        });
        normalDialog.setSureButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
                DeleteLessonTask detailTask = new DeleteLessonTask(context,
                        TeacherLessonAdapter.this, lessons.get(position), position);
                detailTask.deleteLesson();
            }
        });
    }

    @Override
    public void removeItem(int position) {
        lessons.remove(position);
        notifyDataSetChanged();
    }

    public class LessonActionListener implements View.OnClickListener {

        private LessonInfo lessonInfo;
        private int position;

        public LessonActionListener(LessonInfo lessonInfo, int position) {
            this.lessonInfo = lessonInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Fast repeat taps are ignored. The class manager view opens class management, the
            // card opens lesson management, and the timetable text opens the order list for this
            // lesson id.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.class_manager_view:
                        ClassManagerActivity.start(context, lessonInfo);
                        break;
                    case R.id.item_view:
                        TeacherLessonManagerActivity.start(context, lessonInfo);
                        break;
                    case R.id.timetable_text:
                        OrderLessonListActivity.start(context, lessonInfo.mLessonId);
                        break;
                    case R.id.delete_text:
                        // A lesson with any paying user cannot be deleted: a toast is shown and
                        // the confirmation dialog never opens.
                        if (lessonInfo.mPayUserCounts > 0) {
                            StoreUtils.showToast(context, "当前班级已有学生报名，不可删除！");
                            return;
                        }
                        confirmDelete(position);
                        break;
                }
            }
        }
    }
}
