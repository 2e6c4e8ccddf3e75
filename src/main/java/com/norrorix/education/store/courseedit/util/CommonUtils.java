/*
 * Static helpers for the editor: screen size and dp/sp-to-pixel conversion from the display
 * metrics, bitmap resizing, an MD5 hex digest and a field-by-field copy of WareInfo. None of them
 * keeps state; each call works only from its arguments and the context's resources.
 */
package com.norrorix.education.store.courseedit.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.norrorix.education.store.courseedit.model.WareInfo;

import java.security.MessageDigest;


/**
 * 常用工具类
 *
 */
public class CommonUtils {

	/**
	 * 获取到屏幕宽度
	 * @param context 安卓上下文环境
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取到屏幕高度
	 * @param context 安卓上下文环境
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}	
	
	/**
     * dp转换成px
     *
     * @param dp
     *            dp值
     * @return px值
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5px. spToPx does the same with scaledDensity, which
        // also follows the user's font size setting.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * sp转换成px
     *
     * @param sp
     *            sp值
     * @return px值
     */
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
	 * 设置bitmap尺寸
	 * @param newWidth 需要设置的宽度
	 * @param newHeight 需要设置的高度
	 * @param sourceBit 传递过来的bitpam
	 * @return 缩放后的bitmap
	 */
	public static Bitmap scaleBitmap (int newWidth, int newHeight, Bitmap sourceBit){
		// Each axis is scaled on its own, so the aspect ratio changes whenever the target's does;
		// for example, 200x100 to 100x100 gives factors 0.5 and 1.0. Filtering is turned on for
		// smoother results.
		int width = sourceBit.getWidth();
		int height = sourceBit.getHeight();

		// 图片缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap= Bitmap.createBitmap(sourceBit, 0, 0, width, height,  matrix, true);
		return bitmap;

	}

    /**
     * MD5摘要算法
     * @param s 源字符串
     * @return 经过MD5摘要之后的十六进制字符串
     */
    public static String md5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };

        MessageDigest mdTemp;
        try {
            //使用MD5创建MessageDigest对象
            mdTemp = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        	// If no MD5 implementation is available, the error is printed and an empty string is
        	// returned instead of a hash.
        	ThrowableExtension.printStackTrace(e);
            return "";
        }

        //每个字符只取低8位
        char[] chars = s.toCharArray();
        byte[] strTemp = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            strTemp[i] = (byte) chars[i];
        }
        byte[] md = mdTemp.digest(strTemp);

        // Each digest byte becomes two lowercase hex characters, high nibble first; the & 0xf
        // drops the sign bits that >>> keeps from the byte's promotion to int. For example, byte
        // 0xAB gives "ab", and a 16-byte MD5 digest gives 32 characters.
        int j = md.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }

        return new String(str);
    }

    /**
     *
     * 拷贝Ware
     * @param sourceWare 源产品对象
     * @param destWare 目标产品对象
     * @return 返回产品对象
     */
    public static WareInfo copyWare(WareInfo destWare, WareInfo sourceWare) {

        // Assigns each listed field from source to destination and returns destWare itself; the
        // destination comes first in the argument list. Reference fields end up pointing to the
        // same objects in both.
        destWare.warename = sourceWare.warename;
        destWare.uid = sourceWare.uid;
        destWare.rid=sourceWare.rid;
        destWare.coverimgpath = sourceWare.coverimgpath;
        destWare.warediscription = sourceWare.warediscription;
        destWare.sortnum = sourceWare.sortnum;
        destWare.createtime = sourceWare.createtime;
        destWare.status =sourceWare.status;
        destWare.imgprefix = sourceWare.imgprefix;
        destWare.path = sourceWare.path;
        destWare.mpath = sourceWare.mpath;

        return destWare;
    }

}
