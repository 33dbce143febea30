/*
 * Pages a row of child views horizontally. Each child is laid out at about two-thirds of the
 * container width, centred, with a small gap, so the neighbouring pages peek in at the sides.
 * Touches pass first through onInterceptTouchEvent, which uses the slops to decide whether a drag
 * starts. onTouchEvent then scrolls with the finger and, on release, picks the previous, next or
 * nearest page. Every page change starts the Scroller, which computeScroll steps through scrollTo,
 * clamped to the range computed in onMeasure. dispatchDraw paints indicator dots that stay fixed
 * in the visible area.
 */
package com.quavafen.gift;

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
 * Horizontally paged container that lays out its children centered, with a page indicator.
 */
public class GiftContainer extends ViewGroup {

    public interface ScreenChangeListener {
        public void onScreenChanged(int currentScreen, int previousScreen);
    }

    private final String TAG = "ItemScrollerViewGroup";

    /**
     * When true, touch, measure and snap decisions are logged; every log call is guarded by this
     * flag.
     */
    private boolean debug = false;

    /**
     * Index of the page being shown or snapped to. It is set only by snapToScreen and nextPage and
     * decides which dot is highlighted.
     */
    private int currentPage = 0;

    /**
     * Total finger travel, in pixels, that a gesture needs before its velocity counts as a fling;
     * this value is not scaled by density.
     */
    private static final int MIN_FLING_DISTANCE = 25;

    /**
     * A slow drag changes page only if it moves more than this share of one page step; with a 709
     * px step, that means over 283.6 px.
     */
    private static final float SWIPE_FRACTION = 0.4f;

    /**
     * Minimum fling speed in dp per second; init scales it by density, so at density 2 a fling
     * needs more than 1000 px/s.
     */
    private static final int FLING_VELOCITY_BASE = 500;

    /**
     * Child width as a share of the container width. Together with the gap ratio, the page step is
     * 0.709 of the width; at 1000 px, 670 plus 39 gives the 709 px step returned by getChildWidth.
     */
    private static final float ITEM_WIDTH_RATIO = 0.67f;

    private static final float ITEM_GAP_RATIO = 0.039f;

    /**
     * Idle state: no drag is in progress, so children receive the touches.
     */
    private static final int TOUCH_STATE_REST = 0;

    /**
     * Dragging, or caught during a snap: onInterceptTouchEvent takes the touch stream from the
     * children.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    private static final int SNAP_DURATION = 500;

    private float density;

    /**
     * Sum of horizontal finger movement since the last DOWN, in pixels; it is compared with
     * MIN_FLING_DISTANCE on release.
     */
    private float dragDistance;

    /**
     * Fractional pixels left over after scrollBy truncates a move delta. They are carried into the
     * next move so slow drags do not lose distance.
     */
    private float scrollRemainder;

    private int minFlingVelocity;

    private int touchState = TOUCH_STATE_REST;

    /**
     * When true, onMeasure widens the scroll range by half the width on each side.
     */
    private boolean wrapAround = false;

    /**
     * Chooses which slop starts a drag: the paging slop when true, the plain touch slop when
     * false. Vertical movement alone never starts one.
     */
    private boolean preferHorizontal = true;

    private ScreenChangeListener screenChangeListner;

    /**
     * Scroll range in pixels, recomputed in every onMeasure. scrollTo clamps drags and Scroller
     * steps alike into it.
     */
    private int maxScrollX;

    private int minScrollX;

    private int touchSlop = 0;

    private int pagingTouchSlop;

    private int maxFlingVelocity;

    private float lastTouchX = 0;

    private float lastTouchY = 0;

    /**
     * True from a DOWN handled here until the finger moves past touchSlop; an UP while it is true
     * triggers performClick.
     */
    private boolean tapPending;

    private static final int INVALID_POINTER = -1;

    /**
     * Id of the pointer the drag follows, or INVALID_POINTER when no gesture is being tracked.
     */
    private int activePointerId = INVALID_POINTER;

    /**
     * Created lazily by addVelocityMovement and recycled on UP, CANCEL and POINTER_UP, so every
     * new gesture starts with fresh history.
     */
    private VelocityTracker velocityTracker = null;

    private boolean drawIndicator = true;

    /**
     * When true, one more dot is drawn than there are children.
     */
    private boolean extraIndicator;

    private Drawable selectedIndicatorDrawable;

    private Drawable indicatorDrawable;

    private int indicatorBottomPadding;

    private int indicatorSpacing;

    /**
     * Left edge of the dot row, computed in onLayout so that the row is centred in the view's
     * width.
     */
    private int indicatorStartX;

    /**
     * Where the gesture began; the release measures the drag's direction and length from this x.
     */
    private float downX;

    private float downY;

    public GiftContainer(Context context) {
        super(context);
        scroller = null;
        init();
    }

    public GiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = null;
        init();
    }

    public GiftContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = null;
        init();
    }

    /**
     * Called by every constructor. It gives the Scroller the custom ease-out curve and scales the
     * fling threshold by display density.
     */
    private void init() {
        scroller = new Scroller(getContext(), new ScrollInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        minFlingVelocity = (int) (FLING_VELOCITY_BASE * density);

        indicatorSpacing = getResources().getDimensionPixelSize(R.dimen.gift_indicator_spacing);
        indicatorBottomPadding = getResources().getDimensionPixelSize(R.dimen.gift_indicator_bottom_padding);
    }

    public void setScreenChangeListner(ScreenChangeListener screenChangeListner) {
        this.screenChangeListner = screenChangeListner;
    }

    private Scroller scroller = null;

    @Override
    public void computeScroll() {
        // Each frame while the Scroller runs, the view moves to its current position and requests
        // another frame, so the snap animates until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            // Every event is fed to the velocity tracker first, even events a child ends up
            // handling, so a drag taken over mid-gesture keeps its full history.
            addVelocityMovement(ev);

            if (getChildCount() <= 0) {
                return super.onInterceptTouchEvent(ev);
            }

            final int action = ev.getAction();
            // Once a drag is under way, every further move is taken from the children without
            // checking the slops again.
            if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
                if (debug) {
                    Log.e(TAG, "onInterceptTouchEvent - action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING");
                    Log.e(TAG, "onInterceptTouchEvent - return:true");
                }
                return true;
            }
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (debug) {
                        Log.e(TAG, "onInterceptTouchEvent move");
                    }
                    float diff_x = ev.getX() - lastTouchX;
                    float diff_y = ev.getY() - lastTouchY;

                    // A move that is more vertical than horizontal, measured from the last
                    // recorded point, is left to the children.
                    if (Math.abs(diff_x) < Math.abs(diff_y)) {
                        return false;
                    }

                    if (activePointerId != INVALID_POINTER) {
                        startDragIfNeeded(ev);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    if (debug) {
                        Log.e(TAG, "onInterceptTouchEvent down");
                    }
                    lastTouchX = downX = x;
                    lastTouchY = downY = y;
                    scrollRemainder = 0;
                    dragDistance = 0;
                    activePointerId = ev.getPointerId(0);
                    // A DOWN taken by a child is no tap of the container; onTouchEvent sets it again.
                    tapPending = false;
                    // A DOWN while a snap is still animating is taken at once, so the user can
                    // catch the moving page.
                    touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (debug) {
                        Log.e(TAG, "onInterceptTouchEvent up or cancel");
                    }
                    // Release the drag.
                    resetTouchState();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(ev);
                    recycleVelocityTracker();
                    break;
            }
            if (debug) {
                Log.e(TAG, "onInterceptTouchEvent - mTouchState:" + touchState);
                Log.e(TAG, "onInterceptTouchEvent - return:" + (touchState != TOUCH_STATE_REST));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Intercepts exactly when a drag is under way; even after an exception, the current touch
        // state decides.
        return touchState != TOUCH_STATE_REST;
    }

    /**
     * lastTouchX is updated only when a drag starts, so distance builds up from the DOWN point.
     * For example, with slops of 16 and 8 px and preferHorizontal true, a 10 px horizontal move
     * starts nothing. A 20 px move switches to scrolling and adds 20 to dragDistance.
     */
    private void startDragIfNeeded(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex != INVALID_POINTER) {
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);

            final int xDiff = (int) Math.abs(x - lastTouchX);
            final int yDiff = (int) Math.abs(y - lastTouchY);

            boolean xPaged = xDiff > pagingTouchSlop;
            boolean xMoved = xDiff > touchSlop;
            boolean yMoved = yDiff > touchSlop;

            if (xPaged || xMoved || yMoved) {
                boolean isDragging = preferHorizontal ? xPaged : xMoved;
                if (isDragging) {
                    touchState = TOUCH_STATE_SCROLLING;

                    dragDistance += Math.abs(lastTouchX - x);
                    lastTouchX = x;
                    scrollRemainder = 0;
                }
            }
        }
    }

    private void resetTouchState() {
        recycleVelocityTracker();
        touchState = TOUCH_STATE_REST;
        activePointerId = INVALID_POINTER;
    }

    /**
     * When the followed pointer lifts, the other of the first two pointers takes over and becomes
     * the new reference, so the page does not jump. The velocity history belonged to the lifted
     * finger, so it is cleared.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = downX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            scrollRemainder = 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {
            // With one page or none, every touch is consumed, only UP produces a click, and no
            // paging happens.
            if (getChildCount() <= 1) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            }

            if (getChildCount() <= 0)
                return super.onTouchEvent(ev);

            addVelocityMovement(ev);

            // Moves and releases use the followed pointer's position rather than the first
            // pointer's.
            final int pointerIndex = ev.findPointerIndex(activePointerId);

            final float x = ev.getX(pointerIndex);

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (debug) {
                        Log.e(TAG, "onTouchEvent down");
                    }

                    // Remember where the motion event started
                    if (!scroller.isFinished()) {
                        // Touching during a snap stops the page where it is.
                        scroller.abortAnimation();
                    }
                    lastTouchX = downX = ev.getX();
                    lastTouchY = downY = ev.getY();
                    dragDistance = 0;
                    activePointerId = ev.getPointerId(0);
                    tapPending = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (debug) {
                        Log.e(TAG, "onTouchEvent move");
                    }

                    int moveDeltaX = (int) Math.abs(lastTouchX - x);

                    if (moveDeltaX > touchSlop) {
                        tapPending = false;
                    }

                    if (touchState == TOUCH_STATE_SCROLLING) {
                        if (pointerIndex != INVALID_POINTER) {
                            // The scroll amount includes the leftover fraction. A remainder of 0.6
                            // plus a 2.7 px finger move to the left gives 3.3, so scrollBy moves 3
                            // px and 0.3 is kept; a leftward finger move scrolls towards later
                            // pages.
                            float deltaScrollX = lastTouchX + scrollRemainder - x;
                            dragDistance += Math.abs(deltaScrollX);

                            // Below one pixel nothing scrolls and lastTouchX stays put, so tiny
                            // moves add up until they reach a whole pixel.
                            if (Math.abs(deltaScrollX) >= 1.0f) {
                                scrollBy((int) deltaScrollX, 0);
                                lastTouchX = x;
                                scrollRemainder = deltaScrollX - (int) deltaScrollX;
                            }
                        }
                    } else {
                        startDragIfNeeded(ev);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A release without significant movement counts as a click on the container;
                    // handling then continues into the release logic below.
                    if (tapPending) {
                        performClick();
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    if (debug) {
                        Log.e(TAG, "onTouchEvent up or cancel");
                    }

                    if (touchState == TOUCH_STATE_SCROLLING) {

                        // Velocity is measured in pixels per second and capped at the system's
                        // maximum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                        int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                        int deltaX = (int) (x - downX);

                        int width = getChildWidth();
                        boolean isSignificantMove = Math.abs(deltaX) > width * SWIPE_FRACTION;

                        dragDistance += Math.abs(lastTouchX + scrollRemainder - x);

                        // Example with a 709 px step and a 1000 px/s minimum: a slow 300 px drag
                        // to the left beats 283.6 px without being a fling, so toNextPage holds. A
                        // quick 60 px flick to the right at 1500 px/s is a fling, so
                        // toPreviousPage holds whatever the distance.
                        boolean isFling = dragDistance > MIN_FLING_DISTANCE && Math.abs(velocityX) > minFlingVelocity;

                        boolean isDeltaLeft = deltaX < 0;
                        boolean isVelocityLeft = velocityX < 0;

                        // A fling's direction overrides the drag direction.
                        boolean toPreviousPage = (isSignificantMove && !isDeltaLeft && !isFling) || (isFling && !isVelocityLeft);
                        boolean toNextPage = (isSignificantMove && isDeltaLeft && !isFling) || (isFling && isVelocityLeft);

                        // Page moves stop at the first and last child. At either end, or when
                        // neither rule holds, the page nearest the current scroll is chosen.
                        if (toPreviousPage && currentPage > 0) {
                            snapToPage(currentPage - 1);
                        } else if (toNextPage && currentPage < getChildCount() - 1) {
                            snapToPage(currentPage + 1);
                        } else {
                            snapToDestination();
                        }

                    }
                    // Every release ends the gesture and frees the velocity tracker, whether or
                    // not a drag happened.
                    resetTouchState();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(ev);
                    recycleVelocityTracker();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always consumes the event, so the container keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (debug) {
            Log.e(TAG, "scrollTo - x :" + x + ", mMinScrollX:" + minScrollX + ", mMaxScrollX:" + maxScrollX);
        }
        // Every scroll, including scrollBy and each Scroller step, is forced into minScrollX to
        // maxScrollX.
        if (x < minScrollX) {
            super.scrollTo(minScrollX, y);
        } else if (x > maxScrollX) {
            super.scrollTo(maxScrollX, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * Rounds the scroll offset to the nearest page step. With a 709 px step, scrollX 1000 gives
     * (1000 + 354) / 709 = 1, and scrollX 1100 gives 2.
     */
    public void snapToDestination() {
        if (debug) {
            Log.e(TAG, "snapToDestination");
        }

        final int screenWidth = getChildWidth();
        snapToPage((getScrollX() + screenWidth / 2) / screenWidth);
    }

    public void snapToPage(int whichPage) {
        snapToScreen(whichPage, SNAP_DURATION);
    }

    /**
     * currentPage changes and the listener is told before the animation runs. The Scroller then
     * covers the distance from the present offset to whichScreen times the page step, and
     * invalidate starts computeScroll. scrollTo clamps each animated step to the measured range.
     */
    public void snapToScreen(int whichScreen, int duration) {
        if (debug) {
            Log.e(TAG, "snapToScreen -- whichScreen:" + whichScreen);
        }
        int lastScreen = currentPage;
        currentPage = whichScreen;
        int delta = currentPage * getChildWidth() - this.getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        if (screenChangeListner != null) {
            screenChangeListner.onScreenChanged(currentPage, lastScreen);
        }
        invalidate();
    }

    /**
     * Advances one page unless already on the last. The animation starts from the previous page's
     * nominal offset rather than from the current scroll position.
     */
    public void nextPage() {
        int lastScreen = currentPage;
        if (currentPage != this.getChildCount() - 1) {
            currentPage++;
        } else {
            return;
        }
        scroller.startScroll((currentPage - 1) * getChildWidth(), 0, getChildWidth(), 0, SNAP_DURATION);
        if (screenChangeListner != null) {
            screenChangeListner.onScreenChanged(currentPage, lastScreen);
        }
        invalidate();
    }

    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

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
     * Children are measured with the container's own specs; onLayout then places them at the
     * narrower item width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        int measureWidth = getMeasuredWidth();

        if (debug) {
            Log.e(TAG, "onMeasure -- childCount:" + childCount + ", measureWidth:"
                + measureWidth);
        }

        minScrollX = 0;
        // The range ends at the last page, one page step per child: three children at 1000 px
        // allow up to 1418.
        maxScrollX = (int) (measureWidth * 0.709f) * (childCount - 1);
        if (wrapAround) {
            minScrollX = -measureWidth / 2;
            maxScrollX += measureWidth / 2;
        }
    }

    /**
     * Child i starts at (width - childWidth) / 2 + i * (childWidth + childGap). At a width of 1000
     * that gives 165, 874 and 1583, so a scroll of i * 709 centres child i.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        int width = r - l;
        int height = b - t;

        // item width
        final int childWidth = (int) (width * ITEM_WIDTH_RATIO);

        // item gap
        final int childGap = (int) (width * ITEM_GAP_RATIO);

        int xPos = 0;

        xPos += (width - childWidth) / 2;
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            // GONE children still keep their slot, so page indices match child indices.
            if (child.getVisibility() != View.GONE) {
                child.layout(xPos, 0, xPos + childWidth, 0 + height);
            }
            xPos += childWidth + childGap;
        }

        if (hasIndicators()) {
            indicatorDrawable.setBounds(0, 0, indicatorDrawable.getIntrinsicWidth(),
                indicatorDrawable.getIntrinsicHeight());

            selectedIndicatorDrawable.setBounds(0, 0, selectedIndicatorDrawable.getIntrinsicWidth(),
                selectedIndicatorDrawable.getIntrinsicHeight());

            int indicatorCount = getChildCount();

            if (extraIndicator) {// one more indicator than children
                indicatorCount += 1;
            }
            // Width of the dot row; for example, three 10 px dots with 6 px spacing take 3 * 10 +
            // 2 * 6 = 42 px.
            int indicatorsWidth = (indicatorCount) * indicatorDrawable.getIntrinsicWidth()
                + (indicatorCount - 1) * indicatorSpacing;

            indicatorStartX = (getWidth() - indicatorsWidth) / 2;
        }

    }

    /**
     * Replacing the dots requests a layout, so their bounds and the row position are recomputed.
     */
    public void setIndicatorDrawables(Drawable notSelected, Drawable selected) {
        this.indicatorDrawable = notSelected;
        this.selectedIndicatorDrawable = selected;

        requestLayout();
    }

    public void setIndicatorResources(int notSelectedResId, int selectedResId) {
        this.indicatorDrawable = getResources().getDrawable(notSelectedResId);
        this.selectedIndicatorDrawable = getResources().getDrawable(selectedResId);

        requestLayout();
    }

    public void setIndicatorBottomPadding(int indicatorBottomPadding) {
        this.indicatorBottomPadding = indicatorBottomPadding;
    }

    /**
     * Dots show only when both drawables are set and there are at least two pages.
     */
    private boolean hasIndicators() {
        return indicatorDrawable != null && selectedIndicatorDrawable != null && getChildCount() > 1;
    }

    public void setExtraIndicator(boolean showExtra) {
        this.extraIndicator = showExtra;
    }

    public void setNeedDrawIndicator(boolean needdraw) {
        drawIndicator = needdraw;
        invalidate();
    }

    /**
     * Children are drawn first so the dots sit on top. Adding getScrollX to the offset keeps the
     * row fixed on screen while the content scrolls. Every dot advances by the unselected dot's
     * width, and the dot at currentPage uses the selected drawable.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasIndicators() && drawIndicator) {
            canvas.save();
            canvas.translate(indicatorStartX + this.getScrollX(), getHeight() - indicatorBottomPadding
                - indicatorDrawable.getIntrinsicHeight());
            int indicatorCount = getChildCount();
            if (extraIndicator) {// one more indicator than children
                indicatorCount += 1;
            }
            for (int i = 0; i < indicatorCount; i++) {
                if (i == currentPage) {
                    selectedIndicatorDrawable.draw(canvas);
                } else {
                    indicatorDrawable.draw(canvas);
                }
                canvas.translate(indicatorDrawable.getIntrinsicWidth() + indicatorSpacing, 0);
            }

            canvas.restore();
        }
    }

    /**
     * Returns the page step rather than the laid-out child width: 0.709 of the width matches
     * childWidth plus childGap from onLayout.
     */
    public int getChildWidth() {
        return (int) (getWidth() * 0.709f);
    }

    /* 描述：自定义的滚动效果 */
    private static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        /**
         * Quintic ease-out, f(t) = (t - 1)^5 + 1, so f(0) = 0 and f(1) = 1. Halfway through,
         * f(0.5) = 1 - 0.03125 = 0.96875, so most of the distance is covered early.
         */
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }

    }

}
