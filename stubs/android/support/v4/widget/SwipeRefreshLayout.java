// Stands in for the Android support library (v4 SwipeRefreshLayout): holds one child; pulling down from its top (or setRefreshing) shows a spinner and tells the listener.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Takes part in no nested scrolling, unlike the support library's layout, so a pull only ever
 * comes through touch interception.
 */
public class SwipeRefreshLayout extends ViewGroup {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private int color = 0xff2196f3;
    private final float density;
    private int spinnerEnd;
    private int triggerDistance;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private float pull;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        spinnerEnd = (int) (64 * density);
        triggerDistance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinner; the listener is told only when the user pulls. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            invalidate();
        }
    }

    /** The spinner is drawn in the first of these colours. */
    public void setColorSchemeResources(int... colorResIds) {
        // The support library's spinner cycles through all the given colours.
        if (colorResIds.length > 0) color = getResources().getColor(colorResIds[0], getContext().getTheme());
        invalidate();
    }

    /** The spinner rests at end pixels from the top while refreshing. */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        // The scale and start arguments are ignored here, whereas the support library uses start
        // as the spinner's position before a pull and scale to grow it in.
        spinnerEnd = end;
        invalidate();
    }

    /** Whether the child can still scroll up, in which case a downward drag belongs to the child. */
    public boolean canChildScrollUp() {
        View target = getChildCount() > 0 ? getChildAt(0) : null;
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return !canChildScrollUp();
            case MotionEvent.ACTION_MOVE:
                pull = Math.max(0, (ev.getY() - downY) / 2);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                boolean fire = pull >= triggerDistance;
                pull = 0;
                dragging = false;
                if (fire) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                dragging = false;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && pull <= 0) return;
        float r = 20 * density;
        float cy = refreshing ? spinnerEnd - r : Math.min(pull, spinnerEnd) - r;
        float cx = getWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xfffafafa);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(color);
        arc.set(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2);
        float sweep = refreshing ? 270 : 270 * Math.min(1f, pull / triggerDistance);
        canvas.drawArc(arc, -90, sweep, false, paint);
    }
}
