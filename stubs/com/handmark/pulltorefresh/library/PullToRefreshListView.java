// Stand-in for the pull-to-refresh library's PullToRefreshListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh: a pull starts when the first row is fully in view. The rows come
 * from the app's adapter and nothing reloads them, so a refresh ends at once.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // The attributes are this view's; the list must not take over its id.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    void refresh() {
        // This stub ends the refresh at once; in the library a refresh lasts until the app calls
        // onRefreshComplete.
        onRefreshComplete();
    }

    /** The list inside; subclasses may extend it (it belongs to its PullToRefreshListView). */
    protected class InternalListView extends ListView {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
