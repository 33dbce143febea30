// Stand-in for the modified pull-to-refresh library's scroll callback.
package com.handmark.pulltorefresh.library;

/**
 * Told the vertical scroll position of a {@link CustomWebView} or {@link X5WebView} each time it scrolls.
 */
public interface OnScrollChangedCallback {

    /** @param scrollY the web view's new vertical scroll position */
    void onScrollChanged(int scrollY);
}
