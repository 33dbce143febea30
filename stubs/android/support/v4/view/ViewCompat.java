// Stands in for the Android support library (v4 ViewCompat): the vertical nested-scroll axis flag, same value as android.view.View's.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static final int SCROLL_AXIS_VERTICAL = View.SCROLL_AXIS_VERTICAL;
}
