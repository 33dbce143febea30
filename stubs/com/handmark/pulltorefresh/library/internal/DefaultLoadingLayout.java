// Stand-in for the pull-to-refresh library's stock header.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gardetor.xiongxionghua.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header used when a PullToRefreshBase subclass gives none of its own: the image turns with the
 * pull and gives way to the progress spinner while refreshing.
 */
public class DefaultLoadingLayout extends LoadingLayout {

    public DefaultLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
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
        headerImage.setRotation(Math.min(scaleOfLayout, 1f) * 180f);
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        headerImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        headerImage.setRotation(0f);
        mHeaderProgress.setVisibility(View.GONE);
    }
}
