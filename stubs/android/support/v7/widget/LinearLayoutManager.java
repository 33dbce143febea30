// Stands in for the Android support library (v7 LinearLayoutManager): asks RecyclerView for a vertical list, the one layout it makes.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Both arguments are ignored, though the library honours them.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
