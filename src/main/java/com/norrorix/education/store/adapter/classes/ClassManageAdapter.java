/*
 * Turns a list of ClassInfo records into management cards in a RecyclerView, one card per class,
 * each showing the titles, the old and current price, whether it is a trial or a paid class, and a
 * listing toggle. Each bind attaches a new ActionClickListener to the card's six action views, and
 * every one of those listeners captures the row position. Edit, delete and the listing toggle go
 * back to the FilterListener as an action code plus that position. Timetable and student taps open
 * their screens directly. Copy fetches a share URL, loads its image with Glide, and then hands
 * both to WxShareHelper.
 */
package com.norrorix.education.store.adapter.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.StudentListActivity;
import com.norrorix.education.store.a.timetable.TimetablesActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.thread.shareurl.ClassShareUrlThread;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ActionResultListener;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

public class ClassManageAdapter extends RecyclerView.Adapter<ClassManageAdapter.ClassManageViewHolder> {
    /**
     * The constructor replaces this empty list with its argument, so callers must pass a non-null
     * list. Later changes to that list show up only after the adapter is notified.
     */
    private ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
    private Context context;
    private LayoutInflater inflater;
    private Point itemSize = new Point(0, 0);
    private int screenWidth, itemWidth;
    /**
     * Receives twoIntFilter(code, position) with code 1 for edit, 2 for delete and 3 for the
     * listing toggle.
     */
    private FilterListener listener;

    public ClassManageAdapter(Context context, FilterListener listener, ArrayList<ClassInfo> classList) {
        this.context = context;
        this.listener = listener;
        this.classList = classList;
        this.inflater = LayoutInflater.from(this.context);
        screenWidth = StoreUtils.getScreenWidth(this.context);
        // The width is half the screen minus 20dp. For example, a 1080px screen at density 3.0
        // gives 540 - 60 = 480px, and itemSize becomes (480, 480).
        itemWidth = screenWidth / 2 - StoreUtils.dpToPx(this.context, 20);
        itemSize.set(itemWidth, itemWidth);
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }

    @Override
    public ClassManageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ClassManageViewHolder(inflater.inflate(R.layout
                .item_class_manager_new, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ClassManageViewHolder holder, int position) {
        ClassInfo classInfo = classList.get(position);
        // The mode name and class name are joined with " - ", so mode "A" and class "B" give "A -
        // B".
        holder.classNameText.setText(classInfo.mClassModeName+" - "+classInfo.mClassName);
        // Paint.setFlags replaces every paint flag with strike-through alone, which is why
        // anti-aliasing is switched back on right after. Both run on every bind.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.oldPriceText.getPaint().setAntiAlias(true);
        holder.oldPriceText.setText("原价¥"+classInfo.mTotalPrice);
        // An mDemoClass value of 1 marks a trial class. INVISIBLE hides the time row but keeps its
        // space, and this branch leaves the date and time text as they are.
        if(classInfo.mDemoClass == 1)//试听课 显示为试听
        {
            holder.timeView.setVisibility(View.INVISIBLE);
            holder.typeText.setText(R.string.jm_audition_str);
            holder.priceText.setText("免费");
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_dark_green));
        }
        else
        {
            // The time row is made visible again here because a recycled holder may come from a
            // trial row that hid it.
            holder.typeText.setText(R.string.jm_charging_str);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.dateText.setText(classInfo.mStartDate);
            holder.timeText.setText(classInfo.mStartTime + "-" + classInfo.mEndTime);
            holder.priceText.setText("¥"+classInfo.mActualPrice);
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_check_on));
        }

        // An mIsPublish value of 0 means not listed. Label and background are set in both branches
        // so a recycled card never keeps the other state's look.
        if(classInfo.mIsPublish == 0)//未上架
        {
            holder.controlText.setText("上架招生");
            holder.controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_ff6700_right_bottom);
        }
        else
        {
            holder.controlText.setText("下架");
            holder.controlText.setBackgroundResource(R.drawable.bg_corners_10px_solid_999999_right_bottom);
        }

        // The position is fixed at bind time. If items move without a rebind, the captured index
        // can point at a different entry.
        holder.directoriesText.setOnClickListener(new ActionClickListener(position));
        holder.studentText.setOnClickListener(new ActionClickListener(position));
        holder.copyView.setOnClickListener(new ActionClickListener(position));
        holder.editView.setOnClickListener(new ActionClickListener(position));
        holder.deleteView.setOnClickListener(new ActionClickListener(position));
        holder.controlText.setOnClickListener(new ActionClickListener(position));

    }



    /**
     * Looks up every child view once when the holder is created, so binding only sets content. The
     * id studet_text is used exactly as spelled in the layout.
     */
    public class ClassManageViewHolder extends RecyclerView.ViewHolder{
        public TextView classNameText;
        private TextView oldPriceText, priceText, dateText, timeText, typeText, controlText,directoriesText, studentText;
        private LinearLayout copyView, timeView, editView, deleteView;
        public ClassManageViewHolder(View itemView) {
            super(itemView);
            copyView = (LinearLayout)itemView.findViewById(R.id.copy_view);
            timeView = (LinearLayout)itemView.findViewById(R.id.time_view);
            editView = (LinearLayout)itemView.findViewById(R.id.edit_view);
            deleteView = (LinearLayout)itemView.findViewById(R.id.delete_view);
            controlText = (TextView)itemView.findViewById(R.id.control_text);
            directoriesText = (TextView)itemView.findViewById(R.id.directories_text);
            dateText = (TextView)itemView.findViewById(R.id.date_text);
            timeText = (TextView)itemView.findViewById(R.id.time_text);
            typeText = (TextView)itemView.findViewById(R.id.type_text);
            studentText = (TextView)itemView.findViewById(R.id.studet_text);
            classNameText = (TextView)itemView.findViewById(R.id.classname_text);
            oldPriceText = (TextView)itemView.findViewById(R.id.oldprice_text);
            priceText = (TextView)itemView.findViewById(R.id.price_text);
        }
    }

    /**
     * One class serves all six action views and tells them apart by view id. It reads its
     * ClassInfo when constructed, so most branches use that snapshot of the row.
     */
    public class ActionClickListener implements View.OnClickListener {
        private int position;
        String tag = "trh" + getClass().getSimpleName();
        private ClassInfo classInfo;

        public ActionClickListener(int position) {
            this.position = position;
            classInfo = classList.get(position);
        }

        @Override
        public void onClick(View v) {
            // A click that StoreUtils reports as a fast repeat is dropped completely, with no
            // action taken.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.delete_view:
                        // Delete and edit perform no work here; they only pass their code and
                        // position to the host listener.
                        listener.twoIntFilter(2,position);
                        break;
                    case R.id.edit_view:
                        listener.twoIntFilter(1,position);
                        break;
                    case R.id.copy_view:
                        StoreUtils.getSchoolId(context);
                        // Copy reads the entry from the list again at click time. It is final
                        // because the anonymous callbacks below use it.
                        final ClassInfo info = classList.get(position);
                        // The chain runs in order: the share-URL request calls onResult with a URL
                        // and an image URL, Glide decodes that image as a Bitmap, and
                        // onResourceReady shares it.
                        ActionResultListener shareUrlListener = new ActionResultListener() {
                            @Override
                            public void onResult(String title, String content, final String shareUrl, final String imageUrl) {
                                Glide.with(context)
                                        .load(imageUrl)
                                        .asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Sharing happens only once the bitmap is ready. The
                                        // description is built from
                                        // info.mTeacherInfo.mTeacherName, so mTeacherInfo has to
                                        // be non-null.
                                        WxShareHelper.getInstance().shareWebpage(context,
                                                bitmap,
                                                "【示例学堂1对1】",
                                                info.mTeacherInfo.mTeacherName+"老师邀请你上课", shareUrl, 0);
                                    }
                                });

                            }
                        };
                        // The ids are turned into strings by concatenating them with "". The
                        // listener must exist before request() is called, because the result is
                        // delivered through it.
                        new ClassShareUrlThread(context, shareUrlListener, info.mRid + "", info.mLessonId + "", info.mClassId + "").request();
                        break;
                    case R.id.directories_text:
                        // Opens the timetable with the class's rid, lesson id and class id, plus a
                        // fixed last argument of 2.
                        TimetablesActivity.start(context,classInfo.mRid, classInfo.mLessonId, classInfo.mClassId, 2);
                        break;
                    case R.id.studet_text:
                        StudentListActivity.start(context,classInfo);
                        break;
                    case R.id.control_text:
                        // The listing toggle sends code 3 with the position whatever the value of
                        // mIsPublish.
                        if(classInfo.mIsPublish == 1)
                        {
                            listener.twoIntFilter(3,position);
                        }
                        else
                        {
                            listener.twoIntFilter(3,position);
                        }
                        break;
                }
            }
        }
    }

}
