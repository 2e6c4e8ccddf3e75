/*
 * Shows lessons as cards with a cover, name, participant count and price. Tapping a card opens
 * LessonDetailsActivity for that lesson. The cover size is computed once in the constructor into
 * one shared LayoutParams object. Each view holder applies that object to its cover container, so
 * every card's cover has the same size. The price shown depends on AppConfig.showPrice and on
 * whether the unit price string is exactly "0".
 */
package com.norrorix.education.store.adapter.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.GlideRoundTransform;

import java.util.ArrayList;

public class GoodLessonAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GoodLessonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private Context context;
    /**
     * A single params object shared by the covers of all holders, so a change to it would reach
     * every card.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private int itemWidth;

    public GoodLessonAdapter(Context context, ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
        // Half the screen width after taking 20dp off it. On a 1080px screen where 20dp is 60px,
        // that gives (1080 - 60) / 2 = 510px.
        this.itemWidth = (StoreUtils.getScreenWidth(context) - StoreUtils.dpToPx(context, 20.0F)) / 2;
        // Cover height is two thirds of the width, rounded down: a width of 510 gives 340.
        layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth * 2 / 3);
    }

    public void bindViewHolder(GoodLessonViewHolder viewHolder, int position) {
        final LessonInfo lesson = lessons.get(position);
        viewHolder.nameText.setText(lesson.mLessonName);
        // Viewer count followed by a Chinese participants suffix.
        viewHolder.viewCountText.setText(lesson.mViewCounts + "人参与");
        // When prices are hidden, every lesson reads as free and no old price shows.
        if (AppConfig.showPrice) {
            // Only the exact string "0" counts as free; "0.00" fails equals and is shown as a
            // price.
            if (lesson.mOrderClassUnitPrice.equals("0")) {
                viewHolder.oldPriceText.setVisibility(View.GONE);
                viewHolder.priceText.setText("免费");
            } else {
                viewHolder.oldPriceText.setVisibility(View.VISIBLE);
                // The price string is shown as stored, with no formatting.
                viewHolder.priceText.setText(lesson.mOrderClassUnitPrice);
            }
        } else {
            viewHolder.oldPriceText.setVisibility(View.GONE);
            viewHolder.priceText.setText("免费");
        }
        Glide.with(context).load(lesson.mSmallFaceImgPath).into(viewHolder.coverImage);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lesson is final so the anonymous listener captures this row's lesson; a recycled
                // card gets a new listener on its next bind.
                LessonDetailsActivity.start(context, lesson);
            }
        });
    }

    public GoodLessonViewHolder inflateViewHolder(ViewGroup paret, int viewType) {
        return new GoodLessonViewHolder(inflater.inflate(R.layout.item_homepager_good_lesson, paret, false));
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public class GoodLessonViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout coverLayout;
        private GlideRoundTransform coverImage;
        public TextView nameText;
        public TextView viewCountText;
        public TextView priceText;
        public TextView oldPriceText;
        public GoodLessonViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_view);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.cover_view);
            // Applied once, when the card is inflated, so rebinding a recycled card leaves its
            // cover size alone.
            coverLayout.setLayoutParams(layoutParams);
            coverImage = (GlideRoundTransform) itemView.findViewById(R.id.cover_img);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            viewCountText = (TextView) itemView.findViewById(R.id.viewcount_text);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
            oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
        }
    }
}
