/*
 * Binds a list of ClassInfo entries into rows that show the class mode and name, a time and date
 * block, and a current price beside a struck-through old price. Each row wires two taps. The
 * directory area opens the timetable screen through ClassClickListener. The share area first asks
 * ClassShareUrlThread for share data, loads the returned image with Glide as a bitmap, and only
 * then hands it to WxShareHelper. The adapter keeps a reference to the caller's list, so the row
 * count and each bound row follow what that list holds when the RecyclerView asks.
 */
package com.norrorix.education.store.adapter.introduce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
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
import com.norrorix.education.store.a.timetable.TimetablesActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.thread.shareurl.ClassShareUrlThread;
import com.norrorix.education.store.thread.share.WxShareHelper;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.ActionResultListener;

import java.util.ArrayList;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassViewHolder> {

    private Context context2;

    private String name;

    private ArrayList<ClassInfo> classes = new ArrayList<>();
    private Point itemSize = new Point(0, 0);
    private LayoutInflater inflater;
    private int screenWidth, itemWidth;
    String tag = "trh" + this.getClass().getSimpleName();

    /**
     * Sizes are derived once here. The item width is half the screen width minus 20dp: with a
     * 1080px screen and 20dp at 60px it is 540 - 60 = 480, and itemSize becomes a 480 by 480
     * square.
     */
    public ClassListAdapter(Context context, ArrayList<ClassInfo> classes, String name) {
        this.context2 = context;
        this.name = name;

        this.classes = classes;
        inflater = LayoutInflater.from(context2);
        screenWidth = StoreUtils.getScreenWidth(context2);
        itemWidth = screenWidth / 2 - StoreUtils.dpToPx(context2, 20);
        itemSize.set(itemWidth, itemWidth);
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassViewHolder(inflater.inflate(R.layout.item_lesson_details_class, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, final int position) {
        ClassInfo mClassInfo = classes.get(position);
        holder.nameText.setText("[" + mClassInfo.mClassModeName + "]" + mClassInfo.mClassName);
        holder.directoriesView.setOnClickListener(new ClassClickListener(mClassInfo));
        // The share flow runs in three steps, each inside the previous step's callback. It first
        // requests the share URL and image URL for this class's rid, lesson id and class id, each
        // passed as a string. It then loads that image as a Bitmap and shares the web page with
        // the bitmap, a fixed title, and a description built from the teacher's name.
        holder.shareView.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreUtils.getSchoolId(context2);
                final ClassInfo mClassInfo = classes.get(position);
                new ClassShareUrlThread(context2, new ActionResultListener() {
                    @Override
                    public void onResult(String title, String content, final String shareUrl, String imageUrl) {
                        Glide.with(context2)
                                .load(imageUrl).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                        WxShareHelper.getInstance().shareWebpage(context2, bitmap,
                                                "【示例课堂1对1】", mClassInfo.mTeacherInfo.mTeacherName + "老师".concat("邀请你上课"),
                                                shareUrl, 0);
                                    }

                                });
                    }
                }, mClassInfo.mRid + "", mClassInfo.mLessonId + "", mClassInfo.mClassId + "").request();
            }
        });

        // Both branches set visibility and text on every view they use, because a recycled holder
        // would otherwise keep the time, date or old price of the row bound before. A demo class
        // (mDemoClass of 1) hides the time and date, shows a free label, and shows the total price
        // as the struck-through old price.
        if (mClassInfo.mDemoClass == 1) {
            holder.timeView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.priceText.setText("免费");
            holder.oldPriceText.setText("¥" + mClassInfo.mTotalPrice);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.timeText.setText(mClassInfo.mStartTime + "-" + mClassInfo.mEndTime);
            holder.dateText.setText(mClassInfo.mStartDateShow);
            holder.priceText.setText("¥" + mClassInfo.mActualPrice);
            // The old price shows only when the discount is above zero. Otherwise its text is
            // cleared rather than the view hidden, so the view keeps its place in the layout.
            if (Double.valueOf(mClassInfo.mDiscount) > 0) {
                holder.oldPriceText.setText("¥" + mClassInfo.mTotalPrice);
            } else {
                holder.oldPriceText.setText("");
            }
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout shareView, timeView, dateView, directoriesView;
        public TextView nameText, timeText, dateText, priceText, oldPriceText;

        public ClassViewHolder(View view) {
            super(view);
            shareView = (LinearLayout) view.findViewById(R.id.ll_share);
            nameText = (TextView) view.findViewById(R.id.name_text);
            timeText = (TextView) view.findViewById(R.id.time_text);
            dateText = (TextView) view.findViewById(R.id.date_text);

            dateView = (LinearLayout) view.findViewById(R.id.date_view);
            timeView = (LinearLayout) view.findViewById(R.id.time_view);

            directoriesView = (LinearLayout) view.findViewById(R.id.directories_view);
            priceText = (TextView) view.findViewById(R.id.price_text);
            oldPriceText = (TextView) view.findViewById(R.id.oldprice_text);

            // setFlags replaces all paint flags with the strike-through flag alone, which drops
            // anti-aliasing, so the next line turns anti-aliasing back on.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);
        }
    }

    public class ClassClickListener implements View.OnClickListener {

        private ClassInfo classInfo;

        public ClassClickListener(ClassInfo classInfo) {
            this.classInfo = classInfo;
        }

        @Override
        public void onClick(View v) {
            // Taps that StoreUtils.isFastDoubleClick reports as too quick are dropped. Only the
            // directory view id opens the timetable, and it passes this row's rid, lesson id and
            // class id.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.directories_view:
                        TimetablesActivity.start(context2, classInfo.mRid, classInfo.mLessonId, classInfo.mClassId, 2);
                        break;
                }
            }
        }
    }
}
