/*
 * Converts dp to pixels using the system display density, and reads screen size from a context's
 * display metrics.
 */
package com.quavafen.util.display;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕密度换算工具
 */
public class DensityUtils {

    /**
     * dp转换为像素（四舍五入）
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
