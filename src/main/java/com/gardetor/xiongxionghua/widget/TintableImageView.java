/*
 * An ImageView that tints its drawable from a ColorStateList read from the TintableImageView
 * styleable. Whenever the drawable state changes and the list is stateful, applyTint picks the
 * colour for the current state and sets it as a colour filter. setColorFilter(ColorStateList)
 * replaces the list and applies it immediately.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardetor.xiongxionghua.AppStyleables;

public class TintableImageView extends ImageView {

  private ColorStateList tintList;

  public TintableImageView(Context context) {
    // Reads no attributes, so tintList stays null and nothing is tinted until setColorFilter is
    // called.
    super(context);
  }

  public TintableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, 0);
  }

  public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs, defStyleAttr);
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.TintableImageView,
        defStyleAttr, 0);
    // Reads the first attribute of the styleable. If it is unset the result is null, and
    // drawableStateChanged then applies no tint.
    tintList = attributes.getColorStateList(0);
    attributes.recycle();
  }


  @Override protected void drawableStateChanged() {
    super.drawableStateChanged();
    // A non-stateful list never changes colour with state, so it is not reapplied on state
    // changes.
    if (tintList != null && tintList.isStateful()) {
      applyTint();
    }
  }

  public void setColorFilter(ColorStateList tintList) {
    this.tintList = tintList;
    // Falls back to 0 when no state matches. The list passed in must not be null.
    super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }

  private void applyTint() {

    // Calls ImageView's int overload, not the ColorStateList overload above, so tintList itself is
    // left unchanged.
    setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }
}
