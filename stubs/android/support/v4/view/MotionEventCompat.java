// Stands in for the Android support library (v4 MotionEventCompat): hands on to android.view.MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
