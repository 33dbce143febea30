// Stands in for the Android support library (v4 FragmentManager): a view of the platform android.app.FragmentManager that speaks in support fragments.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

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

    public Fragment findFragmentById(int id) {
        return Fragment.of(platform.findFragmentById(id));
    }

    public boolean executePendingTransactions() {
        return platform.executePendingTransactions();
    }

    /** The support fragments now added, in the order they were added. */
    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        for (android.app.Fragment f : platform.getFragments()) {
            Fragment s = Fragment.of(f);
            if (s != null) list.add(s);
        }
        return list;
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

    @Override
    public String toString() {
        return "FragmentManager{" + platform + "}";
    }
}
