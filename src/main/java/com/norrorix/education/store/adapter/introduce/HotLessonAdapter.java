/*
 * Binds hot lessons into fixed-width cards showing a cover, name, view count and price. The price
 * is either a free label or a minimum price with an optional struck-through total. Card and cover
 * sizes are computed once in the constructor and applied by each ViewHolder as it is created,
 * while price text, colour and old-price visibility are set on every bind. A tap on a card goes
 * through LessonClickListener, which picks the screen to open from the clicked view's id.
 */
package com.norrorix.education.store.adapter.introduce;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

public class HotLessonAdapter extends RecyclerView.Adapter<HotLessonAdapter.LessonViewHolder> {

    private Context context;

    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams itemLayoutParams, coverLayoutParams;
    private int margin, itemWidth;

    public HotLessonAdapter(Context context, RecyclerView recyclerView, ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.recyclerView = recyclerView;

        this.lessons = lessons;

        inflater = LayoutInflater.from(context);

        // itemWidth fits two cards and three margins across the screen width: with 1080px and a
        // 30px margin it is (1080 - 90) / 2 = 495.
        margin = StoreUtils.dpToPx(context, 10);
        itemWidth = (StoreUtils.getScreenWidth(context) - 3 * margin) / 2;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessonViewHolder(inflater.inflate(R.layout.item_lesson_details_hot_lessons, parent, false));
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        LessonInfo info = lessons.get(position);
        Glide.with(context)
                .load(info.mFaceImgPath)
                .placeholder(R.mipmap.ic_lesson_normal_background)
                .into(holder.coverImage);

        holder.nameText.setText(info.mLessonName);
        holder.countText.setText(info.mViewCounts + "人参与");
        holder.priceText.setText(info.mOrderClassMinPrice);

        // A lesson counts as free when it has any demo class, or when the minimum price string is
        // exactly "0". mOrderClassMinPrice must be non-null here because equals is called on it.
        if (info.mDemoClassNums > 0 || info.mOrderClassMinPrice.equals("0")) {
            // INVISIBLE rather than GONE keeps the old-price slot in the layout, so cards line up
            // whether or not the old price shows.
            if (AppConfig.showFreeOldPrice) {
                holder.oldPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.oldPriceText.setVisibility(View.INVISIBLE);
            }
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
            holder.priceText.setText("免费");
            holder.oldPriceText.setText(info.mDemoClassTotalPrice + "元");
        } else {
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_red));
            holder.priceText.setText(info.mOrderClassMinPrice + "元");
            holder.oldPriceText.setText(info.mOrderClassTotalPrice + "元");
            if (info.mDisCounts > 0) {
                holder.oldPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.oldPriceText.setVisibility(View.INVISIBLE);
            }
        }

        holder.itemLayout.setOnClickListener(new LessonClickListener(info));
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText, priceText, oldPriceText, countText;

        public LessonViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
            nameText = (TextView) view.findViewById(R.id.name_text);
            priceText = (TextView) view.findViewById(R.id.price_text);
            oldPriceText = (TextView) view.findViewById(R.id.oldprice_text);
            countText = (TextView) view.findViewById(R.id.count_text);

            // setFlags leaves only the strike-through flag set, so anti-aliasing is switched back
            // on right after.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);

            // Each holder gets its own new LayoutParams, which passes through the shared field
            // only briefly. The card is itemWidth wide with a left margin, and the cover spans the
            // card with a height of two thirds of itemWidth (495 gives 330).
            itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.leftMargin = margin;
            itemLayout.setLayoutParams(itemLayoutParams);

            coverLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemWidth * 2 / 3);
            coverImage.setLayoutParams(coverLayoutParams);
        }
    }

    public class LessonClickListener implements View.OnClickListener {

        private LessonInfo lessonInfo;

        public LessonClickListener(LessonInfo lessonInfo) {
            this.lessonInfo = lessonInfo;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored, and a tap on the card itself opens the lesson
            // details.
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.class_manager_view:
                        ClassManagerActivity.start(context, lessonInfo);
                        break;
                    case R.id.item_view:
                        LessonDetailsActivity.start(context, lessonInfo);
                        break;
                }
            }
        }
    }
}
