package com.quavafen.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavafen.base.net.ServerUrlStore;
import com.quavafen.debug.DebugConfig;
import com.quavafen.server.LocalServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the local server stand-in for one test and points the app at it (debug mode + custom URL),
 * as the launcher does.
 */
public class LocalServerRule extends ExternalResource {

    public LocalServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, which baseUrl() then reports.
        server = LocalServer.start(0);
        // Set only after start, because baseUrl() is not known before the port is chosen.
        System.setProperty(DebugConfig.PROPERTY_DEBUG, "true");
        System.setProperty(ServerUrlStore.PROPERTY_SERVER_URL, server.baseUrl());
        ServerUrlStore.getInstance().setCustomUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads); fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of wall time, measured outside Robolectric's paused clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs callbacks posted alongside the awaited answer, so assertions made
        // right after see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
