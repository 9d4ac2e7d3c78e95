/*
 * Measures the whole display, system bars included, and returns the shorter side. A 1080×2340
 * screen gives 1080 in either orientation.
 */
package com.dalvezo.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * 真实屏幕短边的像素数，横竖屏相同
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
