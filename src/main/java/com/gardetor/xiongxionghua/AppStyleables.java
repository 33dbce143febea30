package com.gardetor.xiongxionghua;

/**
 * The styleable attribute arrays the app's views read, one holder for all. The arrays and their
 * indexes come from R.styleable, which aapt makes from the declare-styleable entries in
 * res/values/widgets.xml; the views read the indexes by number, so that file keeps their order.
 */
public final class AppStyleables {

  private AppStyleables() {
  }

  /** 0 tint (android:tint, a colour or colour state list). */
  public static final int[] TintableImageView = R.styleable.TintableImageView;
  public static final int TintableImageView_tint = R.styleable.TintableImageView_android_tint;

  /** 0 title, 1 up drawable, 2 menu drawable, 3 background, 4 right text. */
  public static final int[] CompActionBar = R.styleable.CompActionBar;
  public static final int CompActionBar_title = R.styleable.CompActionBar_compTitle;
  public static final int CompActionBar_upDrawable = R.styleable.CompActionBar_compUpDrawable;
  public static final int CompActionBar_menuDrawable = R.styleable.CompActionBar_compMenuDrawable;
  public static final int CompActionBar_background = R.styleable.CompActionBar_compBackground;
  public static final int CompActionBar_rightText = R.styleable.CompActionBar_compRightText;

  /**
   * 0 maxCount, 1 perLineCount, 2 topBottomPadding, 3 itemSpacingHorizontal, 4 itemSpacingVertical,
   * 5 sidePadding.
   */
  public static final int[] ServiceItemContainer = R.styleable.ServiceItemContainer;
  public static final int ServiceItemContainer_maxCount = R.styleable.ServiceItemContainer_maxCount;
  public static final int ServiceItemContainer_perLineCount = R.styleable.ServiceItemContainer_perLineCount;
  public static final int ServiceItemContainer_topBottomPadding = R.styleable.ServiceItemContainer_topBottomPadding;
  public static final int ServiceItemContainer_itemSpacingHorizontal = R.styleable.ServiceItemContainer_itemSpacingHorizontal;
  public static final int ServiceItemContainer_itemSpacingVertical = R.styleable.ServiceItemContainer_itemSpacingVertical;
  public static final int ServiceItemContainer_sidePadding = R.styleable.ServiceItemContainer_sidePadding;
}
