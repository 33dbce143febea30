// Stand-in for the pull-to-refresh library's stock headers (rotate and flip styles).
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header used when a PullToRefreshBase subclass gives none of its own. Rotate style: the image
 * turns with the pull. Flip style: the image turns over once the pull is far enough. In both, the
 * image gives way to the progress spinner while refreshing.
 */
public class DefaultLoadingLayout extends LoadingLayout {

    private final boolean flip;

    public DefaultLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs, boolean flip) {
        super(context, mode, scrollDirection, attrs);
        this.flip = flip;
        // The app's own arrow belongs to its GableLoadingLayout.
        findViewById(R.id.pull_to_refresh_image2).setVisibility(View.GONE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.pulltorefresh_default_ptr_rotate;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        if (!flip) {
            headerImage.setRotation(Math.min(scaleOfLayout, 1f) * 180f);
        }
    }

    @Override
    protected void pullToRefreshImpl() {
        if (flip) {
            headerImage.animate().rotation(0f).setDuration(150).start();
        }
    }

    @Override
    protected void releaseToRefreshImpl() {
        if (flip) {
            headerImage.animate().rotation(180f).setDuration(150).start();
        }
    }

    @Override
    protected void refreshingImpl() {
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resetImpl() {
        headerImage.animate().cancel();
        headerImage.setRotation(0f);
        headerProgress.setVisibility(View.GONE);
    }
}
