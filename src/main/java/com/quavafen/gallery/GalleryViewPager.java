/*
 * Decides, event by event, whether the pager takes a gesture or leaves it to the image page under
 * the finger. The down x is stored, and later single-finger moves ask that page's
 * canScrollHorizontally for the drag direction. Events with a second pointer are never
 * intercepted, so pinches reach the image. IllegalArgumentException from ViewPager's own handling
 * is reported as not handled.
 */
package com.quavafen.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 看图用的 ViewPager：双指操作交给图片；放大的图片还能朝拖动方向移动时，横向拖动也交给图片，
 * 到了图片边缘才翻页。
 */
public class GalleryViewPager extends ViewPager {

    /**
     * x of the first finger in view coordinates, used both for the drag distance and to find the
     * page being touched.
     */
    private float downX;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    return false;
                }
                float dx = event.getX() - downX;
                CompFullScreenTouchImageView image = imageAt(downX);
                // A rightward drag (dx above zero) needs the image to show more of its left side,
                // hence -1; only once that edge is reached does ViewPager get the move.
                if (image != null && dx != 0 && image.canScrollHorizontally(dx > 0 ? -1 : 1)) {
                    return false;
                }
                break;
            default:
                break;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // 多指切换时偶有无效的 pointer index
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** 触点 x 处显示的图片页。 */
    private CompFullScreenTouchImageView imageAt(float x) {
        // Children sit at content coordinates, so the scroll offset is added: at scrollX 1080 a
        // touch at x 100 maps to 1180, inside the second 1080-wide page.
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompFullScreenTouchImageView && child.getVisibility() == View.VISIBLE
                    && contentX >= child.getLeft() && contentX < child.getRight()) {
                return (CompFullScreenTouchImageView) child;
            }
        }
        return null;
    }
}
