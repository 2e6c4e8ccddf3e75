/*
 * Fragment-hosting base activity that hides the title bar and wraps runtime permission checks and
 * requests. Subclasses call hasPermission first, then requestPermission. The system answers
 * through onRequestPermissionsResult, which for request code 1 calls the overridable doYourNeedDo
 * hook when the first result is granted.
 */
package com.norrorix.education.store.a;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.norrorix.education.store.utils.Util;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
	}

	/** 判断权限是否集合里的权限都提前允许了 */
	public boolean hasPermission(String... permissions) {
		// Returns false at the first permission not granted; with no arguments the loop is skipped
		// and the result is true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** 快速创建权限 */
	protected void requestPermission(int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
		// The hint is shown as soon as the request is issued, before the user has answered.
		Util.toastMessage(this, "如果拒绝授权" + "," + "会导致应用无法正常使用");
	}

	/** 单个用户点击允许或拒绝授权后的操作 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Only request code 1 is handled here, and only grantResults[0] decides the outcome; other
		// codes fall through to default and do nothing.
		case 1:
			// 请求被中断时 grantResults 可能为空
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doYourNeedDo();
			} else {
				Util.toastMessage(this, "您拒绝授权" + "," + "会导致应用无法正常使用，可以在系统设置中重新开启权限");
			}
			break;

		default:
			break;
		}
	}

	/** 用户点击允许后的操作 */
	public void doYourNeedDo() {

	}
}
