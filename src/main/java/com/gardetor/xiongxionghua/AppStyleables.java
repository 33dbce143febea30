package com.gardetor.xiongxionghua;

/**
 * The styleable attribute arrays the app's views read, one holder for all. The arrays and their
 * indexes come from R.styleable, which aapt makes from the declare-styleable entries in
 * res/values/widgets.xml; the views read the indexes by number, so that file keeps their order.
 */
public final class AppStyleables {

  /**
   * Holds only static arrays and is never instantiated. A field's indexes follow the attr order in
   * widgets.xml, so reordering attrs there shifts them for every view that reads them.
   */
  private AppStyleables() {
  }

  /** 0 tint (android:tint, a colour or colour state list). */
  public static final int[] TintableImageView = R.styleable.TintableImageView;

  /** 0 title, 1 up drawable, 2 menu drawable, 3 background, 4 right text. */
  public static final int[] CompActionBar = R.styleable.CompActionBar;

  /**
   * 0 maxCount, 1 perLineCount, 2 topBottomPadding, 3 itemSpacingHorizontal, 4 itemSpacingVertical,
   * 5 sidePadding.
   */
  public static final int[] ServiceItemContainer = R.styleable.ServiceItemContainer;
}
