// Stands in for the Android support library (v4 LocalBroadcastManager): in-process broadcasts matched by IntentFilter and delivered on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Entry(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LocalBroadcastManager.class) {
            if (instance == null) {
                Context app = context.getApplicationContext();
                instance = new LocalBroadcastManager(app != null ? app : context);
            }
            return instance;
        }
    }

    private LocalBroadcastManager(Context context) {
        appContext = context;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (entries) {
            entries.add(new Entry(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).receiver == receiver) entries.remove(i);
            }
        }
    }

    /** Queues the intent for every receiver whose filter matches; returns whether any matched. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = match(intent);
        if (targets.isEmpty()) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(targets, intent);
            }
        });
        return true;
    }

    private List<BroadcastReceiver> match(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        synchronized (entries) {
            for (Entry e : entries) {
                // Here a receiver is queued at most once per broadcast, even when several of its
                // registrations match. The support library keeps one record per registerReceiver
                // call, so such a receiver there hears the broadcast once per matching
                // registration.
                if (!targets.contains(e.receiver) && e.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(e.receiver);
                }
            }
        }
        return targets;
    }

    private void deliver(List<BroadcastReceiver> targets, Intent intent) {
        for (BroadcastReceiver r : targets) {
            boolean live;
            synchronized (entries) {
                live = false;
                for (Entry e : entries) live |= e.receiver == r;
            }
            // A receiver unregistered after the send no longer hears it.
            if (live) r.onReceive(appContext, intent);
        }
    }
}
