/*
 * Static helpers shared across the app's screens: toasts and dialogs, input checks, login state,
 * soft keyboard and transitions, unit and number formatting, network checks, image loading and
 * class start dates. Login state lives in SharedPreferences under the keys "loginUid",
 * "loginUName" and "SchoolId". An empty uid means logged out, so isAlreadyLogin, getMap and
 * exitLogin all depend on that one value. The toast helpers keep one static ToastBuilder and one
 * static ToastDialog between calls, and do the UI work through Activity.runOnUiThread. Most
 * methods that take a Context cast it to Activity, so they need an Activity.
 */
package com.norrorix.education.store.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.db.UserDao;
import com.norrorix.education.store.dialog.ToastDialog;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.diy.UploadDialog;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.a.user.LoginsActivity;
import com.norrorix.education.store.view.popup.BasePopupWindow;
import com.norrorix.education.store.view.toast.ToastBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class Util {
	/**
	 * ---------------------------弹出提示--------------------------
	 */
	private static ToastDialog mToastDialog;
	// Holds the most recent in-app toast. It is reassigned on each call and is only touched on the
	// UI thread.
	private static ToastBuilder mAppMsg;

	// Can be called from any thread, because the work is posted with runOnUiThread. A null context
	// does nothing, and a non-Activity context throws ClassCastException at the cast. Each message
	// stays up for 1200 ms.
	public static final void toastMessage(final Context context, final String message) {
		if (context == null){
			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (mAppMsg == null){
					mAppMsg = new ToastBuilder((Activity) context);
				}
				// makeText builds a new toast each time, so the shared field always ends up
				// holding the newest one.
				mAppMsg = ToastBuilder.makeText((Activity) context, message, 1200);
				mAppMsg.show();
			}
		});
	}

	// Same as the String overload, but the text comes from a string resource. Casting null to
	// Activity is allowed, so the null check after the cast still works.
	public static final void toastMessage(final Context context, final int resId) {
		final Activity act = (Activity) context;
		if (act == null){
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAppMsg == null){
					mAppMsg = new ToastBuilder(act);
				}
				mAppMsg = ToastBuilder.makeText(act, context.getString(resId), 1200);
				mAppMsg.show();
			}
		});
	}

	// Only one ToastDialog is shown at a time. Any dialog still open is dismissed at once before a
	// new one replaces it in the static field.
	public static final void toastDialogMessage(final Context context, final int resId) {
		final Activity act = (Activity) context;
		if (act == null){
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToastDialog != null) {
					mToastDialog.dismissNow();
					mToastDialog = null;
				}
				mToastDialog = new ToastDialog(act);
				mToastDialog.showMessage(act.getString(resId));
			}
		});
	}

	// Same one-dialog-at-a-time rule as the resource-id overload, with literal text.
	public static final void toastDialogMessage(final Context context, final String message) {
		final Activity act = (Activity) context;
		if (act == null){
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToastDialog != null) {
					mToastDialog.dismissNow();
					mToastDialog = null;
				}
				mToastDialog = new ToastDialog(act);
				mToastDialog.showMessage(message);
			}
		});
	}

	/** 防止连点 */
	private static long lastClickTime = 0;

	// Returns true for a click that comes less than 330 ms after the last accepted click.
	// lastClickTime only moves forward on accepted clicks, so a fast burst stays blocked until 330
	// ms pass since the first one. If the clock goes backward, timeD is not positive, so the click
	// is accepted and the clock is reset.
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 330) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 登录名验证 */
	public static boolean isAccount(String account) {
		// Accepts 1 to 20 ASCII letters or digits, with nothing else. A null account throws from
		// matcher.
		String reg = "^[A-Za-z0-9]{1,20}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(account);
		return matcher.matches();
	}

	/** 密码验证 */
	public static boolean isPassword(Context context, String password) {
		// A password equal to the jm_normal_password_str resource is accepted at once, without the
		// format rule. Any other password must be 6 to 20 ASCII letters or digits.
		if (password.equals(context.getResources().getString(R.string.jm_normal_password_str))) {
			return true;
		} else {
			String reg = "^[A-Za-z0-9]{6,20}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(password);
			return matcher.matches();
		}
	}

	/**
	 * 判断文件合法性
	 */
	/** 图片 */
	public static boolean isImage(String filePath) {
		// Checks only the file extension, without case, so "A.JPG" counts. The file's contents are
		// never read.
		String tmp = filePath.toLowerCase();
		return tmp.endsWith(".jpg") || tmp.endsWith(".png")
				|| tmp.endsWith(".jpeg");
	}

	/** 音乐 */
	public static boolean isMusic(String filePath) {
		String tmp = filePath.toLowerCase();
		return tmp.endsWith(".mp3") || tmp.endsWith(".wma");
	}

	/** 视频 */
	public static boolean isVideo(String filePath) {
		String tmp = filePath.toLowerCase();
		return tmp.endsWith(".rmvb") || tmp.endsWith(".mp4")
				|| tmp.endsWith(".flv") || tmp.endsWith(".avi")
				|| tmp.endsWith(".mkv");
	}

	/** 图片地址是否有效 */
	public static boolean isAvailableImgUrl(String url) {
		// Rejects an empty string and a path ending in the file separator, which has no file name.
		// Null throws.
		return url.length() != 0 && !url.endsWith(File.separator);
	}

	/**
	 * 显示或隐藏底部
	 */
	public static void isShowFooterView(View view, int mCount, int mFooterViewHeight) {
		// The footer shows only when the count is a positive multiple of 10. For example, 20 shows
		// it, while 0 or 13 hides it. When hidden, a negative top padding equal to the footer
		// height also pulls the view out of the layout.
		if (mCount > 0 && mCount % 10 == 0) {
			view.setVisibility(View.VISIBLE);
			view.setPadding(0, 0, 0, 0);
		} else {
			view.setVisibility(View.GONE);
			view.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	/**
	 * 登陆UID
	 */
	public static void setLoginUid(Context context, String loginUid) {
		// Writing "" here logs the user out as far as isAlreadyLogin and getMap can tell.
		SharedPreferenceUtil.getIntance().insertStringData(context, "loginUid",
				loginUid);
	}

	public static String getLoginUid(Context context) {
		// Returns "" when no uid has been stored.
		return SharedPreferenceUtil.getIntance().getStringData(context,
				"loginUid", "");
	}

	/**
	 * 登陆用户名
	 */
	public static void setLoginUserName(Context context, String username) {
		SharedPreferenceUtil.getIntance().insertStringData(context,
				"loginUName", username);
	}

	public static String getLoginUserName(Context context) {
		return SharedPreferenceUtil.getIntance().getStringData(context,
				"loginUName", "");
	}

	/**
	 * 机构ID
	 */
	public static void setCurrentSchoolId(Context context, String schoolId) {
		SharedPreferenceUtil.getIntance().insertStringData(context, "SchoolId",
				schoolId);
	}

	public static String getCurrentSchoolId(Context context) {
		return SharedPreferenceUtil.getIntance().getStringData(context,
				"SchoolId", "");
	}

	/**
	 * 判断用户是否已登录
	 */
	public static boolean isAlreadyLogin(Context context) {
		// Logged in means a non-empty stored uid. isAlreadyLoginGo below uses the same test.
		String loginUserId = Util.getLoginUid(context);
		return !loginUserId.isEmpty();
	}

	/**
	 * 判断用户是否已登录
	 */
	public static boolean isAlreadyLoginGo(Context context) {
		String loginUserId = Util.getLoginUid(context);
		return !loginUserId.isEmpty();
	}

	public static int getStatusHeight(Context activity) {
		int statusHeight;
		Rect localRect = new Rect();
		((Activity)activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		if (0== statusHeight){
			try {
				// Fallback: reads the platform's internal status_bar_height dimension id through
				// reflection. Any failure is swallowed and the method returns 0.
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(resId);
			} catch (Exception ignored) {
			}
		}
		return statusHeight;
	}

	/** 下载大小 */
	public static String getDownloadText(long downloadSize, long apkSize) {
		// Converts the total size from bytes to MiB, then scales downloadSize by the same factor.
		// For example, apkSize 10485760 and downloadSize 5242880 give "5M/10M", and 1.5 MiB
		// formats as "1.5".
		float fapkSize = (float) (apkSize / 1024.0 / 1024.0);

		DecimalFormat df = new DecimalFormat("#.#");

		float downloadText = downloadSize * fapkSize / apkSize;

		return df.format(downloadText) + "M/" + df.format(fapkSize) + "M";
	}

	public static String getDownloadText(long downloadSize) {
		DecimalFormat df = new DecimalFormat("#.#");

		// Bytes to MiB with at most one decimal. For example, 1572864 gives "1.5M".
		float downloadText = (float) (downloadSize / 1024.0 / 1024.0);

		return df.format(downloadText) + "M";
	}

	public static void closeDialog(WaitDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void closeDialog(UploadDialog dialog) {
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	/**
	 * 隐藏软件盘
	 */
	public static void hideSoftInputView(Activity activity) {
		InputMethodManager manager = ((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Does nothing when the window's soft input mode is exactly STATE_HIDDEN. It also needs a
		// focused view, because the hide call needs that view's window token.
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (activity.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInputView2(Activity activity) {
		// peekDecorView returns null instead of creating the decor view, so a window that is not
		// set up yet is skipped.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void openSoftInputView(Activity activity) {
		InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is a toggle, so it hides the keyboard if it is already showing.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hideSoftInputView3(Activity act) {
		InputMethodManager imm =
				(InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getDecorView creates the decor view if needed, so this works without a focused view.
		imm.hideSoftInputFromWindow(
				act.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 打开Activity
	 */
	public static void openActivity(Context context) {
		((Activity) context).overridePendingTransition(R.anim.layout_left_in,
				R.anim.layout_left_out);
	}

	/**
	 * 关闭Activity
	 */
	public static void closeActivity(Context context) {
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.layout_right_in,
				R.anim.layout_right_out);
	}

	/**
	 * Bitmap转byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. Recycling must come after
		// compress, and once recycled the caller's bitmap can no longer be drawn.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect. The bytes were already copied by
			// toByteArray.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * JS编码格式
	 */
	public static String encodeURLComponentForJs(String sparam) {
		String encodeStr = "";
		try {
			// URLEncoder does form encoding, so the replacements below turn its output into
			// something close to JavaScript's encodeURI. A space becomes "+", and that "+" is
			// first changed to %20.
			encodeStr = URLEncoder.encode(sparam, "UTF-8");
			// This must run before "%2B" is turned back into "+". Otherwise literal plus signs
			// would become %20.
			encodeStr = encodeStr.replace("+", "%20");
			encodeStr = encodeStr.replace("%21", "!");
			encodeStr = encodeStr.replace("%27", "'");
			encodeStr = encodeStr.replace("%28", "(");
			encodeStr = encodeStr.replace("%29", ")");
			encodeStr = encodeStr.replace("%7E", "~");
			encodeStr = encodeStr.replace("%23", "#");
			encodeStr = encodeStr.replace("%2C", ",");
			encodeStr = encodeStr.replace("%3F", "?");
			encodeStr = encodeStr.replace("%40", "@");
			encodeStr = encodeStr.replace("%26", "&");
			encodeStr = encodeStr.replace("%2B", "+");
			encodeStr = encodeStr.replace("%3D", "=");
			encodeStr = encodeStr.replace("%2F", "/");
			encodeStr = encodeStr.replace("%24", "$");
			encodeStr = encodeStr.replace("%3A", ":");
			encodeStr = encodeStr.replace("%3B", ";");
		} catch (UnsupportedEncodingException e) {
		}
		// Returns "" if UTF-8 is reported unsupported.
		return encodeStr;
	}

	/**
	 * PX转DP
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up for positive values. For example, 25 px at
		// density 2.0 gives 12.5 + 0.5, which is 13 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * DP转PX
	 */
	public static int dip2px(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 3.0 gives 30 px. Negative inputs are rounded toward zero
		// after the +0.5, so they do not round symmetrically.
		return (int) (px * scale + 0.5f);
	}

	/**
	 * PX转SP
	 */
	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font scale, unlike density.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * SP转PX
	 */
	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 评论或点赞显示
	 */
	public static String editCount(int mCount) {
		if (mCount > 9999) {
			// Integer division truncates: 25000 gives "2万" and 19999 gives "1万". Values up to 9999
			// are shown as they are.
			return mCount / 10000 + "万";
		} else {
			return String.valueOf(mCount);
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取时间
	 */
	public static String getTimeNow(Context context) {
		Date date = new Date(System.currentTimeMillis());
		// Uses the default time zone and locale. The context parameter is not used.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	public static String getTimeNow2(Context context) {
		Date date = new Date(System.currentTimeMillis());
		// Uses four spaces between the date and the time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 */
	public static boolean canMakeSmores() {
		// True on API 23 (M) or newer.
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
	}

	/**
	 * @return 网络判断
	 */
	public static boolean networkStatusOK(Context context) {
		boolean netStatus = false;
		try {
			// Counts as online only if there is an active network that is both available and
			// connected. Any exception, such as a missing permission, leaves the result false.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo localNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (localNetworkInfo != null) {
				if (localNetworkInfo.isAvailable()) {
					if (localNetworkInfo.isConnected()) {
						netStatus = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return netStatus;
	}

	/**
	 * @param arrayList 删除arraylist的值
	 */
	public static void clearArrayList(ArrayList<String> arrayList) {
		if (arrayList != null && arrayList.size() > 0) {
			arrayList.clear();
		}
	}

	/** 判断字符串是否空 */
	public static boolean stringIsNull(String string) {
		// Unlike isEmptyString, a string of only whitespace is not treated as empty here.
		return string == null || string.isEmpty();
	}

	/** 关闭PopupWindow */
	public static void closePopupWindow(BasePopupWindow mPopupWindow) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/** 公共请求参数 */
	public static HashMap<String, String> getMap(Context context){
		// Common request parameters. When logged out, "id" is "".
		HashMap<String,String> map = new HashMap<>();
		map.put("id",Util.getLoginUid(context));
		map.put("platform", "Android_ED - 1.0");
		map.put("version", "1");
		return map;
	}

	/** 判断字符串是否为空 */
	public static boolean isEmptyString(String mString) {
		// Treats null, "" and text that is only whitespace as empty.
		if (mString == null || mString.trim().isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * 手机号有效性验证
	 */
	public static boolean isMobileNO(String mobiles) {
		if(isEmptyString(mobiles)){
			return false;
		}
		// Needs exactly 11 characters: a three-character prefix from the listed patterns, then 8
		// digits. Note that 15[^4] matches any character other than '4' in the third position.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/** 获取已选中数组的下标 */
	public static int getPosition(Context context, String[] mStrArr,
			String mStr) {
		// Returns 0 in both cases: when mStr is empty (after showing an error toast) and when no
		// element matches. The caller cannot tell these apart from a real match at index 0.
		int position = 0;
		if (Util.isEmptyString(mStr)) {
			Util.toastMessage(context,
					context.getResources().getString(R.string.jm_error_commit_str));
			return position;
		}
		for (int i = 0; i < mStrArr.length; i++) {
			// The loop does not stop at the first match, so the last matching index is the one
			// returned.
			if (mStr.equals(mStrArr[i])) {
				position = i;
			}
		}
		return position;
	}

	public static void loadImagesNative(String imagePath, final ImageView imageView, Point mPoint, DisplayImageOptions mDisplayImageOptions) {
		// 加载本地图片
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint, mDisplayImageOptions, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Placeholder shown until the callback delivers the image.
			imageView.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

	public static void loadImagesOnLine(String imagePath, final ImageView imageView, Point mPoint, DisplayImageOptions mDisplayImageOptions){
		// 加载网络图片
		Bitmap bitmap2 = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mDisplayImageOptions, new NativeImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap2 != null) {
			imageView.setImageBitmap(bitmap2);
		} else {
			imageView.setImageResource(R.mipmap.ic_image_before_loading);
		}
	}

	/** 保留小数点后两位 */
	public static String getDouble(double price){
		// Always shows two decimals, for example 3.5 gives "3.50". DecimalFormat rounds half-even
		// by default. The decimal separator follows the default locale.
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(price);
	}

	/** 所有小数点 */
	public static String getDoubleNo(double price){
		// Locale.ROOT fixes '.' as the separator. There is no grouping, up to 11 decimals are
		// kept, and trailing zeros are dropped. For example, 2.50 gives "2.5" and 3.0 gives "3".
		DecimalFormat format = new DecimalFormat("###################.###########", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return format.format(price);
	}

	public static void exitLogin(Context context, Handler mHandler){
		// Clears the local user table and both stored login values, so isAlreadyLogin becomes
		// false. The handler then gets an empty message with what = 0.
		UserDao.getInstan(context).deleteAllUsers();
		Util.setLoginUserName(context, "");
		Util.setLoginUid(context, "");
		mHandler.sendEmptyMessage(0);
	}

	public  static boolean isLoginAndLogin(Context context){
		if (isAlreadyLogin(context)){
			return true;
		}else {
			// Returns false right after opening the login screen. The caller should not proceed, because
			// login finishes later.
			LoginsActivity.start(context);
			return false;
		}
	}

	public static void callPhone(Context context, String phoneNumber){
		// Places the call only on API 23+ and only when CALL_PHONE is granted. Otherwise nothing
		// starts and no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + phoneNumber);
				intent.setData(data);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * 计算开课日期
	 */
	public static void getStartTimesFree(ClassInfo mInfo) {
		// Computes up to three start dates joined by "、", and stores them in mStartDateShow.
		String old = mInfo.mStartDate;
		String nowStartTime = mInfo.mStartDate + " 00:00:00";
		String nowTime = DateUtil.currentDateHourMinute();
		boolean compares = DateUtil.isBeforeNow(nowStartTime);
		// When isBeforeNow reports false and the period is not 0, the first date moves forward by
		// whole periods. The non-zero check prevents division by zero.
		if (!compares && mInfo.mClassPeriodId != 0) {
			int daybuy = Integer.valueOf(DateUtil.daysBetween(nowStartTime, nowTime));
			// Example: a period of 7 with a day difference of 10 gives 10 / 7 + 1 = 2. The shown
			// date becomes the start date plus 14 days.
			int qiushu = daybuy / mInfo.mClassPeriodId + 1;// 先求出商
			old = DateUtil.addDays(nowStartTime, mInfo.mClassPeriodId * qiushu);
			nowStartTime = old + " 00:00:00";
		}
		mInfo.mStartDateShow = old;
		if (mInfo.mClassPeriodId != 0) {
			// Adds two more dates, one period apart each, for example start + 21 and start + 28
			// days.
			for (int i = 0; i < 2; i++) {
				String start_date = DateUtil.addDays(nowStartTime, mInfo.mClassPeriodId);
				nowStartTime = start_date + " 00:00:00";
				mInfo.mStartDateShow = mInfo.mStartDateShow + "、" + start_date;
			}
		}
	}

	/**
	 * 计算开课日期
	 */
	public static void getStartTimesBuy(ClassInfo mInfo) {
		String old = mInfo.mStartDate;
		String nowStartTime = mInfo.mStartDate + " 00:00:00";
		String nowTime = DateUtil.currentDateHourMinute();
		// The same forward shift as getStartTimesFree.
		boolean compares = DateUtil.isBeforeNow(nowStartTime);
		if (!compares && mInfo.mClassPeriodId != 0) {
			int daybuy = Integer.valueOf(DateUtil.daysBetween(nowStartTime, nowTime));
			int qiushu = daybuy / mInfo.mClassPeriodId + 1;// 先求出商
			old = DateUtil.addDays(nowStartTime, mInfo.mClassPeriodId * qiushu);
			nowStartTime = old + " 00:00:00";
		}
		mInfo.mStartDateShow = old;
		// Adds just one more date. This also runs when the period is 0 but mEnrollNums is
		// positive, and then the added date is the same as the first one.
		if (mInfo.mClassPeriodId != 0 || mInfo.mEnrollNums > 0) {
			for (int i = 0; i < 1; i++) {
				String start_date = DateUtil.addDays(nowStartTime, mInfo.mClassPeriodId);
				nowStartTime = start_date + " 00:00:00";
				mInfo.mStartDateShow = mInfo.mStartDateShow + "、" + start_date;
			}
		}
	}
}
