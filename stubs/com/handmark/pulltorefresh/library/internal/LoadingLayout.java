// Stand-in for the modified pull-to-refresh library's internal.LoadingLayout (the header / footer).
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header (or footer) a PullToRefreshBase shows while pulled: an image, a progress spinner and a
 * text, in an inner frame kept at the edge next to the content. The base sets the text for each
 * state; subclasses draw the rest through the *Impl hooks.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final FrameLayout innerLayout;

    protected final ImageView headerImage;

    protected final ProgressBar headerProgress;

    protected final TextView headerText;

    protected final TextView subHeaderText;

    protected final PullToRefreshBase.Mode mode;

    protected final PullToRefreshBase.Orientation scrollDirection;

    private final CharSequence pullLabel;

    private final CharSequence refreshingLabel;

    private final CharSequence releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
        LayoutInflater.from(context).inflate(R.layout.pulltorefresh_pull_to_refresh_header_vertical, this);

        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        headerText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
        subHeaderText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_sub_text);
        headerImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) innerLayout.findViewById(R.id.pull_to_refresh_progress);

        // The inner frame stays at the edge that meets the content: bottom of a header, top of a footer.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            lp.gravity = Gravity.TOP;
            pullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
            refreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
            releaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
        } else {
            lp.gravity = Gravity.BOTTOM;
            pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        }

        Drawable imageDrawable = null;
        if (attrs != null) {
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
                Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
                if (background != null) {
                    setBackground(background);
                }
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
                ColorStateList colors = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
                if (colors != null) {
                    headerText.setTextColor(colors);
                    subHeaderText.setTextColor(colors);
                }
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
                imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
            }
        }
        if (imageDrawable == null) {
            imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
        }
        setLoadingDrawable(imageDrawable);

        reset();
    }

    /** Height of the inner frame: how far the layout must be pulled out before a release refreshes. */
    public final int getContentSize() {
        return innerLayout.getMeasuredHeight();
    }

    public final void setLoadingDrawable(Drawable imageDrawable) {
        headerImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);
    }

    /** @param scaleOfLayout pulled distance over {@link #getContentSize()}; 1 or more is far enough */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        headerText.setText(pullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        headerText.setText(releaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        headerText.setText(refreshingLabel);
        refreshingImpl();
    }

    public final void reset() {
        headerText.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        resetImpl();
    }

    /** The image shown when the ptrDrawable attribute gives none. */
    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    /** Called from this class's constructor too, before a subclass's own fields are set. */
    protected abstract void resetImpl();
}
