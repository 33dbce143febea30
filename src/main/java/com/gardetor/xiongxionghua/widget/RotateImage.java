/*
 * An ImageView that draws one bitmap, decoded from a resource, rotated about the view's centre by
 * the degrees field. setDegrees stores the angle and schedules a redraw. Callers can set the angle
 * directly, as a pull header does. Otherwise startRotation runs a 500 ms linear animator from 0 to
 * 180 that calls setDegrees on every frame.
 */
package com.gardetor.xiongxionghua.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.R;

public class RotateImage extends ImageView {

  private ValueAnimator rotateAnimator;

  private Bitmap bitmap;

  private Paint paint;

  /**
   * Until someone calls setDegrees, the bitmap is drawn turned 180 degrees.
   */
  private float degrees = 180;

  public RotateImage(Context context) {
    super(context);
    initialize();

  }

  public RotateImage(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public RotateImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  private void initialize() {
    rotateAnimator = ObjectAnimator.ofFloat(0, 180);
    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b1);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    rotateAnimator.setDuration(500);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setDegrees((Float) animation.getAnimatedValue());
      }
    });

  }

  public void setDegrees(float degrees) {
    this.degrees = degrees;
    // postInvalidate is used because it may be called from a non-UI thread.
    postInvalidate();
  }

  public void startRotation() {

    // Starts only when the animator is idle, so a repeated call does not restart a turn that is
    // already in progress.
    if (rotateAnimator != null && !rotateAnimator.isRunning()) {
      rotateAnimator.start();
    }
  }

  public void stopRotation() {
    // Only acts while the animator is running.
    if (rotateAnimator != null && rotateAnimator.isRunning()) {
      rotateAnimator.cancel();
      rotateAnimator.end();
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Saving and restoring the canvas keeps the translate and rotate from affecting anything drawn
    // after the bitmap.
    canvas.save();
    canvas.translate(getWidth() / 2, getHeight() / 2);
    canvas.rotate(degrees);
    // After the origin is moved to the centre and rotated, the bitmap is offset by half its size
    // so its own centre sits on the pivot. For example, a 100x100 bitmap is drawn at (-50, -50).
    canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2, paint);
    canvas.restore();
  }
}
