// Stands in for the Android support library (v4 FragmentTransaction): hands each step on to a platform android.app.FragmentTransaction with the fragments' hosts.
package android.support.v4.app;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_CLOSE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;

    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment.host());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        platform.show(fragment.host());
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        platform.hide(fragment.host());
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        platform.setTransition(transit);
        return this;
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
