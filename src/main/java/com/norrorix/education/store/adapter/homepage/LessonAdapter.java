/*
 * Binds homepage lessons into rows showing a cover, name, type tag, participant count and a hot
 * marker. Each row then shows either a paid price or an audition label with free text.
 * mDemoClassNums and mOrderClassMinPrice choose between the paid and the audition display.
 * AppConfig.showPrice only controls the struck-through old price, and only in the audition branch.
 * Tapping a row opens LessonDetailsActivity for that lesson.
 */
package com.norrorix.education.store.adapter.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.lesson.LessonDetailsActivity;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LessonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();

    public LessonAdapter(Context context,ArrayList<LessonInfo> lessons){
        this.context = context;
        // Built once from the context and reused for every row that is inflated.
        inflater = LayoutInflater.from(context);
        this.lessons = lessons;
    }

    public void bindViewHolder(LessonViewHolder viewHolder,int position){
        final LessonInfo lesson = lessons.get(position);
        viewHolder.titleText.setText(lesson.mLessonName);
        // The type name is wrapped as "# name #".
        viewHolder.typeText.setText("# " + lesson.mTypeName + " #");
        viewHolder.numText.setText(lesson.mViewCounts + "人参与");
        // Strictly more than 100: 100 viewers shows no hot marker, 101 does.
        if (lesson.mViewCounts > 100) {
            viewHolder.hotImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hotImage.setVisibility(View.GONE);
        }
        // Paid display only when the lesson has no demo classes and its minimum price is not the
        // exact string "0". For example, 0 demo classes with a minimum price of "30" is paid. 2
        // demo classes gives the audition display whatever the price, and so does a minimum price
        // of "0".
        if (lesson.mDemoClassNums <= 0 && !lesson.mOrderClassMinPrice.equals("0")) {
            viewHolder.lessonTypeText.setVisibility(View.GONE);
            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.unitPriceText.setVisibility(View.VISIBLE);
            viewHolder.freeText.setVisibility(View.GONE);
            viewHolder.oldPriceText.setVisibility(View.GONE);
            // Shows the unit price, not the minimum price tested above.
            viewHolder.priceText.setText(lesson.mOrderClassUnitPrice);
            // Each branch sets the visibility of every variable view, because a recycled row may
            // still carry the other branch's state.
            viewHolder.typeImage.setVisibility(View.GONE);
        } else {
            // Visibility of the old price is decided here, but its text is set further down in
            // this branch either way.
            if (AppConfig.showPrice) {
                viewHolder.oldPriceText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.oldPriceText.setVisibility(View.GONE);
            }
            viewHolder.typeImage.setVisibility(View.VISIBLE);
            viewHolder.typeImage.setImageResource(R.mipmap.ic_lessontype_red);
            viewHolder.lessonTypeText.setText(R.string.jm_lesson_audition_str);
            viewHolder.lessonTypeText.setVisibility(View.VISIBLE);
            viewHolder.priceText.setVisibility(View.GONE);
            viewHolder.unitPriceText.setVisibility(View.GONE);
            viewHolder.freeText.setVisibility(View.VISIBLE);
            // The old price shows the demo unit price with a per-hour suffix, even when showPrice
            // keeps it hidden.
            viewHolder.oldPriceText.setText(lesson.mDemoClassUnitPrice + "元/时");
        }
        // The placeholder background shows until the cover image loads.
        Glide.with(context).load(lesson.mSmallFaceImgPath).placeholder(R.mipmap.ic_lesson_normal_background).into(viewHolder.coverImage);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's lesson, so a recycled row gets a new one on its
                // next bind.
                LessonDetailsActivity.start(context, lesson);
            }
        });
    }

    public LessonViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        return new LessonViewHolder(inflater.inflate(R.layout.item_fragment_homepager_lesson,parent,false));
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public MyImageView_full coverImage;
        public TextView typeText;
        public TextView titleText;
        public TextView numText;
        public TextView priceText;
        public TextView lessonTypeText;
        public ImageView typeImage;
        public TextView freeText;
        public TextView unitPriceText;
        public ImageView hotImage;
        public TextView oldPriceText;
        public LessonViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
            coverImage = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            typeText = (TextView) itemView.findViewById(R.id.type_text);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            numText = (TextView) itemView.findViewById(R.id.num_text);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
            lessonTypeText = (TextView) itemView.findViewById(R.id.lessontype_text);
            typeImage = (ImageView) itemView.findViewById(R.id.type_image);
            freeText = (TextView) itemView.findViewById(R.id.freeprice_text);
            unitPriceText = (TextView) itemView.findViewById(R.id.unitprice_text);
            hotImage = (ImageView) itemView.findViewById(R.id.hot_img);
            oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
            // setFlags replaces all the paint's flags with strike-through alone, which is why
            // antialiasing is switched back on in the next line.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);
        }
    }
}
