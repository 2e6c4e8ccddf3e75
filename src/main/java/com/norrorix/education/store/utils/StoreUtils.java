/*
 * Static helpers shared by the app's screens: toasts and a loading dialog posted to the UI thread,
 * click debouncing, list paging checks, login fields kept through PreferenceUtils, request
 * parameter maps and JSON payloads, number and weekday formatting, and upcoming class start dates.
 * The login helpers share stored keys: saveLoginUid also overwrites firstLoginUid, isLoggedIn and
 * buildBaseParams read them, and logout clears them before it signals a Handler. Three static
 * fields hold process-wide state: the last accepted click time, the current toast and the current
 * loading dialog. Most UI helpers cast the given Context to Activity, so callers must pass an
 * Activity.
 */
package com.norrorix.education.store.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.user.LoginsActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.bean.StudentInfo;
import com.norrorix.education.store.bean.WorkItemInfo;
import com.norrorix.education.store.database.UserDao;
import com.norrorix.education.store.dialog.ToastDialog;
import com.norrorix.education.store.dialog.WaitDialog;
import com.norrorix.education.store.dialog.upload.UploadProgressDialog;
import com.norrorix.education.store.utils.cache.NativeImageLoader;
import com.norrorix.education.store.view.toast.ToastBuilder;
import com.norrorix.education.store.view.popup.BasePopupWindow;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 列表分页逻辑、文件/图片操作、参数构建等
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class StoreUtils {

    // Time in milliseconds of the last click that isFastDoubleClick let through; starting at 0
    // makes the first click pass.
    private static long lastClickTime = 0;
    // Holds only the most recent toast; each show call replaces it.
    private static ToastBuilder toast;
    // Dialog opened by showLoadingDialog; each call dismisses the previous one first, so this
    // helper keeps at most one open.
    private static ToastDialog loadingDialog;

    /**
     * ========== Toast ==========
     */
    public static final void showToast(Context mContext, String text) {
        // A null context does nothing; a non-null one must be an Activity or the cast throws.
        // runOnUiThread lets background threads call this.
        if (null != mContext) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null == toast) {
                        toast = new ToastBuilder((Activity) mContext);
                    }
                    // Whether or not the branch above ran, the field ends up holding the builder
                    // returned by makeText.
                    toast = ToastBuilder.makeText((Activity) mContext, text, 1200);
                    toast.show();
                }
            });
        }
    }

    public static final void showToastResId(Context mContext, int resId) {
        // The cast runs before the null check; null casts to null and is then skipped, but a
        // non-Activity context throws here.
        final Activity mContext2 = (Activity) mContext;
        if (null != mContext2) {
            mContext2.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null == toast) {
                        toast = new ToastBuilder(mContext2);
                    }
                    // The string is resolved inside the runnable, on the UI thread, from the
                    // caller's context.
                    toast = ToastBuilder.makeText(mContext2, mContext.getString(resId), 1200);
                    toast.show();
                }
            });
        }
    }

    public static final void showLoadingDialog(Context mContext, String message) {
        final Activity mContext2 = (Activity) mContext;
        if (null != mContext2) {
            mContext2.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The old dialog is dismissed and the field cleared before the new one is
                    // created, so the earlier dialog is not left on screen.
                    if (null != loadingDialog) {
                        loadingDialog.dismissNow();
                        loadingDialog = null;
                    }
                    loadingDialog = new ToastDialog(mContext2);
                    loadingDialog.showMessage(message);
                }
            });
        }
    }

    /**
     * ========== 时间/点击频率 ==========
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: an accepted click at 1000 stores 1000; a click at 1400 gives 400 and returns
        // true without updating the field, so the window is measured from the last accepted click;
        // a click at 1600 gives 600, returns false and is stored.
        long timeD = time - lastClickTime;
        // A difference of zero or less (same millisecond, clock set back) counts as a normal
        // click.
        if (0 < timeD && timeD < 530)
            return true;
        lastClickTime = time;
        return false;
    }

    /**
     * ========== 文件/图片操作 ==========
     */
    public static boolean isImageFile(String filename) {
        // Case-insensitive suffix check on .jpg, .png and .jpeg only; a null name throws.
        String tmp = filename.toLowerCase();
        return tmp.endsWith(".jpg") || tmp.endsWith(".png") || tmp.endsWith(".jpeg");
    }

    public static String extractFileSegment(String path, int type) {
        int indexOfSeprator = path.lastIndexOf("/");
        int indexOfDot = path.lastIndexOf(".");
        // Both a "/" and a "." must occur somewhere, so a bare "photo.jpg" with no directory gives
        // null.
        if (indexOfSeprator == -1 || indexOfDot == -1)
            return null;
        String result = null;
        // Example "/a/b/photo.jpg": type 0 gives "photo.jpg", type 1 gives ".jpg" with the dot,
        // and any other type behaves like 0.
        switch (type) {
            case 0:
                result = path.substring(indexOfSeprator + 1, path.length());
                break;
            case 1:
                result = path.substring(indexOfDot, path.length());
                break;
            default:
                result = path.substring(indexOfSeprator + 1, path.length());
                break;
        }
        return result;
    }

    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling is safe only after compress has written all bytes; the caller must not use the
        // bitmap afterwards.
        if (recycle)
            bmp.recycle();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return bytes;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Divides by 1024 twice to get megabytes and keeps at most one decimal: 1572864 gives
        // "1.5M", 1048576 gives "1M", and 10000 rounds to "0M". The default locale sets the
        // decimal separator.
        float r = (float) (size / 1024.0 / 1024.0);
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String p = decimalFormat.format(r);
        return p + "M";
    }

    /**
     * ========== 列表分页逻辑 ==========
     */
    public static void setFooterVisibility(View v, int listData, int topMargin) {
        // The footer shows only when the count is a positive multiple of 10: 20 shows it, 23 and 0
        // hide it. The negative top padding of topMargin pulls the hidden view out of the layout.
        if (listData > 0 && listData % 10 == 0) {
            v.setVisibility(View.VISIBLE);
            v.setPadding(0, 0, 0, 0);
        } else {
            v.setVisibility(View.GONE);
            v.setPadding(0, -topMargin, 0, 0);
        }
    }

    public static void setHeaderVisibility(View v, int listData, int topMargin) {
        // The header is hidden only for an empty list, with the same negative padding trick as the
        // footer.
        if (listData == 0) {
            v.setVisibility(View.GONE);
            v.setPadding(0, -topMargin, 0, 0);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setPadding(0, 0, 0, 0);
        }
    }

    public static int getPageCount(int size) {
        // Examples: 0 gives 1, 20 gives 3, 23 gives 4; a count not divisible by 10 adds 2 instead
        // of 1.
        if (size % 10 == 0) {
            return size / 10 + 1;
        } else {
            return size / 10 + 2;
        }
    }

    /**
     * ========== 用户登录信息（统一) ==========
     */
    public static void saveLoginUid(Context mContext, String uid) {
        // firstLoginUid is written with the same value first, so saving "" (as logout does) clears
        // both keys.
        setFirstLoginUid(mContext, uid);
        PreferenceUtils.getInstance().putString(mContext, "loginUid", uid);
    }

    public static String getLoginUid(Context mContext) {
        // isLoggedIn calls isEmpty on this result, so it relies on the "" default coming back when
        // the key is absent.
        return PreferenceUtils.getInstance().getString2(mContext, "loginUid", "");
    }

    public static void setFirstLoginUid(Context mContext, String firstUid) {
        PreferenceUtils.getInstance().putString(mContext, "firstLoginUid", firstUid);
    }

    public static String getFirstLoginUid(Context mContext) {
        return PreferenceUtils.getInstance().getString2(mContext, "firstLoginUid", "");
    }

    public static void setLoginUserId(Context mContext, String loginUserId) {
        PreferenceUtils.getInstance().putString(mContext, "loginUserId", loginUserId);
    }

    public static String getLoginUserId(Context mContext) {
        return PreferenceUtils.getInstance().getString2(mContext, "loginUserId", "");
    }

    public static void setLoginUserName(Context mContext, String userName) {
        PreferenceUtils.getInstance().putString(mContext, "loginUName", userName);
    }

    public static String getLoginUserName(Context mContext) {
        return PreferenceUtils.getInstance().getString2(mContext, "loginUName", "");
    }

    public static void setSchoolId(Context mContext, String schoolId) {
        PreferenceUtils.getInstance().putString(mContext, "SchoolId", schoolId);
    }

    public static String getSchoolId(Context mContext) {
        return PreferenceUtils.getInstance().getString2(mContext, "SchoolId", "");
    }

    public static boolean isLoggedIn(Context mContext) {
        // Only loginUid decides the login state; loginUserId, the user name and the school id are
        // not checked.
        return !getLoginUid(mContext).isEmpty();
    }

    /**
     * ========== 参数构建 ==========
     */
    public static HashMap<String, String> buildBaseParams(Context mContext) {
        HashMap<String, String> map = new HashMap<>();
        // Falls back to firstLoginUid when loginUid is empty; with both empty the id sent is "".
        // Since saveLoginUid writes both keys, the fallback differs only after a separate
        // setFirstLoginUid call.
        map.put("id", getLoginUid(mContext).isEmpty() ? getFirstLoginUid(mContext) : getLoginUid(mContext));
        // Device model, OS version and a fixed app tag joined with underscores.
        map.put("platform", DeviceUtils.getModel() + "_" + DeviceUtils.getOsVersion() + "_Android_1.9.1");
        map.put("version", "1");
        return map;
    }

    /**
     * ========== 窗口相关 ==========
     */
    public static int getStatusBarHeight(Context mContext) {
        Rect rect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height when the window is laid out; it
        // can be 0 otherwise.
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                // Fallback: reads the id of the platform's internal status_bar_height dimen by
                // reflection and resolves it in pixels. Any failure is swallowed and 0 is
                // returned.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
            }
        }
        return statusBarHeight;
    }

    /**
     * ========== 对话框关闭 ==========
     */
    public static void dismissWaitDialog(WaitDialog waitDialog) {
        // Null-safe, so callers can pass a dialog that was never created.
        if (null != waitDialog) {
            waitDialog.dismiss();
        }
    }

    public static void dismissUploadDialog(UploadProgressDialog uploadDialog) {
        if (null != uploadDialog) {
            uploadDialog.dismissDialog();
        }
    }

    /**
     * ========== 键盘 ==========
     */
    public static void hideSoftInputIfFocused(Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // 如果开启
            if (mActivity.getCurrentFocus() != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void hideSoftInput(Activity mActivity) {
        // peekDecorView returns null instead of creating the decor view, so this does nothing for
        // a window that has none yet.
        View ev = mActivity.getWindow().peekDecorView();
        if (ev != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ev.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    public static void toggleSoftInput2(Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling depends on the current state: it shows a hidden keyboard and hides a shown one,
        // so two calls restore the start state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftInputFromDecor(Activity mActivity) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getDecorView creates the decor view if needed, unlike the peekDecorView call in
        // hideSoftInput.
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * ========== Activity 过渡动画 ==========
     */
    public static void animateLeftIn(Context mContext) {
        ((Activity) mContext).overridePendingTransition(R.anim.layout_left_in, R.anim.layout_left_out);
    }

    // overridePendingTransition must follow finish() directly to apply to this exit, so the order
    // of the two calls matters.
    public static void finishWithRightTransition(Context mContext) {
        ((Activity) mContext).finish();
        ((Activity) mContext).overridePendingTransition(R.anim.layout_right_in, R.anim.layout_right_out);
    }

    // Must be called right after startActivity or finish for the transition to apply.
    public static void animateTopIn(Context mContext) {
        ((Activity) mContext).overridePendingTransition(R.anim.layout_top_in, R.anim.layout_top_out);
    }

    public static void finishWithBottomTransition(Context mContext) {
        ((Activity) mContext).finish();
        ((Activity) mContext).overridePendingTransition(R.anim.layout_bottom_in, R.anim.layout_bottom_out);
    }

    /**
     * ========== 字符串/格式化 ==========
     */
    public static String formatTwoDecimals(double input) {
        // Locale.ROOT keeps "." as separator; always two decimals, e.g. 1.5 gives "1.50" and 0
        // gives "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return decimalFormat.format(input);
    }

    public static String formatNumber(double input) {
        // No grouping and up to 11 fraction digits with trailing zeros dropped: 3.0 gives "3", 2.5
        // gives "2.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return decimalFormat.format(input);
    }

    public static String formatWeekdays(String repeatString) {
        // A null string throws here; an empty one returns "".
        if (repeatString.isEmpty())
            return "";
        StringBuffer sb = new StringBuffer();
        String[] dates = repeatString.split(",");
        // Exactly seven entries return "每天" whatever their values.
        if (dates.length == 7) {
            return "每天";
        }
        // Each entry is parsed as an index into AppConfig.weekdayNames, so "1,3" gives names[1] +
        // "," + names[3]; a non-numeric entry or an index outside the array throws.
        for (int i = 0; i < dates.length; i++) {
            if (sb.length() == 0) {
                sb.append(AppConfig.weekdayNames[Integer.valueOf(dates[i])]);
            } else {
                sb.append("," + AppConfig.weekdayNames[Integer.valueOf(dates[i])]);
            }
        }
        return sb.toString();
    }

    public static boolean isBlank(String text) {
        // Null, empty and whitespace-only strings all count as blank.
        return text == null || text.trim().isEmpty();
    }

    // Blank input is rejected before the regex; otherwise the whole string must be one of the
    // listed prefixes followed by exactly eight digits.
    public static boolean isValidPhone(String phone) {
        if (isBlank(phone)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$");
        return pattern.matcher(phone).matches();
    }

    /**
     * ========== 尺寸/屏幕 ==========
     */
    public static int dpToPx(Context mContext, float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: density 1.5
        // and 15dp give 22.5 + 0.5 = 23.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * ========== 弹窗 ==========
     */
    public static void dismissPopup(BasePopupWindow popWindow) {
        // Dismisses only a non-null window that is showing, so repeated calls are harmless.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * ========== 图片加载 ==========
     */
    public static void loadImage(String imageUrl, final ImageView imageView, Point displaySize, DisplayImageOptions options) {
        // The loader returns a bitmap at once when it has one; otherwise the callback sets it
        // later, and a null bitmap in the callback leaves the placeholder.
        Bitmap cachedBitmap = NativeImageLoader.getInstance().loadNativeImage(imageUrl, displaySize, options,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String uri) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

        // Shows the cached bitmap now, or the placeholder until the callback arrives.
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    /**
     * 异步加载网络图片
     */
    public static void loadImageAsync(String imageUrl, final ImageView imageView, Point displaySize, DisplayImageOptions options) {
        // Same flow as loadImage, but through loadOnLineImage for network images.
        Bitmap cachedBitmap = NativeImageLoader.getInstance().loadOnLineImage(imageUrl, displaySize, options,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String uri) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        } else {
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    /**
     * ========== 用户操作 ==========
     */
    public static void logout(Context mContext, final Handler mHandler, final int type) {
        // The local user row is deleted while loginUid still holds the id; clearing the uid first
        // would delete under "".
        UserDao.getInstance(mContext).deleteUser(getLoginUid(mContext));
        setLoginUserName(mContext, "");
        // Also clears firstLoginUid, so buildBaseParams sends an empty id afterwards.
        saveLoginUid(mContext, "");
        setLoginUserId(mContext, "");
        // The refresh runs only when a MainActivity instance exists.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().refreshBackgroundFragment();
        }
        // type becomes message.what, so the caller's Handler decides what follows the logout.
        mHandler.sendEmptyMessage(type);
    }

    public static boolean ensureLoggedIn(Context mContext) {
        // Returns false after opening the login screen; callers should stop the action on false.
        if (isLoggedIn(mContext)) {
            return true;
        } else {
            LoginsActivity.start(mContext);
            return false;
        }
    }

    /** 页面还在（非空且没有在结束） */
    public static boolean isActivityAlive(Context mContext) {
        // A non-null context must be an Activity, or the cast throws.
        return mContext != null && !((Activity) mContext).isFinishing();
    }

    public static void openUrl(Context mContext, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // With no app able to view the URI, startActivity throws ActivityNotFoundException.
        mContext.startActivity(intent);
    }

    public static void callPhone(Context mContext, String phone) {
        // checkSelfPermission on Context needs API 23, so the version check must come first. Below
        // API 23 or without the permission, nothing happens and nothing is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            dialIntent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(dialIntent);
        }
    }

    /**
     * ========== 班期/日期计算 ==========
     */
    public static void buildClassDates(ClassInfo mClassInfo) {
        String startDate = mClassInfo.mStartDate;
        String sDate = mClassInfo.mStartDate + " 00:00:00";
        String nowDate = DateUtil.currentDateHourMinute();
        // When DateUtil.isBeforeNow reports true the stored start date is kept; otherwise, with a
        // nonzero period, it moves forward by whole periods.
        if (DateUtil.isBeforeNow(sDate)) {

        } else if (0 != mClassInfo.mClassPeriodId) { // 以整周期为单位推移开始日期
            Integer daysBetween = Integer.valueOf(DateUtil.daysBetween(sDate, nowDate));
            // Example: 10 days apart with period 7 gives (10 / 7 + 1) * 7 = 14; 14 days apart
            // gives 21.
            int days = (daysBetween / mClassInfo.mClassPeriodId + 1) * mClassInfo.mClassPeriodId;
            String s1 = DateUtil.addDays(sDate, days);
            startDate = s1;
            // The midnight suffix is added again because sDate is passed back to addDays in the
            // loop below.
            sDate = s1 + " 00:00:00";
        }
        mClassInfo.mStartDateShow = startDate;
        if (0 != mClassInfo.mClassPeriodId) {
            // Adds two more dates one period apart, giving "S、S+7、S+14" for period 7; with period
            // 0 only the start date is shown.
            for (int i = 0; i < 2; i++) {
                String nextStartDate = DateUtil.addDays(sDate, mClassInfo.mClassPeriodId);
                mClassInfo.mStartDateShow = mClassInfo.mStartDateShow + "、" + nextStartDate;
                sDate = nextStartDate + " 00:00:00";
            }
        }
    }

    public static void buildEnrollDates(ClassInfo mClassInfo) {
        String startDate = mClassInfo.mStartDate;
        String sDate = mClassInfo.mStartDate + " 00:00:00";
        String nowDate = DateUtil.currentDateHourMinute();
        if (DateUtil.isBeforeNow(sDate)) {
        } else if (0 != mClassInfo.mClassPeriodId) {
            // Same forward shift by whole periods as buildClassDates.
            Integer daysBetween = Integer.valueOf(DateUtil.daysBetween(sDate, nowDate));
            int days = (daysBetween / mClassInfo.mClassPeriodId + 1) * mClassInfo.mClassPeriodId;
            String s1 = DateUtil.addDays(sDate, days);
            startDate = s1;
            sDate = s1 + " 00:00:00";
        }
        mClassInfo.mStartDateShow = startDate;
        if (0 != mClassInfo.mClassPeriodId || mClassInfo.mEnrollNums > 0) {
            // The loop runs once, so one further start date one period later is appended.
            for (int i = 0; i < 1; i++) {
                String nextStartDate = DateUtil.addDays(sDate, mClassInfo.mClassPeriodId);
                mClassInfo.mStartDateShow = mClassInfo.mStartDateShow + "、" + nextStartDate;
                sDate = nextStartDate + " 00:00:00";
            }
        }
    }

    public static String joinStudentNames(ArrayList<StudentInfo> mStudentList) {
        String userNames = "";
        // Names joined with "/": ["A", "B"] gives "A/B"; an empty list gives "" and a null list
        // throws.
        if (0 != mStudentList.size()) {
            for (int i = 0; i < mStudentList.size(); i++) {
                if (i == 0) {
                    userNames = userNames + mStudentList.get(i).mUserName;
                } else {
                    userNames = userNames + "/" + mStudentList.get(i).mUserName;
                }
            }
        }
        return userNames;
    }

    /**
     * ========== JSON 构建 ==========
     */
    public static JSONObject buildWorkItemJson(WorkItemInfo mItem, int childlen) {
        try {
            JSONObject logType = new JSONObject();
            // The time is put only when childlen is 0.
            if (childlen == 0) {
                logType.put("time", mItem.mAddTime);
            }
            logType.put("infotype", mItem.mInfoType);
            // Teacher items are tagged 1, all others 2.
            logType.put("listtype", mItem.mIsTeacher ? 1 : 2);
            // Each info type adds its own fields; values other than 1 to 4 keep only time,
            // infotype and listtype.
            switch (mItem.mInfoType) {
                case 1:
                    logType.put("text", mItem.mTextContent);
                    break;
                case 2:
                    logType.put("image", mItem.mResouseMd5Path);
                    logType.put("imagewidth", mItem.mImageWidth);
                    logType.put("imageheight", mItem.mImageHeigh);
                    break;
                case 3:
                    logType.put("mp3", mItem.mResouseMd5Path);
                    logType.put("mp3sec", mItem.mVoiceSecond);
                    break;
                case 4:
                    logType.put("filename", mItem.mDocumentName);
                    logType.put("filepath", mItem.mResouseMd5Path);
                    logType.put("filesize", mItem.mDocumentSize);
                    break;
            }
            return logType;
        } catch (Exception ex) {
            // On any exception the partly built object is dropped and an empty one is returned.
            return new JSONObject();
        }
    }
}
