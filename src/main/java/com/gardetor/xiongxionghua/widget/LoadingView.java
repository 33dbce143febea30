/*
 * A vertical column with a spinning icon above a text label, both built in code. Every constructor
 * calls initViews, which adds the two children and prepares an endlessly repeating animator.
 * startAnimation and stopAnimation then start and cancel that animator. On each frame the
 * animator's value from 0 to 1 becomes the icon's rotation in degrees.
 */
package com.gardetor.xiongxionghua.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.util.display.DensityUtils;

public class LoadingView extends LinearLayout {

  /**
   * Field initialisers run after the super constructor returns, so getContext() is already valid
   * here and the children exist before initViews uses them.
   */
  private TextView loadingText = new TextView(getContext());
  private ImageView loadingIcon = new ImageView(getContext());
  private ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 1);
  private float animatedValue;

  public LoadingView(Context context) {
    super(context);
    initViews();
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayout.LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    loadingIcon.setImageResource(R.drawable.fy);
    loadingIcon.setLayoutParams(iconParams);
    addView(loadingIcon);

    LinearLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    // Puts a 20 dp gap between the icon and the text, converted to pixels for the screen density.
    textParams.setMargins(0, DensityUtils.dpToPx(20), 0, 0);
    loadingText.setLayoutParams(textParams);
    loadingText.setText(R.string.cs);
    loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    loadingText.setTextColor(getResources().getColor(R.color.bz));
    loadingText.setGravity(Gravity.CENTER);
    addView(loadingText);

    // The animator repeats one full turn every 700 ms at a constant speed until it is cancelled.
    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    rotateAnimator.setDuration(700);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // The value is stored in animatedValue and scaled to a full turn, so 0.25 gives a rotation
        // of 90 degrees.
        animatedValue = (Float) animation.getAnimatedValue();
        if (loadingIcon != null) {
          loadingIcon.setRotation(animatedValue * 360);
        }

      }
    });
  }

  public void startAnimation() {
    if (rotateAnimator != null) {
      rotateAnimator.start();
    }
  }

  public void stopAnimation() {
    // Cancelling leaves the icon at whatever angle it last reached, because nothing resets its
    // rotation.
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
    }
  }
}
