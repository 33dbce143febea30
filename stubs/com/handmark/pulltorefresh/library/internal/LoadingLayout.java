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
 * subclasses draw the rest through the hooks the app's GableLoadingLayout overrides:
 * onLoadingDrawableSet the image was set, onPullImpl the pull grew, pullToRefreshImpl pulling,
 * refreshingImpl refreshing, releaseToRefreshImpl far enough to refresh on release, resetImpl back
 * at rest.
 */
public abstract class LoadingLayout extends FrameLayout {

    /** The header's text. */
    protected final TextView mHeaderText;

    /** The spinner shown while refreshing. */
    protected final ProgressBar mHeaderProgress;

    final ImageView headerImage;

    private final FrameLayout innerLayout;

    private final CharSequence pullLabel;

    private final CharSequence refreshingLabel;

    private final CharSequence releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        // This stub ignores the mode and direction; the library picks the horizontal header and
        // the pull-from-end labels from them.
        LayoutInflater.from(context).inflate(R.layout.pulltorefresh_pull_to_refresh_header_vertical, this);

        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mHeaderText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) innerLayout.findViewById(R.id.pull_to_refresh_progress);

        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

        Drawable imageDrawable = null;
        // This stub reads only ptrDrawable; the library also takes the header background, text
        // colours and text appearances from these attributes.
        if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
            imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        }
        if (imageDrawable == null) {
            imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
        }
        headerImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);

        reset();
    }

    /** Height of the inner frame: how far the header must be pulled out before a release refreshes. */
    public final int getContentSize() {
        return innerLayout.getMeasuredHeight();
    }

    /** @param scaleOfLayout pulled distance over {@link #getContentSize()}; 1 or more is far enough */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(pullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(releaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(refreshingLabel);
        refreshingImpl();
    }

    public final void reset() {
        mHeaderText.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        resetImpl();
    }

    /** The image shown when the ptrDrawable attribute gives none. */
    protected abstract int getDefaultDrawableResId();

    /** The header's image was set. */
    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    /** The pull grew: pulled distance over the content size, 1 or more is far enough to refresh. */
    protected abstract void onPullImpl(float scaleOfLayout);

    /** A pull started (not yet far enough to refresh). */
    protected abstract void pullToRefreshImpl();

    /** Refreshing. */
    protected abstract void refreshingImpl();

    /** Far enough: a release now refreshes. */
    protected abstract void releaseToRefreshImpl();

    /** Back at rest; called from this class's constructor too, before a subclass's own fields are set. */
    protected abstract void resetImpl();
}
