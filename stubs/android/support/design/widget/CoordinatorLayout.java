// Stands in for the Android support library (design CoordinatorLayout): only the type that the app's WebActionBarBehavior names and the Behavior it extends; no layout or code here makes a CoordinatorLayout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    /**
     * Private here, so nothing can make one; the support library's constructors are public.
     */
    private CoordinatorLayout(Context context) {
        super(context);
    }

    /** Attached to a child of a CoordinatorLayout, it may take part in the nested scrolls that start there. */
    public abstract static class Behavior<V extends View> {
        public Behavior(Context context, AttributeSet attrs) {
        }

        /** Whether this behavior follows a nested scroll that starts on the given axes; none by default. */
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
            return false;
        }
    }
}
