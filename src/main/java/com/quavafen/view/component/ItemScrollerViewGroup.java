/*
 * Lays its children side by side, one view width apart, and pages between them horizontally by
 * drag or fling, drawing a row of page indicator drawables over them. onInterceptTouchEvent
 * decides whether a gesture becomes a horizontal drag. onTouchEvent then moves the content with
 * scrollBy and, on release, chooses the previous, next or nearest page from the drag distance and
 * velocity. Page moves go through snapToScreen or scrollToNextPage, which start the Scroller, set
 * currentPage and notify the ScreenChangeListener. computeScroll then steps the animation through
 * a scrollTo that is clamped to the range onMeasure computes. Both touch methods share touchState,
 * the last and initial touch points, residualOffset, accumulatedDistance and the VelocityTracker
 * for one gesture.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.gardetor.xiongxionghua.R;

/**
 * Indicators appear only once both indicator drawables are set and there are at least two
 * children. Until then only the pages are drawn.
 */
public class ItemScrollerViewGroup extends ViewGroup {
    /**
     * onScreenChanged is called when a snap starts, not when its animation ends, and curIndex may
     * equal lastIndex when a drag snaps back to the same page.
     */
    public interface ScreenChangeListener {
        /**
         * This method will be notified with current screen index and last screen
         * index.
         */
        public void onScreenChanged(int curIndex, int lastIndex);

        /**
         * Called when the content is dragged past the last page.
         */
        public void onReachEnd();
    }

    /**
     * Consulted only when the finger moves left, toward later pages. Returning false swallows that
     * movement and prevents paging forward on release.
     */
    public interface ScrollChecker {
        boolean isScrollAllowed();
    }

    private static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        /**
         * Quintic ease-out, (t-1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1,
         * so most of the distance is covered early in the animation.
         */
        public float getInterpolation(float t) {
            t -= 1.0F;
            return t * t * t * t * t + 1.0F;
        }
    }

    /**
     * Compared with accumulatedDistance in raw pixels; it is not scaled by density.
     */
    private static final int MIN_FLING_DISTANCE = 25; // fling时最小的移动距离
    /**
     * On a 1080 px wide view a drag must exceed 432 px to change page without a fling.
     */
    private static final float SWIPE_WIDTH_RATIO = 0.4f; // 超过此比例，切屏
    /**
     * Used by snapToDestination; SCROLL_DURATION_MS is used by smoothScrollToPage and
     * scrollToNextPage.
     */
    private static final int SNAP_DURATION_MS = 500; // 滑动时长（毫秒）
    private static final int TOUCH_STATE_IDLE = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int SCROLL_DURATION_MS = 500;
    /**
     * Equal to the -1 that MotionEvent.findPointerIndex returns for an unknown id, which is why
     * onTouchEvent compares a pointer index against it.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Left edge of the indicator row, computed in onLayout so the row is centred.
     */
    private int indicatorStartX;
    private int indicatorBottomPadding;
    private int indicatorSpacing;
    /**
     * When true, one more indicator is drawn than there are children.
     */
    private boolean extraIndicator;
    private Drawable normalIndicator;
    private Drawable selectedIndicator;
    private ScreenChangeListener screenChangeListener;
    private ScrollChecker scrollChecker;
    private boolean clickPending;
    private float density;
    /**
     * Both scroll bounds are set in onMeasure; until the first measure both are 0, so every scroll
     * is clamped to 0.
     */
    private int maxScrollX;
    private int minScrollX;
    private int pagingTouchSlop;
    private int maxFlingVelocity;
    private float lastTouchX;
    private float lastTouchY;
    private float initialDownX;
    private float initialDownY;
    /**
     * Total absolute horizontal finger travel since the down. On release it separates a real fling
     * from a fast twitch in place.
     */
    private float accumulatedDistance;
    /**
     * Fractional pixel left over when scrollBy truncates a drag step, carried into the next step.
     * A delta of 2.7 scrolls 2 and keeps 0.7; a further 0.5 then gives 1.2, which scrolls 1 and
     * keeps 0.2.
     */
    private float residualOffset;

    /**
     * 500 dp per second converted to pixels in init; at density 3 that is 1500 px/s.
     */
    private int flingVelocityThreshold; // fling时切换的速度阀值

    private final String logTag = "ItemScrollerViewGroup";
    private boolean debugEnabled = false;

    /**
     * When true, onMeasure widens the scroll range by half a width on each side.
     */
    private boolean centerFirstPage; // 第一屏是否居中

    /**
     * Selects the paging slop (true) or the normal touch slop (false) as the horizontal distance
     * that starts a drag in checkStartDrag.
     */
    private boolean horizontalFirst; // 水平滚动优先

    private int touchSlop; // 超过此距离视为滑动
    /**
     * Id of the pointer whose X drives the drag; INVALID_POINTER between gestures.
     */
    private int activePointerId; // 多点触摸

    private Scroller scroller; // 滑动
    /**
     * Obtained lazily by trackVelocity and released by recycleVelocityTracker at the end of a
     * touch.
     */
    private VelocityTracker velocityTracker;

    /**
     * Each constructor sets the same defaults and then calls init, which needs the context and
     * resources that exist only after super.
     */
    public ItemScrollerViewGroup(Context context) {

        super(context);
        scroller = null;
        centerFirstPage = false;
        horizontalFirst = true;
        touchSlop = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        activePointerId = INVALID_POINTER;
        velocityTracker = null;
        currentPage = 0;
        touchState = TOUCH_STATE_IDLE;
        needDrawIndicator = true;

        init();
    }

    public ItemScrollerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = null;
        centerFirstPage = false;
        horizontalFirst = true;
        touchSlop = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        activePointerId = INVALID_POINTER;
        velocityTracker = null;
        currentPage = 0;
        touchState = TOUCH_STATE_IDLE;
        needDrawIndicator = true;

        init();
    }

    public ItemScrollerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = null;
        centerFirstPage = false;
        horizontalFirst = true;
        touchSlop = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        activePointerId = INVALID_POINTER;
        velocityTracker = null;
        currentPage = 0;
        touchState = TOUCH_STATE_IDLE;
        needDrawIndicator = true;

        init();
    }

    private void init() {
        // The Scroller uses the ease-out interpolator above for every page animation.
        scroller = new Scroller(this.getContext(), new ScrollInterpolator());
        ViewConfiguration viewconfiguration = ViewConfiguration.get(this.getContext());
        touchSlop = viewconfiguration.getScaledTouchSlop();
        pagingTouchSlop = viewconfiguration.getScaledPagingTouchSlop();
        maxFlingVelocity = viewconfiguration.getScaledMaximumFlingVelocity();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        density = displaymetrics.density;
        flingVelocityThreshold = (int) (500.0F * density);
        // Both indicator metrics come from dimension resources; setIndicatorBottomPadding can
        // replace the padding later.
        indicatorSpacing = getResources().getDimensionPixelSize(R.dimen.fv);
        indicatorBottomPadding = getResources().getDimensionPixelSize(R.dimen.fu);
    }

    /**
     * Holds a single listener; each call replaces the previous one, and null stops notifications.
     */
    public void setScreenChangeListner(ScreenChangeListener screenchangelistener) {
        screenChangeListener = screenchangelistener;
    }

    public void setScrollChecker(ScrollChecker scrollchecker) {
        scrollChecker = scrollchecker;
    }

    /**
     * Called by the framework while drawing. While the Scroller runs, each frame moves to its
     * position through the clamped scrollTo and asks for another frame; once computeScrollOffset
     * returns false the chain stops.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Returning true takes the gesture away from the children. Velocity is tracked here too, so
     * the tracker already holds the moves the children saw before the drag began.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        try {
            trackVelocity(motionevent);
            int childCount = this.getChildCount();
            if (childCount <= 0) {
                // With no children there is nothing to page, so the ViewGroup default decides.
                return super.onInterceptTouchEvent(motionevent);
            }

            int action = motionevent.getAction();
            // Once dragging, every further move is claimed for onTouchEvent.
            if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {

                if (debugEnabled) {
                    Log.e(logTag, "onInterceptTouchEvent - action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING");
                    Log.e(logTag, "onInterceptTouchEvent - return:true");
                }
                return true;
            }
            float x = motionevent.getX();
            float y = motionevent.getY();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (debugEnabled) {
                    Log.e(logTag, "onInterceptTouchEvent down");
                }
                lastTouchX = x;
                initialDownX = x;
                lastTouchY = y;
                initialDownY = y;
                residualOffset = 0.0F;
                accumulatedDistance = 0.0F;
                activePointerId = motionevent.getPointerId(0);
                // A down taken by a child is no click of the pager; onTouchEvent sets it again.
                clickPending = false;
                // A down while an animation is still running is intercepted at once, so this group
                // handles the touch and can catch the moving page.
                touchState = scroller.isFinished() ? TOUCH_STATE_IDLE : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (debugEnabled) {
                    Log.e(logTag, "onInterceptTouchEvent up or cancel");
                }
                // An up or cancel with no drag leaves touchState idle, so the children keep
                // handling taps.
                endTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                if (debugEnabled) {
                    Log.e(logTag, "onInterceptTouchEvent move");
                }
                // lastTouchX and lastTouchY do not move during intercepted moves until a drag
                // starts, so these are the totals since the down.
                float dx = motionevent.getX() - lastTouchX;
                float dy = motionevent.getY() - lastTouchY;
                // 垂直方向移动较多时不拦截
                if (Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }

                // A drag can start only while a pointer is being tracked.
                if (activePointerId != INVALID_POINTER) {
                    checkStartDrag(motionevent);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Hands the drag to the remaining finger and drops the velocity history of the
                // lifted one.
                handlePointerUp(motionevent);
                recycleVelocityTracker();
                break;

            default:
                break;
            }

            if (debugEnabled) {
                Log.e(logTag, "onInterceptTouchEvent - mTouchState:" + touchState);
                Log.e(logTag, "onInterceptTouchEvent - return:" + (touchState != TOUCH_STATE_IDLE));
            }

        } catch (Exception e) {
            // On an exception the trace is printed and the current touchState still decides the
            // result.
            e.printStackTrace();
        }

        return this.touchState != TOUCH_STATE_IDLE;
    }

    /**
     * Starts a drag only on horizontal travel. The vertical test lets a check run, but dy alone
     * never sets startDrag. With a touch slop of 24 and a paging slop of 48, dx = 30 starts a drag
     * only when horizontalFirst is false, while dx = 50 starts one either way.
     */
    private void checkStartDrag(MotionEvent motionevent) {

        int pointerIndex = motionevent.findPointerIndex(activePointerId);
        if (pointerIndex != -1) {
            float x = motionevent.getX(pointerIndex);
            float y = motionevent.getY(pointerIndex);
            int dx = (int) Math.abs(x - lastTouchX);
            int dy = (int) Math.abs(y - lastTouchY);
            int slop = touchSlop;
            boolean pagingSlopExceeded = dx > pagingTouchSlop;
            boolean horizontalSlopExceeded = dx > slop;
            boolean verticalSlopExceeded = dy > slop;
            if (horizontalSlopExceeded || pagingSlopExceeded || verticalSlopExceeded) {
                boolean startDrag;
                if (horizontalFirst) {
                    startDrag = pagingSlopExceeded;
                } else {
                    startDrag = horizontalSlopExceeded;
                }
                if (startDrag) {
                    touchState = TOUCH_STATE_SCROLLING;
                    // The slop distance counts toward fling travel. lastTouchX then jumps to the
                    // finger, so the first scrollBy does not jump by the slop.
                    accumulatedDistance += Math.abs(lastTouchX - x);
                    lastTouchX = x;
                    residualOffset = 0.0F;
                }
            }
        }
    }

    /**
     * Clears per-gesture state but leaves the Scroller alone, so a snap started just before keeps
     * animating.
     */
    private void endTouch() {

        recycleVelocityTracker();
        touchState = TOUCH_STATE_IDLE;
        activePointerId = INVALID_POINTER;

    }

    /**
     * Acts only when the lifted pointer is the active one. It switches to the other finger (index
     * 0 or 1) and resets the reference points to it, so the content does not jump.
     */
    private void handlePointerUp(MotionEvent motionevent) {
        int action = motionevent.getAction();
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (motionevent.getPointerId(pointerIndex) == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // initialDownX moves too, so the release's deltaX and the reach-end test measure from
            // the new finger.
            lastTouchX = initialDownX = motionevent.getX(newPointerIndex);
            lastTouchY = motionevent.getY(newPointerIndex);
            residualOffset = 0.0F;
            activePointerId = motionevent.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Always returns true, so the group keeps the whole gesture once it gets the down. With one
     * child there is no paging, and an up counts as a click.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {

        try {
            if (getChildCount() <= 1) {
                if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            }

            if (this.getChildCount() <= 0) {
                return super.onTouchEvent(motionevent);
            }

            trackVelocity(motionevent);

            // During a drag this is the active finger's index; getX then reads that finger.
            int pointerIndex = motionevent.findPointerIndex(activePointerId);
            float x = motionevent.getX(pointerIndex);
            switch (motionevent.getAction()) {
            case MotionEvent.ACTION_UP:
                // Set only when the down reached this method and the finger never moved past
                // touchSlop.
                if (clickPending) {
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (debugEnabled) {
                    Log.e(logTag, "onTouchEvent up or cancel");
                }
                // A finger that moved left (toward later pages) does not page on when the checker
                // refuses: a drag snaps to the nearest page and the touch ends.
                if (scrollChecker != null && lastTouchX - x > 0.0f && !scrollChecker.isScrollAllowed()) {
                    // Only a drag has left the content between pages; a tap needs no snap.
                    if (touchState == TOUCH_STATE_SCROLLING) {
                        snapToDestination();
                    }
                    endTouch();
                    return true;
                }

                if (touchState == TOUCH_STATE_SCROLLING) {
                    // Velocity in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    // Measured from the down point, so it is the net drag of the whole gesture.
                    int deltaX = (int) (x - initialDownX);
                    int width = getMeasuredWidth();
                    boolean passedRatio = Math.abs(deltaX) > width * SWIPE_WIDTH_RATIO;

                    // Adds the movement since the last scroll step before deciding.
                    accumulatedDistance += Math.abs(lastTouchX + residualOffset - x);
                    boolean isFling = accumulatedDistance > MIN_FLING_DISTANCE
                            && Math.abs(velocityX) > this.flingVelocityThreshold;

                    boolean movedLeft = deltaX < 0;
                    boolean flingLeft = velocityX < 0;
                    // A fling overrides the direction of deltaX. With width 1080, a deltaX of +500
                    // with slow velocity goes to the previous page. A deltaX of -200 with
                    // velocityX of -2000 at a threshold of 1500 goes to the next page. At the
                    // first or last page the choice falls through to snapToDestination.
                    if (((passedRatio && !movedLeft && !isFling) || (isFling && !flingLeft)) && currentPage > 0) {
                        smoothScrollToPage(currentPage - 1);
                    } else if (((passedRatio && movedLeft && !isFling) || (isFling && flingLeft))
                            && currentPage < getChildCount() - 1) {
                        smoothScrollToPage(currentPage + 1);
                    } else {
                        snapToDestination();
                    }
                }

                endTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                if (debugEnabled) {
                    Log.e(logTag, "onTouchEvent move");
                }
                // During a drag, lastTouchX is the point of the last scroll step.
                int distance = (int) Math.abs(lastTouchX - x);
                // A refused leftward move is consumed without scrolling or changing state.
                if (scrollChecker != null && lastTouchX - x > 0.0f && !scrollChecker.isScrollAllowed()) {
                    return true;
                }

                if (distance > touchSlop) {
                    // Moving past touchSlop turns the touch from a click into a drag.
                    clickPending = false;
                }

                if (touchState == TOUCH_STATE_SCROLLING) {
                    if (pointerIndex != INVALID_POINTER) {
                        // Positive when the finger moved left, which scrolls toward later pages.
                        float delta = lastTouchX + residualOffset - x;
                        accumulatedDistance += Math.abs(delta);
                        // This fires on every move while dragging more than touchSlop past the
                        // last page, counted from the page and point where the finger went down,
                        // since scrollTo keeps the content within maxScrollX.
                        if (currentPage * getWidth() + initialDownX - x > getWidth() * (getChildCount() - 1) + touchSlop
                                && screenChangeListener != null) {
                            screenChangeListener.onReachEnd();
                        }
                        // Only whole-pixel steps are applied. Smaller moves build up, because
                        // lastTouchX is left in place until a step happens.
                        if (Math.abs(delta) >= 1.0F) {
                            scrollBy((int) delta, 0);
                            lastTouchX = x;
                            residualOffset = delta - (int) delta;
                        }
                    }
                } else {
                    // Not dragging yet, for example when no child took the down, so the slop test
                    // runs here.
                    checkStartDrag(motionevent);
                }

                break;

            case MotionEvent.ACTION_DOWN:
                if (debugEnabled) {
                    Log.e(logTag, "onTouchEvent down");
                }
                float downX = motionevent.getX();
                // Touching during an animation stops the content where it is; currentPage keeps
                // the value the snap set.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = downX;
                initialDownX = downX;
                lastTouchY = motionevent.getY();
                initialDownY = lastTouchY;
                accumulatedDistance = 0.0f;
                activePointerId = motionevent.getPointerId(0);

                // Marks a possible click; a move past touchSlop clears it.
                clickPending = true;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(motionevent);
                // The velocity tracker is released here; trackVelocity obtains a new one on the
                // next event.
                recycleVelocityTracker();
                break;

            default:
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Clamps x into [minScrollX, maxScrollX]. scrollBy and computeScroll both reach this method,
     * so drags and animations are bounded too. With 3 pages of 1080 px, scrollTo(2500) stops at
     * 2160.
     */
    public void scrollTo(int x, int y) {
        if (debugEnabled) {
            Log.e(logTag, "scrollTo - x :" + x + ", mMinScrollX:" + minScrollX + ", mMaxScrollX:" + maxScrollX);
        }
        if (x < minScrollX) {
            super.scrollTo(minScrollX, y);
        } else if (x > maxScrollX) {
            super.scrollTo(maxScrollX, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * Rounds to the nearest page: with width 1080, a scrollX of 1700 gives (1700 + 540) / 1080 =
     * 2, and 1500 gives 1. The view needs a nonzero width, that is, it must be laid out.
     */
    public void snapToDestination() {

        if (debugEnabled) {
            Log.e(logTag, "snapToDestination");
        }

        int scrollX = getScrollX();
        int width = getWidth();
        snapToScreen((scrollX + width / 2) / width, SNAP_DURATION_MS);
    }

    public void smoothScrollToPage(int page) {
        snapToScreen(page, SCROLL_DURATION_MS);
    }

    /**
     * whichScreen is used as given. The animation's positions are still clamped by scrollTo on
     * every frame.
     */
    public void snapToScreen(int whichScreen, int snapDurationMs) {

        if (debugEnabled) {
            Log.e(logTag, "snapToScreen -- whichScreen:" + whichScreen);
        }

        int lastPage = currentPage;
        currentPage = whichScreen;
        // Distance still to cover: page 1 at width 1080 with scrollX 700 gives 380.
        int offset = currentPage * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, offset, 0, snapDurationMs);
        if (screenChangeListener != null) {
            // The listener is told at the start of the snap, even when the page is unchanged.
            screenChangeListener.onScreenChanged(currentPage, lastPage);
        }
        invalidate();

    }

    /**
     * Programmatic paging that does not consult ScrollChecker.
     */
    public void scrollToNextPage() {
        int lastPage = currentPage;
        if (currentPage != getChildCount() - 1) {
            currentPage++;
        } else {
            return;
        }
        // The animation always starts at (currentPage - 1) * width and runs one width, whatever
        // the current scroll is. On the last page nothing moves and the listener is not told.
        scroller.startScroll((currentPage - 1) * getWidth(), 0, getWidth(), 0, SCROLL_DURATION_MS);
        if (screenChangeListener != null) {
            screenChangeListener.onScreenChanged(currentPage, lastPage);
        }
        invalidate();
    }

    /**
     * Jumps straight to the page nearest the animation's current X and sets currentPage without
     * notifying the listener. A currX of 1200 at width 1080 gives (1200 + 540) / 1080 = 1.
     */
    public void finishScrollAndSnap() {

        if (scroller == null || scroller.isFinished()) {
            return;
        }
        int page = scroller.getCurrX();
        page = (page + getWidth() / 2) / getWidth();
        scroller.abortAnimation();
        scrollTo(getWidth() * page, 0);
        scroller.forceFinished(true);
        currentPage = page;
    }

    /**
     * Called at the start of both touch methods, so every event either one sees is added.
     */
    private void trackVelocity(MotionEvent motionevent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionevent);
    }

    /**
     * Clears, recycles and nulls the tracker, so any later use has to obtain a new one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Every child is measured with the group's own specs, so each page gets the full size on
     * offer. Three children at 1080 px give a range of 0 to 2160, or -540 to 2700 with
     * centerFirstPage.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null && view.getVisibility() != View.GONE) {
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        int measuredWidth = getMeasuredWidth();
        if (debugEnabled) {
            Log.e(logTag, "onMeasure -- childCount:" + childCount + ", measureWidth:" + measuredWidth);
        }
        minScrollX = 0;
        // Counts GONE children too, since onLayout keeps a slot for each.
        maxScrollX = measuredWidth * (childCount - 1);
        if (centerFirstPage) {
            minScrollX -= measuredWidth / 2;
            maxScrollX += measuredWidth / 2;
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int childLeft = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                // Child i sits at i times the width, GONE or not, so page indexes match child
                // indexes.
                view.layout(childLeft, 0, childLeft + width, 0 + height);
            }
            childLeft += width;
        }

        if (hasMultiplePages()) {
            normalIndicator.setBounds(0, 0, normalIndicator.getIntrinsicWidth(), normalIndicator.getIntrinsicHeight());
            selectedIndicator
                    .setBounds(0, 0, selectedIndicator.getIntrinsicWidth(), selectedIndicator.getIntrinsicHeight());
            int indicatorCount = getChildCount();
            if (extraIndicator) {
                indicatorCount++;
            }
            // The row uses the normal indicator's width for every dot. With 4 dots 20 px wide and
            // 10 px spacing the row is 110 px, so on a 1080 px view it starts at 485.
            int indicatorsWidth = indicatorSpacing * (indicatorCount - 1)
                    + normalIndicator.getIntrinsicWidth() * indicatorCount;
            indicatorStartX = (getWidth() - indicatorsWidth) / 2;
        }
    }

    /**
     * requestLayout makes onLayout set the drawables' bounds and recompute the row start.
     */
    public void setIndicatorDrawables(Drawable normalDrawable, Drawable selectedDrawable) {
        normalIndicator = normalDrawable;
        selectedIndicator = selectedDrawable;
        requestLayout();
    }

    public void setIndicatorDrawableRes(int normalResId, int selectedResId) {
        normalIndicator = getResources().getDrawable(normalResId);
        selectedIndicator = getResources().getDrawable(selectedResId);
        requestLayout();
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setIndicatorBottomPadding(int padding) {
        indicatorBottomPadding = padding;
    }

    /**
     * True only with both drawables set and more than one child; onLayout and dispatchDraw both
     * rely on it before using the drawables.
     */
    private boolean hasMultiplePages() {
        return normalIndicator != null && selectedIndicator != null && this.getChildCount() > 1;
    }

    /**
     * The row position stays as computed at the last layout until the view is laid out again.
     */
    public void setExtraIndicator(boolean flag) {
        extraIndicator = flag;
    }

    public void setNeedDrawIndicator(boolean flag) {
        needDrawIndicator = flag;
        invalidate();
    }

    /**
     * Drawn after the children, so the indicators sit on top. Translating by getScrollX keeps the
     * row fixed on screen while the content scrolls.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasMultiplePages() && needDrawIndicator) {
            canvas.save();
            canvas.translate(indicatorStartX + getScrollX(), (getHeight() - indicatorBottomPadding)
                    - normalIndicator.getIntrinsicHeight());
            int count = getChildCount();
            if (extraIndicator) {
                count++;
            }
            for (int i = 0; i < count; i++) {
                if (i == currentPage) {
                    selectedIndicator.draw(canvas);
                } else {
                    normalIndicator.draw(canvas);
                }
                // Each step moves one dot width plus the spacing, matching the row width computed
                // in onLayout.
                canvas.translate(indicatorSpacing + normalIndicator.getIntrinsicWidth(), 0.0F);
            }

            canvas.restore();
        }
    }

    private boolean needDrawIndicator;
    /**
     * Set when a snap starts, not when its animation finishes.
     */
    private int currentPage;
    /**
     * Either TOUCH_STATE_IDLE or TOUCH_STATE_SCROLLING; only SCROLLING makes onInterceptTouchEvent
     * claim the gesture.
     */
    private int touchState;
}
