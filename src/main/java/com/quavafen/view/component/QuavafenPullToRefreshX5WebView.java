/*
 * Pull-to-refresh X5 web view that swaps in GableLoadingLayout for the header shown when pulling
 * from the start. Every other mode keeps the library's default loading layout, and the
 * constructors pass straight through.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshX5WebView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.gardetor.xiongxionghua.widget.GableLoadingLayout;

public class QuavafenPullToRefreshX5WebView extends PullToRefreshX5WebView {

    public QuavafenPullToRefreshX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public QuavafenPullToRefreshX5WebView(Context context, Mode mode,
            AnimationStyle style) {
        super(context, mode, style);

    }

    public QuavafenPullToRefreshX5WebView(Context context, Mode mode) {
        super(context, mode);

    }

    public QuavafenPullToRefreshX5WebView(Context context) {
        super(context);

    }
    /**
     * The base class calls this when it creates each loading layout. Modes other than
     * PULL_FROM_START fall back to the library's layout, which keeps the footer unchanged.
     */
    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {

        return mode==Mode.PULL_FROM_START?new GableLoadingLayout(context, mode, attrs):super.createLoadingLayout(context, mode, attrs);
    }

}
