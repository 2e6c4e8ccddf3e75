/*
 * Bottom dialog showing a teacher's photo, name, phone number and WeChat id, with actions to dial
 * the number, copy the WeChat id to the clipboard, or close. The type passed in picks the contact
 * set: 1 uses the mCSPhone and mCSWeChat fields, and any other value uses mPhone and mWeChat. The
 * display, copy and dial code all repeat this choice. The constructor builds the window, then
 * initUI fills the views and bindListeners attaches clicks. Dialing first checks the call
 * permission and asks for it when it is missing.
 */
package com.norrorix.education.store.view.popup;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.TeacherInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.imageview.CircleImageView;

public class TeacherInfoDialog extends Dialog implements View.OnClickListener{

    private Activity activity;

    private View contentView;

    private CircleImageView headImage;

    private TextView nameText,wxBtn,phoneBtn,cancelBtn,copyText,dialText;

    private TeacherInfo teacher = new TeacherInfo();
    private int type=-1;

    public TeacherInfoDialog(Activity activity,TeacherInfo teacherInfo,int type) {

        super(activity, R.style.dialog_button);

        this.activity = activity;
        this.teacher = teacherInfo;
        this.type = type;

        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popupwindow_teacherinfo_bottom, null);
        this.setContentView(contentView);

        //popupwindow出现的地方
        getWindow().setGravity(Gravity.BOTTOM);

        //popupwindow出现时的动画
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);

        this.setCanceledOnTouchOutside(true);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Makes the window full width and content height. Together with bottom gravity, the panel
        // sits along the bottom edge of the screen.
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        //设置popupwindow的宽高
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(wl);

        // Dismiss when the touch is released above the panel
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Closes when a touch is released above the top of pop_layout. For example, with
                // the panel top at 500 px, a release at y = 300 closes the dialog. Returning true
                // consumes every touch on the content view.
                int viewTop = contentView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<viewTop){
                        dismiss();
                    }
                    view.performClick();
                }
                return true;
            }
        });
        // initUI must run before bindListeners, because the listeners are attached to views that
        // initUI looks up.
        initUI();
        bindListeners();
    }

    private void initUI() {
        nameText = (TextView) contentView.findViewById(R.id.name_text);
        copyText = (TextView) contentView.findViewById(R.id.copy_text);
        dialText = (TextView) contentView.findViewById(R.id.dial_text);
        phoneBtn = (TextView) contentView.findViewById(R.id.phone_btn);
        wxBtn = (TextView) contentView.findViewById(R.id.wx_btn);
        headImage = (CircleImageView) contentView.findViewById(R.id.head_img);
        cancelBtn = (TextView) contentView.findViewById(R.id.menu_cancel_btn);
        // ImageLoader fills headImage from mFaceimg without blocking this method, so the picture
        // appears once the load finishes.
        ImageLoader.getInstance().displayImage(teacher.mFaceimg, headImage);

        // For example, type 1 shows mCSPhone and mCSWeChat, while type 0 or the default -1 takes
        // the else branch and shows mPhone and mWeChat.
        if(type==1){
            Log.i("trh", "initUI: 试听");
            phoneBtn.setText("电话："+teacher.mCSPhone);
            wxBtn.setText("微信号："+teacher.mCSWeChat);
        }else{
            Log.i("trh", "initUI: 正式课听");
            phoneBtn.setText("电话："+teacher.mPhone);
            wxBtn.setText("微信号："+teacher.mWeChat);
        }
        Log.i("trh", "initUI: 正式课听"+teacher.mPhone+"试听课："+teacher.mCSPhone);
        nameText.setText("微信号："+teacher.mTeacherName);
    }

    private void bindListeners(){

        // Only the dial, copy and cancel views get click handlers. phoneBtn and wxBtn only display
        // text.
        dialText.setOnClickListener(this);
        copyText.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    private void copyWechat() {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Uses the same type rule as initUI, so the copied id matches the one shown.
        ClipData clipData = type==1 ? ClipData.newPlainText("Label", teacher.mCSWeChat) : ClipData.newPlainText("Label", teacher.mWeChat);

        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(activity, "复制成功!",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(StoreUtils.isFastDoubleClick()){
            return;
        }

        switch (v.getId()){
            case R.id.menu_cancel_btn:
                dismiss();
                break;
            case R.id.dial_text: {
                // Without CALL_PHONE, this asks for the permission with request code 2 and
                // returns, so nothing is dialed on this tap.
                if (!hasPermissions(Manifest.permission.CALL_PHONE)) {
                    // request code for the call permission
                    requestPermissions(2, Manifest.permission.CALL_PHONE);
                    return;
                }
                // Dials the number that matches the one displayed for this type.
                if(type==1)
                    StoreUtils.callPhone(activity, teacher.mCSPhone);
                else
                    StoreUtils.callPhone(activity, teacher.mPhone);
            }
                break;
            case R.id.copy_text:
                copyWechat();
                break;
        }
    }

    /**
     * Returns false at the first permission that is not granted. With no arguments the loop is
     * skipped and the result is true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // The toast appears as soon as the request is made, before the user answers the system
        // prompt.
        Toast.makeText(activity, "如果拒绝授权,会导致应用无法正常使用", Toast.LENGTH_SHORT).show();
    }

}
