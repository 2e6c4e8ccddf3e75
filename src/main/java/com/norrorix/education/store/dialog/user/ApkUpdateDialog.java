/*
 * Builds an update prompt on a NormalDialog from a version name and release notes. Confirm
 * dismisses the dialog and saves the download URL under "apkPath" and the size under "apkSize" in
 * shared preferences; decline only dismisses. Nothing here starts a download.
 */
package com.norrorix.education.store.dialog.user;

import android.content.Context;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.utils.SharedPreferenceUtil;

/**
 * 软件升级
 */
public class ApkUpdateDialog {
    /**
     * content must be non-null, because it is processed before anything is shown.
     */
    public void update(final Context context, final String apkUrl,String content,
                   final long apkSize,final String versionName) {
        final NormalDialog dialog = new NormalDialog(context);
        // Escaped "\\n" sequences become newlines, other backslashes are removed, then the text is
        // split on newlines, e.g. "a\\nb" gives "a" and "b".
        String[] cmsg = content.replaceAll("\\\\+n", "\n").replace("\\","").trim().split("\n");
        StringBuffer sb = new StringBuffer();
        // The header line is a string resource, then ":", the version name and a newline.
        sb.append(context.getResources().getString(R.string.jm_current_update_version_str)+":"+versionName+"\n");
        // Rejoins the lines with "\n" and adds no trailing newline; for example, parts "a" and "b"
        // give "a\nb" after the header.
        for (int i = 0; i < cmsg.length; i++) {
            if (i < cmsg.length - 1) {
                sb.append(cmsg[i] + "\n");
            } else if (i == cmsg.length - 1) {
                sb.append(cmsg[i] );
            }
        }
        dialog.showMessage(sb.toString());
        dialog.setSureButton(R.string.jm_update_version_str,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferenceUtil.getIntance().insertStringData(context,"apkPath",apkUrl);
                SharedPreferenceUtil.getIntance().insertLongData(context,"apkSize",apkSize);
            }
        });
        dialog.setCancelButton(R.string.jm_no_update_str,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
