// Stands in for the Android support library (v4 Fragment): each support fragment lives in a hidden platform android.app.Fragment (Host) that hands its lifecycle on.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Host host;
    private Bundle arguments;
    private boolean userVisibleHint = true;

    public Fragment() {
    }

    /** The platform fragment that carries this one; made on first use and kept across removals. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.support = this;
            Bundle b = new Bundle();
            b.putString(Host.KEY_CLASS, getClass().getName());
            if (arguments != null) b.putBundle(Host.KEY_ARGS, arguments);
            host.setArguments(b);
        }
        return host;
    }

    static Fragment of(android.app.Fragment f) {
        return f instanceof Host ? ((Host) f).support() : null;
    }

    // ---- state, handed on to the platform fragment ----

    public final FragmentActivity getActivity() {
        Activity a = host == null ? null : host.getActivity();
        return a instanceof FragmentActivity ? (FragmentActivity) a : null;
    }

    public Context getContext() {
        return host == null ? null : host.getContext();
    }

    /**
     * This never throws. The support library can throw IllegalStateException when arguments are
     * set on a fragment that is already active.
     */
    public void setArguments(Bundle args) {
        arguments = args;
        if (host != null && host.getArguments() != null) host.getArguments().putBundle(Host.KEY_ARGS, args);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final boolean isAdded() {
        return host != null && host.isAdded();
    }

    public final boolean isDetached() {
        return host != null && host.isDetached();
    }

    public View getView() {
        return host == null ? null : host.getView();
    }

    public final FragmentManager getFragmentManager() {
        return host == null ? null : FragmentManager.wrap(host.getFragmentManager());
    }

    public final FragmentManager getChildFragmentManager() {
        return FragmentManager.wrap(attached().getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return host == null ? null : of(host.getParentFragment());
    }

    public final Resources getResources() {
        return attached().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * This only stores the flag. The support library also uses the hint to defer starting a
     * fragment that is not visible, and to run that deferred start once it becomes visible.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    public void startActivity(Intent intent) {
        attached().startActivity(intent);
    }

    private Host attached() {
        if (host == null || host.getActivity() == null) throw new IllegalStateException(getClass().getSimpleName() + " is used before it is on an activity");
        return host;
    }

    // ---- lifecycle callbacks, called by the host ----

    public void onAttach(Context context) {
        Activity a = host == null ? null : host.getActivity();
        if (a != null) onAttach(a);
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /**
     * The Host forwards no activity result, so nothing in this stub calls this method. In the
     * support library, results of the fragment's own startActivityForResult arrive here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The platform fragment that stands for one support fragment in the platform FragmentManager. */
    public static final class Host extends android.app.Fragment {
        static final String KEY_CLASS = "android:support:fragment", KEY_ARGS = "android:support:args";
        Fragment support;

        public Host() {
        }

        /** After the platform restores a host (activity re-created), the support fragment is made again from its class name. */
        Fragment support() {
            if (support == null && getArguments() != null) {
                try {
                    Fragment f = (Fragment) Class.forName(getArguments().getString(KEY_CLASS)).getConstructor().newInstance();
                    f.arguments = getArguments().getBundle(KEY_ARGS);
                    f.host = this;
                    support = f;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("cannot make " + getArguments().getString(KEY_CLASS) + " again for its restored host", e);
                }
            }
            return support;
        }

        @Override public void onAttach(Context context) { super.onAttach(context); support().onAttach(context); }
        @Override public void onCreate(Bundle b) { super.onCreate(b); support().onCreate(b); }
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return support().onCreateView(i, c, b); }
        @Override public void onStart() { super.onStart(); support().onStart(); }
        @Override public void onResume() { super.onResume(); support().onResume(); }
        @Override public void onPause() { super.onPause(); support().onPause(); }
        @Override public void onStop() { super.onStop(); support().onStop(); }
        @Override public void onLowMemory() { super.onLowMemory(); support().onLowMemory(); }
        @Override public void onDestroy() { super.onDestroy(); support().onDestroy(); }
        @Override public void onDetach() { super.onDetach(); support().onDetach(); }
    }
}
