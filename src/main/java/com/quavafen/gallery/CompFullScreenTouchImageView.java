/*
 * Displays one image through a matrix built from two parts: baseMatrix fits the drawable, centred,
 * inside the padded view, and suppMatrix holds the user's pinch, double-tap and drag changes.
 * drawMatrix is their product and is what the view draws with. Touches feed a ScaleGestureDetector
 * and a GestureDetector, whose callbacks edit suppMatrix. fixBounds then re-centres the image or
 * pins its edges, and applyMatrix pushes the result to the view. A new image, resource, URI or
 * size clears both matrices through resetZoom, so zoom is not carried over to new content.
 */
package com.quavafen.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 全屏看图用的 ImageView：图片居中适配，双指缩放（1 到 4 倍），双击在原大小与 2.5 倍之间切换，
 * 放大后可拖动（不越过图片边缘）。放大且未到边缘时 canScrollHorizontally 为 true，
 * GalleryViewPager 据此把横向拖动留给图片。
 */
public class CompFullScreenTouchImageView extends ImageView {

    /**
     * Scales are multiples of the fit-centre size held in suppMatrix, not of the bitmap's pixel
     * size; 1 means the whole image fits the view.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /** 居中适配 */
    private Matrix baseMatrix;
    /** 用户的缩放与平移 */
    private Matrix suppMatrix;
    /**
     * Rebuilt as baseMatrix followed by suppMatrix before every bounds check and every draw;
     * values and displayRect are reused scratch objects, so touch handling allocates nothing for
     * them.
     */
    private Matrix drawMatrix;
    private final float[] values = new float[9];
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public CompFullScreenTouchImageView(Context context) {
        this(context, null);
    }

    public CompFullScreenTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompFullScreenTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        // The super constructor may call the overridden setImage methods before these fields are
        // assigned, which is the case the null checks in resetZoom, getScale and zoomTo cover.
        super(context, attrs, defStyle);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        // The MATRIX scale type is what makes ImageView use the matrix passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so multiplying by the
                // current scale gives an absolute target that zoomTo can clamp; at 2.0 with a
                // factor of 1.1 the target is 2.2.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to deliver scroll and tap
                // callbacks for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit size, or while a pinch is running, drags are declined, so the image does
                // not move and the pinch focus is not fought by a translate.
                if (!isZoomed() || scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything above 1.01 counts as zoomed, so a double tap after a tiny pinch snaps
                // back to fit rather than zooming in to 2.5.
                if (isZoomed()) {
                    zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable the view acts as a plain ImageView; otherwise both detectors see
        // every event and the view consumes the whole stream.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** 当前缩放倍数，1 为居中适配。 */
    private float getScale() {
        if (suppMatrix == null) {
            return MIN_SCALE;
        }
        suppMatrix.getValues(values);
        // Only MSCALE_X is read because suppMatrix only ever receives uniform scales and
        // translations, so its X and Y scales match.
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        return getScale() > MIN_SCALE + 0.01f;
    }

    /** 以 (focusX, focusY) 为中心缩放到 scale 倍（限制在 1 到 4 倍）。 */
    private void zoomTo(float scale, float focusX, float focusY) {
        if (suppMatrix == null) {
            return;
        }
        // The postScale factor is relative: at scale 2 a request of 6 clamps to 4, giving a factor
        // of 2 that doubles the image around the focus point.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
        applyMatrix();
    }

    /** 回到居中适配。 */
    private void resetZoom() {
        if (baseMatrix == null) {
            return;
        }
        // Both matrices are reset even when no fit can be computed (no drawable, zero size, or no
        // intrinsic size); the base stays identity until a later size change or image runs this
        // again.
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 area gets scale 0.5
            // and a 250 px top offset.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 图片当前在视图中的位置，没有图片时为 null。 */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawMatrix == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through drawMatrix, so drawMatrix must be current;
        // the same RectF is returned on every call and is overwritten by the next one.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** 放大后，朝 direction（负为向左看、正为向右看）方向还能拖动时为 true。 */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (!isZoomed() || rect == null) {
            return false;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half a pixel of slack stops float rounding at an edge from reporting scroll room; a
        // direction below zero asks whether content lies past the left edge.
        return direction < 0 ? rect.left < -0.5f : rect.right > viewWidth + 0.5f;
    }

    /** 图片小于视图时居中，否则不让边缘离开视图边。 */
    private void fixBounds() {
        // drawMatrix must include the latest suppMatrix change before the rect is measured; the
        // correction lands in suppMatrix, and callers apply it afterwards.
        updateDrawMatrix();
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // An image narrower than the view is centred: width 600 in 1000 with left at 100 gives
            // dx = 200 - 100 = 100. A wider image only has a gap at either edge closed.
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void updateDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
    }

    private void applyMatrix() {
        updateDrawMatrix();
        setImageMatrix(drawMatrix);
    }
}
