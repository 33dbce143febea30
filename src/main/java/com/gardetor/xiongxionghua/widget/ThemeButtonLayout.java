/*
 * A RelativeLayout that inflates a progress bar and a text view into itself and works as a button
 * with a pressed highlight. onLayout picks a corner radius and a background drawable by height and
 * stores a rectangle covering the whole view. onDraw fills that rectangle as a rounded highlight
 * while the view is pressed. setPressed invalidates so the highlight appears and disappears
 * straight away. setProgressBarVisible shows or removes the spinner.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.util.display.DensityUtils;

public class ThemeButtonLayout extends RelativeLayout {


  private RectF rect = new RectF();

  private int cornerRadius;

  private Paint paint = new Paint();

  private ProgressBar progressBar;

  private TextView loginText;

  public ThemeButtonLayout(Context context) {
    super(context);
    initialize();
  }

  public ThemeButtonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ThemeButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  private void initialize() {
    setGravity(Gravity.CENTER);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    // Fill colour of the pressed highlight.
    paint.setColor(Color.parseColor("#FFEB99"));

    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.c8, this);

    progressBar = (ProgressBar) contentView.findViewById(R.id.pull_to_refresh_progress);
    loginText = (TextView) contentView.findViewById(R.id.tv_login);
  }

  public void setProgressBarVisible(boolean visible) {
    if (visible) {
      // VISIBLE and GONE are used, so a hidden spinner takes no space and the text can move into
      // its place.
      progressBar.setVisibility(VISIBLE);
    } else {
      progressBar.setVisibility(GONE);
    }
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Without this invalidate, onDraw would not run again and the highlight would lag behind the
    // pressed state.
    invalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Height decides both the radius and the background. A 48 dp view gets 4 dp and ae, and a 36
    // dp view gets 2 dp and ad.
    boolean isLarge = this.getHeight() > DensityUtils.dpToPx(40);
    cornerRadius = isLarge ? DensityUtils.dpToPx(4) : DensityUtils.dpToPx(2);

    rect.set(0, 0, getWidth(), getHeight());

    // Setting a background also makes this ViewGroup run onDraw, which the highlight below depends
    // on.
    setBackgroundResource(isLarge ? R.drawable.ae : R.drawable.ad);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (isPressed()) {
      // Drawn in onDraw, so it covers the background but lies under the children, which are drawn
      // afterwards.
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
  }
}
