// Stand-in for the modified pull-to-refresh library's internal.LoadingLayout (the header).
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header a PullToRefreshBase shows while pulled: an image, a progress spinner and a text, in an
 * inner frame kept at its bottom, next to the content. The base sets the text for each state;
 * subclasses draw the rest through the letter-named hooks the app's GableLoadingLayout overrides:
 * a(Drawable) the image was set, a(float) the pull grew, a() pulling, b() refreshing, c() far
 * enough to refresh on release, d() back at rest.
 */
public abstract class LoadingLayout extends FrameLayout {

    /** The header's text. */
    protected final TextView f_3;

    /** The spinner shown while refreshing. */
    protected final ProgressBar e_3;

    final ImageView headerImage;

    private final FrameLayout innerLayout;

    private final CharSequence pullLabel;

    private final CharSequence refreshingLabel;

    private final CharSequence releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pulltorefresh_pull_to_refresh_header_vertical, this);

        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        f_3 = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);
        e_3 = (ProgressBar) innerLayout.findViewById(R.id.pull_to_refresh_progress);

        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

        Drawable imageDrawable = null;
        if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
            imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        }
        if (imageDrawable == null) {
            imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
        }
        headerImage.setImageDrawable(imageDrawable);
        a(imageDrawable);

        reset();
    }

    /** Height of the inner frame: how far the header must be pulled out before a release refreshes. */
    public final int getContentSize() {
        return innerLayout.getMeasuredHeight();
    }

    /** @param scaleOfLayout pulled distance over {@link #getContentSize()}; 1 or more is far enough */
    public final void onPull(float scaleOfLayout) {
        a(scaleOfLayout);
    }

    public final void pullToRefresh() {
        f_3.setText(pullLabel);
        a();
    }

    public final void releaseToRefresh() {
        f_3.setText(releaseLabel);
        c();
    }

    public final void refreshing() {
        f_3.setText(refreshingLabel);
        b();
    }

    public final void reset() {
        f_3.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        d();
    }

    /** The image shown when the ptrDrawable attribute gives none. */
    protected abstract int getDefaultDrawableResId();

    /** The header's image was set. */
    protected abstract void a(Drawable imageDrawable);

    /** The pull grew: pulled distance over the content size, 1 or more is far enough to refresh. */
    protected abstract void a(float scaleOfLayout);

    /** A pull started (not yet far enough to refresh). */
    protected abstract void a();

    /** Refreshing. */
    protected abstract void b();

    /** Far enough: a release now refreshes. */
    protected abstract void c();

    /** Back at rest; called from this class's constructor too, before a subclass's own fields are set. */
    protected abstract void d();
}
