package com.selravo.wallet.app;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.WalletServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement of stubs/ on the port of the app's server_url
 * setting, started once, and waiting for the app's worker threads while the main looper runs.
 */
final class TestSupport {
    private static WalletServer server;

    private TestSupport() {
    }

    static synchronized WalletServer server() {
        if (server == null) {
            try {
                server = WalletServer.start(8742);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the server replacement did not start", e);
            }
        }
        return server;
    }

    /** Runs what the main looper has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
