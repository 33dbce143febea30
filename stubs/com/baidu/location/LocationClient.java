// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: no device, each fix is read from the settings named in BDLocation.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Once started it reports one fix on the main thread, then one every scan span (when 1000 ms or
 * more) until stopped.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = BDLocation.fromSettings(option.needAddress);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            int span = option.scanSpan;
            if (started && span >= 1000) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Adds a listener for the fixes. */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener. */
    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        option = locOption == null ? new LocationClientOption() : new LocationClientOption(locOption);
    }

    /** Starts: the first fix follows on the main thread. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    /** Stops: no more fixes until started again. */
    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    /** Whether it is started. */
    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix at once; nothing while stopped. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }
}
