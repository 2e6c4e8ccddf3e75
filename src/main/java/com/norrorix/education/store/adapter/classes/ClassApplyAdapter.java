/*
 * Shows trial-class applications with cover, lesson, applicant name and time, and lets the user
 * call the applicant, ignore the application or toggle its confirmation. Each row's buttons depend
 * on the item's mIsConfirm value. Ignore and confirm clicks start a FreeClassConfirmRequest that
 * is given this adapter, the item, its position and the target state. twoIntFilter is the
 * FilterListener entry that writes a new state into the item and rebinds the list. Calling needs
 * the CALL_PHONE permission, which is checked and requested through the hosting Activity.
 */
package com.norrorix.education.store.adapter.classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.AuditionClassApplyInfo;
import com.norrorix.education.store.thread.classes.FreeClassConfirmRequest;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

/**
 * 试听课申请列表
 */
public class ClassApplyAdapter extends RecyclerView.Adapter<ClassApplyAdapter.AuditionViewHolder> implements FilterListener{

    /**
     * The constructor replaces this with the caller's list object, so state changes made here show
     * in the caller's list.
     */
    private ArrayList<AuditionClassApplyInfo> applications = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    private Point imageSize = new Point(0, 0);
    private int screenWidth,itemWidth;
    public ClassApplyAdapter(Activity activity, ArrayList<AuditionClassApplyInfo> applyList)
    {
        this.activity = activity;
        this.applications = applyList;
        inflater = LayoutInflater.from(this.activity);
        screenWidth = StoreUtils.getScreenWidth(this.activity);
        // Half the screen width less 20dp, used as a square image size. Example: a 1080px screen
        // at 3x density gives 1080/2 - 60 = 480, so imageSize becomes 480x480.
        itemWidth = screenWidth/2-StoreUtils.dpToPx(this.activity,20.0F);
        imageSize.set(itemWidth,itemWidth);
    }

    @Override
    public int getItemCount()
    {
        return applications.size();
    }

    @Override
    public AuditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new AuditionViewHolder(inflater.inflate(R.layout.item_audition_class_apply, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditionViewHolder holder, int position)
    {
        AuditionClassApplyInfo classApplyInfo = applications.get(position);
        Glide.with(activity).load(classApplyInfo.mLessonFaceImg).into(holder.coverImage);
        holder.lessonText.setText(classApplyInfo.mLessonName);
        holder.nameText.setText("姓名："+classApplyInfo.mUserName);
        holder.timeText.setText("时间："+classApplyInfo.mStartDate+" "+classApplyInfo.mStartTime+"-"+classApplyInfo.mEndTime);
        // All three action views are hidden first so a recycled row keeps no buttons from its
        // previous state; the switch then shows only the ones for this state.
        holder.ignoreText.setVisibility(View.GONE);
        holder.ignoredText.setVisibility(View.GONE);
        holder.confirmText.setVisibility(View.GONE);
        // 0 asks the teacher to check whether the class took place, 1 means confirmed and 2 means
        // ignored. Any other value leaves the type text as the recycled row had it and keeps all
        // action views hidden.
        switch (classApplyInfo.mIsConfirm)
        {
            case 0:
                holder.typeText.setText("老师，请您确认核对是否上课");
                holder.ignoreText.setVisibility(View.VISIBLE);
                holder.confirmText.setVisibility(View.VISIBLE);
                holder.confirmText.setBackgroundResource(R.mipmap.ic_audition_class_apply);
                holder.confirmText.setText(R.string.jm_confirm_now_str);
                break;
            case 1:
                holder.typeText.setText("已确认上课");
                holder.confirmText.setVisibility(View.VISIBLE);
                holder.confirmText.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_c4c6d3_btn);
                holder.confirmText.setText(R.string.jm_confirmed_str);
                break;
            case 2:
                holder.typeText.setText("已忽略");
                holder.ignoredText.setVisibility(View.VISIBLE);
                holder.ignoredText.setText(R.string.jm_ignored_str);
                break;
        }
        // New listeners are made on each bind so each one captures this row's position.
        holder.contactLayout.setOnClickListener(new AuditionClickListener(position));
        holder.ignoreText.setOnClickListener(new AuditionClickListener(position));
        holder.confirmText.setOnClickListener(new AuditionClickListener(position));
    }

    public class AuditionViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout itemLayout;
        public LinearLayout contactLayout;
        public ImageView coverImage;
        public TextView typeText;
        public TextView lessonText;
        public TextView nameText;
        public TextView timeText;
        public TextView ignoreText;
        public TextView confirmText;
        public TextView ignoredText;

        public AuditionViewHolder(View view)
        {
            super(view);
            this.itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            this.contactLayout = (LinearLayout) view.findViewById(R.id.contact_view);
            this.coverImage = (ImageView) view.findViewById(R.id.cover_img);
            this.typeText = (TextView) view.findViewById(R.id.type_text);
            this.lessonText = (TextView) view.findViewById(R.id.lesson_text);
            this.nameText = (TextView) view.findViewById(R.id.name_text);
            this.timeText = (TextView) view.findViewById(R.id.time_text);
            this.ignoreText = (TextView) view.findViewById(R.id.ingore_text);
            this.confirmText = (TextView) view.findViewById(R.id.confirm_text);
            this.ignoredText = (TextView) view.findViewById(R.id.ingored_text);
        }
    }

    public class AuditionClickListener implements View.OnClickListener
    {
        private int position;
        public AuditionClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            if(StoreUtils.isFastDoubleClick())
            {
                return;
            }
            switch (view.getId())
            {
                case R.id.contact_view:
                    // Without CALL_PHONE, the permission is requested with code 2 and the click
                    // ends; no call is placed until the user taps again after granting it.
                    if (!hasPermissions(Manifest.permission.CALL_PHONE)) {
                        requestPermissions(2, Manifest.permission.CALL_PHONE);
                        return;
                    }
                    StoreUtils.callPhone(activity,applications.get(position).mPhone);
                    break;
                case R.id.ingore_text:
                    // Target state 2 marks the application as ignored.
                    new FreeClassConfirmRequest(activity, ClassApplyAdapter.this, applications.get(position), position, 2).confirmFreeClass();
                    break;
                case R.id.confirm_text:
                    // A confirmed item sends state 0, so the confirm button toggles it back to
                    // unconfirmed; any other state sends 1.
                    if(applications.get(position).mIsConfirm==1){
                        new FreeClassConfirmRequest(activity, ClassApplyAdapter.this, applications.get(position), position, 0).confirmFreeClass();
                        return;
                    }
                    new FreeClassConfirmRequest(activity, ClassApplyAdapter.this, applications.get(position), position, 1).confirmFreeClass();
                    break;
            }
        }
    }

    public boolean hasPermissions(String... permissions)
    {
        // Returns false at the first permission that is not granted; an empty argument list
        // returns true.
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // The toast shows at once, next to the system dialog, warning that refusing may keep the
        // app from working normally.
        Toast.makeText(activity, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void twoIntFilter(int position, int confirmState) {
        // The position must still index the list; the whole list is rebound, not just this row.
        applications.get(position).mIsConfirm = confirmState;
        notifyDataSetChanged();
    }
}
