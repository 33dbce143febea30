// Stands in for the Android support library (v4 FragmentManager): a view of the platform android.app.FragmentManager that speaks in support fragments.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    static FragmentManager wrap(android.app.FragmentManager platform) {
        return platform == null ? null : new FragmentManager(platform);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(platform.findFragmentByTag(tag));
    }

    // Managers are made on demand, so two views of one platform manager are equal (Glide keys a map by them).
    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentManager && ((FragmentManager) o).platform == platform;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(platform);
    }
}
