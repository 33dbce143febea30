/*
 * A TextView used as a button with centred text. On every layout pass it stores a corner radius
 * chosen by height and a rectangle covering the whole view, then sets its background drawable.
 * Pressing it forces a redraw. initPaint prepares a translucent black fill paint.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.util.display.DensityUtils;

public class ThemeButton extends TextView {

  private RectF rect = new RectF();

  private int cornerRadius;

  private Paint paint = new Paint();

  public ThemeButton(Context context) {
    super(context);
    initPaint();
  }

  public ThemeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  private void initPaint() {
    setGravity(Gravity.CENTER);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    // ARGB colour: black with an alpha of 0x1F out of 0xFF.
    paint.setColor(0x1F000000);
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Redraws so the pressed state shows at once.
    invalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // A view taller than 40 dp gets a 4 dp radius, a shorter one 2 dp. For example, a 48 dp button
    // gets 4 dp.
    boolean isLarge = this.getHeight() > DensityUtils.dpToPx(40);
    cornerRadius = isLarge ? DensityUtils.dpToPx(4) : DensityUtils.dpToPx(2);

    rect.set(0, 0, getWidth(), getHeight());

    // Runs on every layout pass, so the background is set again each time the view is laid out.
    setBackgroundResource(R.drawable.ae);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
