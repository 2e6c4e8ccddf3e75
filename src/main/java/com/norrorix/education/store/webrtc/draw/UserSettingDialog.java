/*
 * The host activity becomes the listener in onAttach. onCreateDialog copies the member's voice and
 * write flags into mChecked, and the AlertDialog's check list updates that array as the user taps.
 * Only the confirm button builds a result, taking every other field from userSetting unchanged;
 * cancel just dismisses.
 */
package com.norrorix.education.store.webrtc.draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 老师设置一个成员的权限（发言、画笔）。调用方在 show 之前设置 userSetting；
 * 确认时把改过的一份新 UserSetting 交给宿主 activity，原来的不动。
 */
public class UserSettingDialog extends DialogFragment {
    public UserSetting userSetting = new UserSetting();
    private UserSettingDialogListener mListener;
    /**
     * Index 0 is voice and index 1 is writing, matching the order of the item labels, so the two
     * must change together.
     */
    private boolean[] mChecked;

    public interface UserSettingDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, UserSetting userSetting);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (UserSettingDialogListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the activity, so a host without the
            // interface fails when the dialog attaches rather than on confirm.
            throw new ClassCastException(activity.toString() + " must implement UserSettingDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mChecked is built afresh each time the dialog is created, so it always starts from the
        // current userSetting flags.
        mChecked = new boolean[]{userSetting.mControlVoice, userSetting.mControlWrite};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(userSetting.mUserName)
                .setMultiChoiceItems(new String[]{"允许发言", "允许使用画笔"}, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mChecked[which] = isChecked;
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are copied one by one, so a field added to UserSetting must be
                        // copied here too or the listener receives its default value.
                        UserSetting newSetting = new UserSetting();
                        newSetting.mUserId = userSetting.mUserId;
                        newSetting.mUserName = userSetting.mUserName;
                        newSetting.mIdentity = userSetting.mIdentity;
                        newSetting.mFaceImg = userSetting.mFaceImg;
                        newSetting.mControlVideo = userSetting.mControlVideo;
                        newSetting.mFullScreenVideo = userSetting.mFullScreenVideo;
                        newSetting.mControlVoice = mChecked[0];
                        newSetting.mControlWrite = mChecked[1];
                        mListener.onDialogPositiveClick(UserSettingDialog.this, newSetting);
                    }
                })
                .setNegativeButton("取消", null);
        return builder.create();
    }
}
