/*
 * Lists the classes of one lesson as signup cards showing name, prices and lesson count. Each card
 * uses either a trial layout or a paid layout with timing and an optional discount label. The
 * lesson and school given to the constructor are shared by every card. Tapping a card's signup
 * text starts ConfirmSignupClassChargingActivity with that card's ClassInfo and those two objects.
 */
package com.norrorix.education.store.adapter.classes;

import android.content.Context;
import android.graphics.Paint;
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
import com.norrorix.education.store.a.signup.ConfirmSignupClassChargingActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.LessonInfo;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.AppConfig;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;

import java.util.ArrayList;

public class SignupClassAdapter extends RecyclerView.Adapter<SignupClassAdapter.SignupClassViewHolder> {
    private ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
    private Context context;
    private LayoutInflater inflater;
    private Point itemSize = new Point(0, 0);
    private int screenWidth, itemWidth;
    /**
     * Both default objects are replaced by the constructor arguments and then passed unchanged on
     * every signup.
     */
    private LessonInfo lesson = new LessonInfo();
    private SchoolInfo school = new SchoolInfo();

    public SignupClassAdapter(Context context, ArrayList<ClassInfo> classes, LessonInfo lesson, SchoolInfo school) {
        this.context = context;
        this.classes = classes;
        this.lesson = lesson;
        this.school = school;
        this.inflater = LayoutInflater.from(this.context);
        screenWidth = StoreUtils.getScreenWidth(this.context);
        // Half the screen minus 20dp. For example, 720px at density 2.0 gives 360 - 40 = 320px for
        // both sides of itemSize.
        itemWidth = screenWidth / 2 - StoreUtils.dpToPx(this.context, 20);
        itemSize.set(itemWidth, itemWidth);
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public SignupClassViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SignupClassViewHolder(inflater.inflate(R.layout
                .item_lesson_details_class_signup, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SignupClassViewHolder holder, int position) {
        ClassInfo info = classes.get(position);
        // The mode name and class name are joined with "_", so "A" and "B" give "A_B".
        holder.nameText.setText(info.mClassModeName + "_" + info.mClassName);
        holder.signupText.setOnClickListener(new SignupClickListener(info));

        // A global AppConfig flag decides whether the old price shows. INVISIBLE keeps its space,
        // and the text below is set either way.
        if(AppConfig.showOldPrice)
        {
            holder.oldPriceText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        holder.oldPriceText.setText("原价：¥" +info.mTotalPrice);
        // Appends the lesson count to the price, so an mTotalNumber of 12 gives "/共12课".
        holder.classCountText.setText("/共" + info.mTotalNumber + "课");
        // For trial classes, GONE removes the time row entirely and the price shows as free.
        if(info.mDemoClass == 1){//试听课
            holder.typeImage.setBackgroundResource(R.mipmap.ic_class_audition);
            holder.timeView.setVisibility(View.GONE);
            holder.typeDiscountText.setVisibility(View.VISIBLE);
            holder.typeDiscountText.setText("试听免费");
            holder.priceText.setTextColor(ContextCompat.getColor(context,R.color.color_check_on));
            holder.priceText.setText("免费");
        }
        else
        {
            holder.typeImage.setBackgroundResource(R.mipmap.ic_class_charging);
            holder.timeView.setVisibility(View.VISIBLE);
            // Shows the minutes between the start and end times as computed by DateUtil, followed
            // by a minutes label.
            holder.timeText.setText(DateUtil.timeGapMinutes(info.mStartTime,info.mEndTime)+"分钟");
            // Keeps the first ten characters of mStartDateShow, then adds three spaces and the
            // start time. A string shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            holder.dateText.setText(info.mStartDateShow.substring(0,10)+"   "+info.mStartTime);
            holder.priceText.setText("¥"+info.mActualPrice);
            // The discount label appears only when the parsed discount is above zero. A discount
            // of 5 shows the offer text ending in ¥5, while 0 hides the label.
            if(Double.valueOf(info.mDiscount) > 0)//限时优惠
            {
                holder.typeDiscountText.setVisibility(View.VISIBLE);
                holder.typeDiscountText.setTextColor(ContextCompat.getColor(context,R.color.color_check_on));
                holder.typeDiscountText.setText("限时优惠¥"+info.mDiscount);

            }
            else
            {
                holder.typeDiscountText.setVisibility(View.GONE);

            }
        }
    }


    public class SignupClassViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, priceText, classCountText, typeDiscountText, oldPriceText, timeText, dateText, signupText;
        public ImageView typeImage;
        public LinearLayout timeView, itemView;

        public SignupClassViewHolder(View itemView) {
            super(itemView);
            // This field hides ViewHolder.itemView and holds the inner item_view layout.
            this.itemView = (LinearLayout) itemView.findViewById(R.id.item_view);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            priceText = (TextView) itemView.findViewById(R.id.price_text);
            classCountText = (TextView) itemView.findViewById(R.id.classcount_text);
            typeDiscountText = (TextView) itemView.findViewById(R.id.type_discount_text);
            typeImage = (ImageView) itemView.findViewById(R.id.type_view);
            oldPriceText = (TextView) itemView.findViewById(R.id.oldprice_text);
            // Strike-through is set once per holder here. setFlags clears the other paint flags,
            // so anti-aliasing is restored on the next line.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            signupText = (TextView) itemView.findViewById(R.id.signup_text);


            timeView = (LinearLayout)itemView.findViewById(R.id.time_view);
        }
    }

    public class SignupClickListener implements View.OnClickListener {
        private ClassInfo classInfo;

        public SignupClickListener(ClassInfo classInfo) {
            this.classInfo = classInfo;
        }

        @Override
        public void onClick(View v) {
            if (!StoreUtils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.signup_text:
                        // Opens the signup confirmation for the ClassInfo captured at bind time.
                        ConfirmSignupClassChargingActivity.start(context, classInfo, lesson, school);
                        break;
                }
            }
        }
    }
}
