// Stand-in for the modified pull-to-refresh library's scroll callback (letter name d, as the app calls it).
package com.handmark.pulltorefresh.library;

/**
 * Told the vertical scroll position of a {@link CustomWebView} or {@link X5WebView} each time it scrolls.
 */
public interface d {

    /** @param scrollY the web view's new vertical scroll position */
    void a(int scrollY);
}
