/*
 * A ViewPager whose swiping can be switched off. While canScroll is false, touch handling and
 * intercepting both return false without reaching ViewPager. Page changes made in code are
 * unaffected, because only the touch methods are overridden.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

  /**
   * Starts false, so swiping stays off until setCanScroll(true) is called.
   */
  private boolean canScroll = false;

  public ScrollableViewPager(Context context) {
    super(context);
  }

  public ScrollableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCanScroll(boolean canScroll) {
    this.canScroll = canScroll;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Short-circuits, so ViewPager never sees the event while scrolling is disabled.
    return canScroll && super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return canScroll && super.onInterceptTouchEvent(ev);
  }
}
