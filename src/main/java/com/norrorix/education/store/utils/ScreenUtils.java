/*
 * Reports the full display size in pixels through the application's WindowManager, found via
 * MyApplication.getInstance(), so no Context argument is needed.
 */
package com.norrorix.education.store.utils;

import com.norrorix.education.store.a.MyApplication;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */
public final class ScreenUtils {

    /**
     * 获取屏幕宽度 
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Returns -1 when the window service is unavailable, so callers must check before using
        // the result as a size.
        if (wm == null){
            return -1;
        }
        Point point = new Point();
        // From API 17, getRealSize includes system bars such as the navigation bar. getSize on
        // older versions leaves them out, so the value differs between versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        // Follows the current rotation, so width and height swap when the device turns.
        return point.x;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null){
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }
}
