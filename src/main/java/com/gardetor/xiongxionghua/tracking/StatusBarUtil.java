/*
 * Controls the status bar: full-screen flags, status bar colour with matching icon contrast, and a
 * transparent action bar that fades in as the page scrolls. setTransparentActionBar and
 * setWebActionBarStyle undo each other. The status bar padding added by the first is stored in a
 * view tag, so the second removes exactly that amount, and neither adds or removes it twice.
 * updateActionBarAlpha is meant to be called on scroll after setTransparentActionBar.
 */
package com.gardetor.xiongxionghua.tracking;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavafen.view.component.WebActionBar;

/**
 * 状态栏：全屏、颜色、沉浸式标题栏
 */
public class StatusBarUtil {

    /** 沉浸式标题栏为状态栏加的上边距，记在标题栏的tag里，避免重复添加 */
    private static final int TAG_STATUS_BAR_PADDING = 0x7f5a0001;

    /** 滚动多少像素后沉浸式标题栏完全不透明 */
    private static final float OPAQUE_SCROLL_DP = 150f;

    /**
     * Null activities are ignored here and in disableFullScreen.
     */
    public static void enableFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void disableFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 状态栏颜色，浅色时状态栏图标用深色
     */
    public static void setStatusBarColor(Window window, int color) {
        // setStatusBarColor exists only from Lollipop, so older versions return without changes.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Window.setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
        // and the translucent flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light status bar flag exists from M. It is set for light colours so the icons turn
        // dark, and cleared otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isLightColor(color)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 沉浸式：页面延伸到透明的状态栏下，标题栏加上状态栏高度的上边距，背景透明（滚动时由updateActionBarAlpha显出）
     */
    public static void setTransparentActionBar(WebActionBar actionBar, Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the page draw under the now transparent status
        // bar.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        if (actionBar != null) {
            // The tag guard adds the status bar height only once, however many times this is
            // called.
            if (actionBar.getTag(TAG_STATUS_BAR_PADDING) == null) {
                int padding = getStatusBarHeight(actionBar);
                actionBar.setPadding(actionBar.getPaddingLeft(), actionBar.getPaddingTop() + padding,
                        actionBar.getPaddingRight(), actionBar.getPaddingBottom());
                actionBar.setTag(TAG_STATUS_BAR_PADDING, padding);
            }
            Drawable background = actionBar.getBackground();
            if (background != null) {
                // mutate keeps the alpha change from reaching other views that share the same
                // drawable state.
                background.mutate().setAlpha(0);
            }
        }
    }

    /**
     * 普通标题栏：取消沉浸，白色状态栏，去掉沉浸时加的上边距
     */
    public static void setWebActionBarStyle(WebActionBar actionBar, Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Clears the layout flags set by setTransparentActionBar, so content starts below the
            // status bar again.
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            decor.setSystemUiVisibility(flags);
            // White is light under isLightColor, so on M and later the status bar icons turn dark.
            setStatusBarColor(window, Color.WHITE);
        }
        if (actionBar != null) {
            Object padding = actionBar.getTag(TAG_STATUS_BAR_PADDING);
            // Only padding recorded by setTransparentActionBar is subtracted. Without the tag, the
            // padding is left as it is.
            if (padding instanceof Integer) {
                actionBar.setPadding(actionBar.getPaddingLeft(), actionBar.getPaddingTop() - (Integer) padding,
                        actionBar.getPaddingRight(), actionBar.getPaddingBottom());
                actionBar.setTag(TAG_STATUS_BAR_PADDING, null);
            }
            Drawable background = actionBar.getBackground();
            if (background != null) {
                background.mutate().setAlpha(255);
            }
        }
    }

    /**
     * 沉浸式标题栏随页面滚动显出背景
     *
     * @param scrollY         页面滚动距离
     * @param backgroundColor 标题栏背景色（#rrggbb，或图片url时按当前背景改透明度）
     * @param iconColor       未滚动时图标颜色
     * @param scrolledColor   背景显出一半以后的图标颜色，空时不变
     */
    public static void updateActionBarAlpha(int scrollY, WebActionBar actionBar, String backgroundColor,
                                            String iconColor, String scrolledColor) {
        if (actionBar == null) {
            return;
        }
        float opaqueScroll = OPAQUE_SCROLL_DP * actionBar.getResources().getDisplayMetrics().density;
        // The ratio is clamped to 0..1, so a negative scroll gives 0 and anything past the opaque
        // distance gives 255. At density 2, a scroll of 153 gives 130.
        int alpha = (int) (Math.max(0, Math.min(1f, scrollY / opaqueScroll)) * 255);

        Integer background = parseColor(backgroundColor);
        // A colour string replaces the background with that RGB at the computed alpha, and any
        // alpha in the string is ignored. Anything else, such as an image url, fades the current
        // drawable instead.
        if (background != null) {
            actionBar.setBackgroundColor(Color.argb(alpha, Color.red(background), Color.green(background),
                    Color.blue(background)));
        } else {
            Drawable drawable = actionBar.getBackground();
            if (drawable != null) {
                drawable.mutate().setAlpha(alpha);
            }
        }

        // scrolledColor is used only from alpha 128 on and only if it parses. Otherwise iconColor
        // is used, and if neither parses the tint stays unchanged.
        Integer tint = alpha >= 128 ? parseColor(scrolledColor) : null;
        if (tint == null) {
            tint = parseColor(iconColor);
        }
        if (tint != null) {
            actionBar.setTintColor(tint);
        }
    }

    private static Integer parseColor(String color) {
        // Only strings starting with "#" are parsed. Color.parseColor throws
        // IllegalArgumentException for bad ones, which gives null.
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isLightColor(int color) {
        // A weighted sum of the channels. White gives 255 and counts as light, while pure red
        // gives about 76 and counts as dark.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186;
    }

    private static int getStatusBarHeight(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status_bar_height dimension, giving 0 if it is not found.
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }
}
