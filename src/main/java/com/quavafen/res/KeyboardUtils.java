/*
 * Reads system bar sizes from the platform's own "android" dimension resources, derives a
 * keyboard-open threshold from them, and hides the soft keyboard. getKeyboardHeight builds on
 * getNavigationBarHeight, which, like getStatusBarHeight, goes through getSystemDimension, so a
 * missing resource or a null context yields 0 instead of an exception.
 */
package com.quavafen.res;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘、状态栏、导航栏尺寸
 */
public class KeyboardUtils {

    /**
     * 导航栏高度，没有时为0
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * 判断软键盘弹出的高度阈值：根视图底部与可见区域底部之差不超过此值时视为键盘收起
     * （导航栏高度加上屏幕高度的1/6，键盘至少有这么高）
     */
    public static int getKeyboardHeight(Activity activity) {
        // Example: a 1920 px tall display with a 126 px navigation bar gives 126 + 1920 / 6 = 126
        // + 320 = 446 px, with integer division.
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        return getNavigationBarHeight(activity) + screenHeight / 6;
    }

    /**
     * 收起软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static int getSystemDimension(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name does not exist on this device, and the next line
        // maps that to 0 px.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
