/*
 * Owns the recording popup. showRecordingDialog builds and shows a new dialog each time, the show
 * methods switch between the volume view and the cancel view, and dismissDialog closes it. Every
 * update method does nothing unless the dialog is currently showing.
 */
package com.norrorix.education.store.module.homework.voice.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;

public class RecordDialog {
    private Context context;
    private Dialog dialog;
    private RelativeLayout volumeLayout;
    private TextView volumeText;
    private RelativeLayout cancelLayout;
    private TextView cancelText;

    public RecordDialog(Context context) {
        this.context = context;
    }

    public void showRecordingDialog() {
        // A fresh Dialog and view set replace any earlier ones on every call, so the view fields
        // always point at the latest layout.
        dialog = new Dialog(context, R.style.Theme_audioDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager,null);

        dialog.setContentView(view);
        volumeLayout = (RelativeLayout) view.findViewById(R.id.dm_rl_bg);
        volumeText = (TextView) view.findViewById(R.id.dm_tv_txt);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.dm_rl_bg2);
        cancelText = (TextView) view.findViewById(R.id.dm_tv_txt2);

        dialog.show();
    }

    public void showRecording() {
        // The guard keeps calls made before the dialog exists, or after dismissal, from touching
        // stale views.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        volumeLayout.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);

        volumeLayout.setBackgroundResource(R.mipmap.ic_chatting_yuyin_voice_1);
        volumeText.setText(R.string.jm_up_for_cancel_str);
    }

    public void showWantToCancel() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        volumeLayout.setVisibility(View.GONE);
        volumeText.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);

        cancelLayout.setBackgroundResource(R.mipmap.ic_chatting_yuyin_cancel);
        cancelText.setText(R.string.want_to_cancle);
        cancelText.setBackgroundColor(context.getResources().getColor(R.color.color_red));
    }

    public void showTooShort() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // Reuses the cancel area with a different icon and text.
        cancelLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        volumeLayout.setVisibility(View.GONE);
        volumeText.setVisibility(View.GONE);

        cancelLayout.setBackgroundResource(R.mipmap.yuyin_gantanhao);
        cancelText.setText(R.string.time_too_short);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling the field makes the guards in the other methods return early until the next
            // showRecordingDialog.
            dialog = null;
        }
    }

    public void setVolumeLevel(int level) {
        // Clamped before the guard: 0 or 8 becomes 5, while 1 to 5 pass through, so level 4 looks
        // up the mipmap named ic_chatting_yuyin_voice_4.
        if (level <= 0 || level >= 6) {
            level = 5;
        }
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        int resId =
                context.getResources().getIdentifier("ic_chatting_yuyin_voice_" + level, "mipmap", context.getPackageName());
        volumeLayout.setBackgroundResource(resId);
    }

    public TextView getVolumeText() {
        // Null before the first showRecordingDialog; after a dismiss it still returns the last
        // dialog's view.
        return volumeText;
    }
}
