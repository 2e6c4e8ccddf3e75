/*
 * Lists signed-up students with their name, signup time and a Glide-loaded avatar. The same
 * listener type is set on the whole row and on the call icon, but only the call icon's id triggers
 * an action. That action dials the student's number when CALL_PHONE is granted, and otherwise
 * requests the permission and shows a toast.
 */
package com.norrorix.education.store.adapter.classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.norrorix.education.store.bean.StudentInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.CircleImageView;

import java.util.ArrayList;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentViewHolder> {
    private ArrayList<StudentInfo> students = new ArrayList<StudentInfo>();
    private Context context;
    private LayoutInflater inflater;

    public StudentListAdapter(Context context, ArrayList<StudentInfo> students) {
        this.context = context;
        this.students = students;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StudentViewHolder(inflater.inflate(R.layout
                .item_student_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        StudentInfo info = students.get(position);
        holder.itemView.setOnClickListener(new StudentCallClickListener(info));
        holder.callImage.setOnClickListener(new StudentCallClickListener(info));
        holder.nameText.setText(info.mUserName);
        // The signup time is followed by two spaces and a signup label.
        holder.timeText.setText(info.mAddTime+"  报名");
        // The placeholder shows until the avatar loads, and dontAnimate puts the loaded image in
        // without a transition.
        Glide.with(context)
                .load(info.mUserHead_Img)
                .placeholder(R.mipmap.ic_user_before_loading)
                .dontAnimate()
                .into(holder.headImage);
    }



    public class StudentViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText, timeText;
        public CircleImageView headImage;
        public LinearLayout itemView;
        private ImageView callImage;
        public StudentViewHolder(View itemView) {
            super(itemView);
            this.itemView = (LinearLayout)itemView.findViewById(R.id.item_view);
            timeText = (TextView)itemView.findViewById(R.id.time_text);
            nameText = (TextView)itemView.findViewById(R.id.name_text);
            headImage = (CircleImageView)itemView.findViewById(R.id.head_img);
            callImage = (ImageView)itemView.findViewById(R.id.call_img);
        }
    }
    public class StudentCallClickListener implements View.OnClickListener {
        private StudentInfo student;

        public StudentCallClickListener(StudentInfo student) {
            this.student = student;
        }
        @Override
        public void onClick(View v) {
            if(!StoreUtils.isFastDoubleClick())
            {
                switch (v.getId())
                {
                    case R.id.call_img:
                        callStudent(student);
                        break;
                }
            }
        }
    }

    /**
     * Without the permission, this tap only asks for it with request code 2 and does not place the
     * call.
     */
    private void callStudent(StudentInfo student) {
        if (!hasPermissions(Manifest.permission.CALL_PHONE)) {
            requestPermissions(2, Manifest.permission.CALL_PHONE);
        } else {
            StoreUtils.callPhone(context,student.mPhone);
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty argument list returns
     * true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions(int requestCode, String... permissions) {
        // The context is cast to Activity, so the adapter must be built with an Activity or this
        // throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        // requestPermissions does not wait for the user, so the toast appears while the permission
        // dialog is still open.
        Toast.makeText(context, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();

    }
}
