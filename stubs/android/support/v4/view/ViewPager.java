// Stands in for the Android support library (v4 ViewPager): lays out the adapter's pages side by side, keeps the current page and its offscreen neighbours attached, scrolls to the current page and follows horizontal swipes.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class Item {
        final Object object;
        int position;

        Item(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private PagerAdapter adapter;
    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Not saved with the view's state here, whereas the support library's pager restores its
     * current page when its saved state comes back.
     */
    private int current;
    private int offscreenLimit = 1;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private VelocityTracker velocity;
    private float downX, downY, lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                pageScrolled(getScrollX());
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledPagingTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            for (Item it : items) adapter.destroyItem(this, it.position, it.object);
            items.clear();
            stopSettling();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    /** Scrolls smoothly once the pager has been laid out, at once before that. */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, getWidth() > 0, false);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != offscreenLimit) {
            offscreenLimit = limit;
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void setCurrentItemInternal(int item, boolean smooth, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && !always && !items.isEmpty()) return;
        boolean changed = item != current;
        current = item;
        populate();
        int dest = item * getWidth();
        stopSettling();
        if (smooth && getWidth() > 0 && dest != getScrollX()) {
            int dx = dest - getScrollX();
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, 100 + 300 * Math.abs(dx) / getWidth()));
            setScrollState(SCROLL_STATE_SETTLING);
            postOnAnimation(settle);
        } else {
            scrollTo(dest, 0);
            pageScrolled(dest);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        }
    }

    /** Makes the pages current-limit .. current+limit, destroys the others, and tells the adapter the primary page. */
    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        int start = Math.max(0, current - offscreenLimit), end = Math.min(count - 1, current + offscreenLimit);
        for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
            Item it = i.next();
            if (it.position < start || it.position > end) {
                i.remove();
                adapter.destroyItem(this, it.position, it.object);
            }
        }
        for (int p = start; p <= end; p++) {
            // No startUpdate or finishUpdate calls bracket this update, whereas the support
            // library's pager makes them around each update.
            if (itemAt(p) == null) items.add(new Item(adapter.instantiateItem(this, p), p));
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return a.position - b.position;
            }
        });
        Item cur = itemAt(current);
        if (cur != null) adapter.setPrimaryItem(this, current, cur.object);
        requestLayout();
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        int old = current, newCur = current;
        for (Iterator<Item> i = items.iterator(); i.hasNext(); ) {
            Item it = i.next();
            int np = adapter.getItemPosition(it.object);
            if (np == PagerAdapter.POSITION_UNCHANGED) continue;
            if (np == PagerAdapter.POSITION_NONE) {
                i.remove();
                adapter.destroyItem(this, it.position, it.object);
            } else {
                if (it.position == old) newCur = np;
                it.position = np;
            }
        }
        current = count == 0 ? 0 : Math.max(0, Math.min(newCur, count - 1));
        populate();
        stopSettling();
        scrollTo(current * getWidth(), 0);
        if (current != old) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(current);
        }
    }

    private Item itemAt(int position) {
        for (Item it : items) if (it.position == position) return it;
        return null;
    }

    private Item itemForChild(View child) {
        for (Item it : items) if (adapter.isViewFromObject(child, it.object)) return it;
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) child.measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item it = adapter == null ? null : itemForChild(child);
            if (it == null || child.getVisibility() == GONE) continue;
            // Each page here is one full pager width with no gap, whereas the support library's
            // pager sizes pages by the adapter's getPageWidth and spaces them by setPageMargin.
            int left = getPaddingLeft() + it.position * w;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (scrollState == SCROLL_STATE_IDLE && getScrollX() != current * w) {
            scrollTo(current * w, 0);
            pageScrolled(getScrollX());
        }
    }

    private void pageScrolled(int x) {
        int w = getWidth();
        if (w <= 0) return;
        int pos = x / w, off = x - pos * w;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrolled(pos, off / (float) w, off);
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrollStateChanged(state);
    }

    private void stopSettling() {
        removeCallbacks(settle);
        scroller.forceFinished(true);
    }

    private int maxScroll() {
        return adapter == null ? 0 : Math.max(0, adapter.getCount() - 1) * getWidth();
    }

    private void track(MotionEvent ev) {
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        stopSettling();
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        // A child that can itself scroll sideways does not keep the drag here, whereas the support
        // library's pager leaves such a drag to the child.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) * 0.5f > Math.abs(dy)) startDrag(ev.getX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTouch();
            return false;
        }
        track(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            if (scrollState == SCROLL_STATE_SETTLING) startDrag(downX);
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            checkDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) checkDrag(ev);
                if (dragging) {
                    float x = ev.getX();
                    // Scrolling stops at the first and last page with no overscroll glow, whereas
                    // the support library's pager draws edge effects there.
                    int nx = (int) Math.max(0, Math.min(maxScroll(), getScrollX() + lastX - x));
                    lastX = x;
                    scrollTo(nx, 0);
                    pageScrolled(nx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && getWidth() > 0) {
                    velocity.computeCurrentVelocity(1000);
                    float v = velocity.getXVelocity();
                    int page = getScrollX() / getWidth();
                    float off = (getScrollX() - page * getWidth()) / (float) getWidth();
                    // A fling here needs only speed, whereas the support library's pager also
                    // wants the finger to have moved a minimum distance before it treats the
                    // release as a fling.
                    int target = Math.abs(v) > minFling ? (v < 0 ? page + 1 : page) : Math.round(page + off);
                    endTouch();
                    setCurrentItemInternal(target, true, true);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endTouch();
                    setCurrentItemInternal(current, true, true);
                }
                endTouch();
                break;
        }
        return true;
    }
}
