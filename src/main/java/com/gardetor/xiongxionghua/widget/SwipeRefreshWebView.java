/*
 * A FrameLayout that inflates a CustomWebView inside a CustomNormalSwipeRefreshLayout and presents
 * them as one pull-to-refresh web view. Every constructor calls initView. initView finds both
 * children, colours and places the spinner, and routes the layout's refresh events to the listener
 * stored by setOnRefreshListener. The caller ends a refresh with stopRefreshing. setRefreshEnable
 * switches the pull gesture on or off for the layout and the web view together.
 */
package com.gardetor.xiongxionghua.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.CustomNormalSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.CustomWebView;
import com.handmark.pulltorefresh.library.OnScrollChangedCallback;
import com.gardetor.xiongxionghua.R;

public class SwipeRefreshWebView extends FrameLayout {

  private CustomWebView webView;

  private CustomNormalSwipeRefreshLayout swipeRefreshLayout;

  /**
   * Kept here and handed to the web view only at the moment it is set.
   */
  private OnScrollChangedCallback scrollCallback;

  private SwipeRefreshLayout.OnRefreshListener refreshListener;

  public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
    return refreshListener;
  }

  public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
    this.refreshListener = onRefreshListener;
  }

  public OnScrollChangedCallback getmCallback() {
    return scrollCallback;
  }

  public void setOnScrollListener(OnScrollChangedCallback callback) {
    this.scrollCallback = callback;

    // A web view supplied later through setmWebView does not get this callback, nor is it attached
    // to the refresh layout.
    if (webView != null) {
      webView.setOnScrollChangedCallback(callback);
    }
  }

  public CustomWebView getmWebView() {
    return webView;
  }

  public void setmWebView(CustomWebView webView) {
    this.webView = webView;
  }

  public SwipeRefreshWebView(Context context) {
    super(context);

    initView();
  }

  public SwipeRefreshWebView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView();
  }

  public SwipeRefreshWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView();
  }

  private void initView() {
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.c6, this);

    webView = (CustomWebView) contentView.findViewById(R.id.c_web_view);
    webView.setOverScrollMode(OVER_SCROLL_NEVER);

    swipeRefreshLayout = (CustomNormalSwipeRefreshLayout) contentView.findViewById(R.id.swipe);
    swipeRefreshLayout.setColorSchemeResources(R.color.ax);

    // With scale set to true, the spinner grows as it comes in. It ends 100 dp from the top,
    // converted to pixels for the current density.
    swipeRefreshLayout.setProgressViewOffset(true, 0, (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
            getResources().getDisplayMetrics()));

    // The wrapper reads refreshListener when the event fires, so a listener set after construction
    // still gets called.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        // Keeps the spinner showing until the caller calls stopRefreshing.
        swipeRefreshLayout.setRefreshing(true);

        if (refreshListener != null) {
          refreshListener.onRefresh();
        }

      }
    });

  }

  /**
   * Both views are switched together, so a disabled pull stays disabled whichever one handles the
   * gesture.
   */
  public void setRefreshEnable(boolean enable) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(enable);
    }

    if (webView != null) {
      webView.setEnableSwipe(enable);
    }
  }

  public void stopRefreshing() {
    // No null check is needed because initView always assigns the layout during construction.
    swipeRefreshLayout.setRefreshing(false);
  }

}
