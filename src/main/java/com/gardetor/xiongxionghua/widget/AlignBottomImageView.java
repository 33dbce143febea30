package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AlignBottomImageView extends AppCompatImageView {

  public AlignBottomImageView(Context context) {
    super(context);
  }

  public AlignBottomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlignBottomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    setDrawableBound(drawable);
  }

  /**
   * Scales the drawable to fill this view, keeping its ratio: a wider one is centred, a taller
   * one aligned to the bottom. It returns without change while the view or the
   * drawable still has a zero size, so onLayout calls it again once the view has been measured.
   */
  public void setDrawableBound(Drawable drawable) {
    if (drawable != null) {

      int width = this.getWidth();
      int height = this.getHeight();
      int orgWidth = drawable.getIntrinsicWidth();
      int orgHeight = drawable.getIntrinsicHeight();

      if (width == 0 || height == 0 || orgWidth == 0 || orgHeight == 0) {
        return;
      }

      // Compares aspect ratios by cross-multiplying, which avoids integer division. A 200x100
      // drawable in a 100x100 view gives 200*100 > 100*100, so it is wider.
      boolean isWider = orgWidth * height > width * orgHeight;
      if (isWider) {
        // Keeps the full height and centres the overflow horizontally. For 200x100 into 100x100
        // the scaled width is 200, the offset is 50 and the bounds are -50..150.
        int offset = (orgWidth * height / orgHeight - width) / 2;
        drawable.setBounds(-offset, 0, width + offset, height);
      } else {
        int offset = orgHeight * width / orgWidth - height;
        drawable.setBounds(0, -offset, width, height);
        invalidate();
      }
    }

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    Drawable drawable = getDrawable();
    setDrawableBound(drawable);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draws the drawable straight onto the canvas with the bounds set above, without calling
    // super, so the ImageView image matrix is not applied.
    Drawable drawable = getDrawable();
    if (drawable != null) {
      drawable.draw(canvas);
    }

  }


}
