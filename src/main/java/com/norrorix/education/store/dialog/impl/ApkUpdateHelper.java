/*
 * Shows an update prompt built from a version label and a description whose escaped line breaks
 * become real ones. Confirming saves the download path and size to preferences and starts the
 * download service; cancelling only closes the prompt.
 */
package com.norrorix.education.store.dialog.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.education.store.R;
import com.norrorix.education.store.dialog.NormalDialog;
import com.norrorix.education.store.thread.download.ApkDownloadService;
import com.norrorix.education.store.utils.PreferenceUtils;

public class ApkUpdateHelper {
	/**
	 * 显示更新版本提示框
	 */
	public void showUpdateDialog(final Context context, final String apkPath, String updateDescrip, final long apkSize, String newVersionDescrip) {
		final NormalDialog dialog = new NormalDialog(context);
		// The text is split at each escaped "\n" (a backslash, then n), so each becomes a line break.
		// Example: the characters a\nb give the pieces "a" and "b".
		String[] content=updateDescrip.trim().split("\\\\n");
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append(context.getResources().getString(R.string.jm_current_update_version_str)+":"+newVersionDescrip+"\n");
		// Every piece except the last is followed by a newline. Example: version 2 with text a\nb
		// gives the label, ":2", then lines a and b.
		for (int i=0;i<content.length;i++){
			if (i<(content.length-1)){
				stringBuffer.append(content[i]+"\n");
			}else if (i==(content.length-1)){
				stringBuffer.append(content[i]+"");
			}
		}
		dialog.showMessage(stringBuffer.toString());
		
		dialog.setSureButton(R.string.jm_update_version_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Saved before startService is called; the intent itself carries no extras.
				PreferenceUtils.getInstance().putString(context, "apkPath", apkPath);
				PreferenceUtils.getInstance().putLong(context, "apkSize", apkSize);
				Intent intent = new Intent(context, ApkDownloadService.class);
				context.startService(intent);
			}
		});
		dialog.setCancelButton(R.string.jm_no_update_str, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
}
