// Stand-in for the modified pull-to-refresh library's PullToRefreshBase (a pull down from the top only).
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.internal.DefaultLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Holds a refreshable view (list, web view ...) with a header above it, outside the visible area.
 * Dragging down at the top of the content scrolls this layout so the header shows; let go past the
 * header's height and the view refreshes ({@link #refresh()}), the header staying in view until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The finger moves this many times as far as the header does. */
    private static final float FRICTION = 2.0f;

    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    private static final int OVERSCROLL_SETTLE_DELAY_MS = 150;

    /** Where a pull starts; the app's subclasses name only the pull from the start (top). */
    public enum Mode {
        PULL_FROM_START
    }

    /** The app's headers are laid out for a vertical pull only. */
    public enum Orientation {
        VERTICAL
    }

    /** The one header style: the image turns with the pull and gives way to a spinner while refreshing. */
    public enum AnimationStyle {
        ROTATE
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private State state = State.RESET;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;

    private int touchSlop;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    private boolean isBeingDragged;

    /** How far the header may be pulled out: the height it is laid out with. */
    private int maxPullScroll;

    private ValueAnimator scrollAnimator;

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBeingDragged && !isRefreshing()) {
                smoothScrollTo(0);
            }
        }
    };

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This stub ignores the mode; the library's constructor keeps it as the pull mode.
     */
    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null);
    }

    /**
     * This stub ignores both; the library keeps the mode, and the style chooses its header.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        a.recycle();
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Creates the view the user scrolls; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may begin. */
    abstract boolean isReadyForPull();

    /** What a release past the header does; it ends with {@link #onRefreshComplete()}. */
    abstract void refresh();

    /** The header; subclasses may give their own. */
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // The library builds a rotate or flip header from the animation style; this stub always
        // gives a DefaultLoadingLayout.
        return new DefaultLoadingLayout(context, mode, attrs);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Ends a refresh: the header goes back to its resting text and out of view. */
    final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                isBeingDragged = false;
                headerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                headerLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                headerLayout.releaseToRefresh();
                break;
            case REFRESHING:
                headerLayout.refreshing();
                smoothScrollTo(-getHeaderContentSize());
                refresh();
                break;
        }
    }

    final int getHeaderContentSize() {
        return headerLayout.getContentSize();
    }

    /** Scrolls this layout: negative shows the header. */
    final void setHeaderScroll(int value) {
        int max = Math.max(maxPullScroll, getHeaderContentSize());
        scrollTo(0, Math.max(-max, Math.min(0, value)));
    }

    final void smoothScrollTo(int scrollValue) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (getScrollY() == scrollValue) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /** After an overscroll shows the header, puts it away again a moment later. */
    final void settleLater() {
        removeCallbacks(settleRunnable);
        postDelayed(settleRunnable, OVERSCROLL_SETTLE_DELAY_MS);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                initialMotionY = lastMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The content does not scroll while refreshing.
            if (isRefreshing()) {
                return true;
            }
            checkForPull(event);
        }
        return isBeingDragged;
    }

    /**
     * Starts a pull on a mostly vertical move down, longer than the touch slop, while the content
     * shows its top. Seen here when the content took the touch, else in onTouchEvent.
     */
    private void checkForPull(MotionEvent event) {
        if (isReadyForPull()) {
            float y = event.getY();
            float diff = y - lastMotionY;
            if (diff > touchSlop && diff > Math.abs(event.getX() - lastMotionX)) {
                lastMotionY = y;
                isBeingDragged = true;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    initialMotionY = lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkForPull(event);
                }
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // The library refreshes here only when a refresh listener is set; this stub
                    // has no listener and always refreshes.
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Follows the finger: scrolls the header in and moves between pull and release states. */
    private void pullEvent() {
        int newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        setHeaderScroll(newScroll);
        if (newScroll != 0) {
            int size = Math.max(1, getHeaderContentSize());
            int distance = Math.abs(newScroll);
            headerLayout.onPull(distance / (float) size);
            if (distance < size) {
                if (state != State.PULL_TO_REFRESH) {
                    setState(State.PULL_TO_REFRESH);
                }
            } else if (state != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * The refreshable view fills this layout; the header sits just above it, as tall as the farthest
     * pull (at least its own content, at most 40% of the height).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(refreshableViewWrapper, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(refreshableViewWrapper.getMeasuredWidth() + getPaddingLeft()
                + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(refreshableViewWrapper.getMeasuredHeight() + getPaddingTop()
                + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int exactWidth = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        refreshableViewWrapper.measure(exactWidth,
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));

        headerLayout.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The library allows a pull of height / FRICTION (half the height); this stub allows 40%
        // of the inner height, or the header's own height if that is more.
        maxPullScroll = Math.max(headerLayout.getMeasuredHeight(), Math.round(innerHeight * 0.4f));
        headerLayout.measure(exactWidth, MeasureSpec.makeMeasureSpec(maxPullScroll, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        refreshableViewWrapper.layout(left, top, right, bottom);
        headerLayout.layout(left, top - headerLayout.getMeasuredHeight(), right, top);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settleRunnable);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
