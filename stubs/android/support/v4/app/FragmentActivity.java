// Stands in for the Android support library (v4 FragmentActivity): an android.app.Activity whose support fragments live in its platform FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /**
     * Returns a new wrapper on each call; the support library keeps one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.wrap(getFragmentManager());
    }
}
