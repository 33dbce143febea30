/*
 * Behavior for a CoordinatorLayout child that takes part in any nested scroll whose axes include
 * vertical, even combined with horizontal, and declines purely horizontal ones; every other
 * callback keeps the base defaults.
 */
package com.gardetor.xiongxionghua.widget.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class WebActionBarBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public WebActionBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }
}
