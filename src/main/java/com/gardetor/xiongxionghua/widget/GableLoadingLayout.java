/*
 * A pull-to-refresh header for the pull-to-refresh library's LoadingLayout. It changes the header
 * text and turns a RotateImage arrow as the user pulls. The base class drives it: onPullImpl
 * receives the pull scale, and the other Impl methods mark state changes. refreshingImpl hides the
 * arrow and shows the spinner, and resetImpl reverses both for the next pull.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.gardetor.xiongxionghua.R;

public class GableLoadingLayout extends LoadingLayout {

  private RotateImage rotateImage;

  private Matrix matrix;

  private AnimationDrawable loadingAnimation;

  public GableLoadingLayout(Context context, PullToRefreshBase.Mode mode,
      TypedArray attrs) {
    super(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
    mHeaderText.setText(R.string.dw);
    matrix = new Matrix();
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_inner);
    // Removes only the top and bottom padding of the inner frame and keeps its left and right
    // padding.
    frameLayout.setPadding(frameLayout.getPaddingLeft(), 0, frameLayout.getPaddingRight(), 0);
    rotateImage = (RotateImage) findViewById(R.id.pull_to_refresh_image2);
  }

  @Override
  protected int getDefaultDrawableResId() {
    // A colour resource is returned as the default loading drawable.
    return R.color.c3;
  }

  @Override
  protected void onLoadingDrawableSet(Drawable imageDrawable) {

  }

  @Override
  protected void onPullImpl(float scale) {
    if (scale > 1) {
      scale = 1;
    }
    // Below half a pull the arrow keeps its angle. From 0.5 to 1 it turns linearly from 0 to 180
    // degrees, so scale 0.75 gives 0.25 * 2 * 180 = 90. The clamp above stops it at 180 when the
    // user over-pulls.
    if (scale >= 0.5) {
      if (rotateImage != null) {
        rotateImage.setDegrees((float) ((scale - 0.5) * 2 * 180));
      }
    }
  }

  @Override
  protected void pullToRefreshImpl() {
    mHeaderText.setText(R.string.dw);
    if (rotateImage != null) {
      rotateImage.setVisibility(View.VISIBLE);
      rotateImage.setDegrees(0);
    }
  }

  @Override
  protected void refreshingImpl() {
    if (mHeaderText != null) {
      mHeaderText.setText(R.string.dv);
    }
    if (mHeaderProgress != null) {
      mHeaderProgress.setVisibility(View.VISIBLE);
    }
    // INVISIBLE keeps the arrow's layout space, so the header does not shift while the spinner
    // shows.
    rotateImage.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void releaseToRefreshImpl() {
    if (mHeaderText != null) {
      mHeaderText.setText(R.string.dx);
    }
  }

  @Override
  protected void resetImpl() {
    if (mHeaderText != null) {
      mHeaderText.setText(R.string.dw);
    }
    // Puts the arrow back at 0 degrees for the next pull and hides the spinner refreshingImpl() showed.
    if (rotateImage != null) {
      rotateImage.setVisibility(View.VISIBLE);
      rotateImage.setDegrees(0);
    }
    mHeaderProgress.setVisibility(View.GONE);
  }
}
