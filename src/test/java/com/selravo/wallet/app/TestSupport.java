/*
 * Starts one WalletServer per JVM on first use and clears the app's static state that carries over
 * between tests. It also pumps the main looper, either once or repeatedly until a condition holds,
 * while background threads keep running. throughProxy routes every JVM connection through a local
 * HttpServer that forwards to that WalletServer with an X-Forwarded-For header. It replaces the
 * JVM-wide ProxySelector and clears Rest's cached instance on the way in and again on the way out.
 */
package com.selravo.wallet.app;

import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.selravo.wallet.app.mng.AlertDialogManager;
import com.selravo.wallet.app.network.Rest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubserver.WalletServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement of stubs/ on the port of the app's server_url
 * setting, started once, and waiting for the app's worker threads while the main looper runs.
 */
final class TestSupport {
    /**
     * Static, and nothing here stops it, so the same server and the users and history it holds
     * serve every test in the JVM.
     */
    private static WalletServer server;

    private TestSupport() {
    }

    /**
     * synchronized so two callers cannot both see null and both try to bind port 8742, which would
     * make the second bind fail.
     */
    static synchronized WalletServer server() {
        if (server == null) {
            try {
                // If the port is already taken, for example by a WalletServer started by hand with
                // its default 8742, start throws and every test using it fails with
                // IllegalStateException.
                server = WalletServer.start(8742);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the server replacement did not start", e);
            }
        }
        return server;
    }

    /**
     * Drops what an earlier test left in the app's statics, which outlive Robolectric's per-test
     * application: the receivers of its screens in the one LocalBroadcastManager, the visible main
     * screen and open dialogs.
     */
    static void reset() {
        // Nulling the support library's singleton field makes the next getInstance build a fresh
        // manager, so receivers registered by earlier tests' activities stop getting broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainActivity.current = null;
        MainActivity.resumed = false;
        AlertDialogManager.dismissAll();
        AlertDialogManager.noInternetShown = false;
    }

    /** Runs what the main looper has queued. */
    static void idle() {
        // Runs only the tasks already queued; results that worker threads post later are not
        // reached, which is why waitFor repeats this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second deadline starts at the first call; because the condition is checked right
        // after each idle, one that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition failed, so the idle just before it
            // expires still gets its chance.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short pause gives worker threads time to finish and post to the looper,
                // without spinning the CPU.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the body with the app's requests going through an HTTP proxy on this machine that adds
     * an X-Forwarded-For header, as a proxy on the user's network would. The app's one HTTP
     * client is made anew before and after, so it takes the proxy setting and then drops it.
     */
    static void throughProxy(Runnable body) throws Exception {
        // Port 0 lets the system choose a free port, which the selector below reads back through
        // proxy.getAddress().
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Only the path is kept and appended to baseUrl, so a request lands on the
            // WalletServer whatever host the app named. substring(1) drops the leading slash
            // because baseUrl already ends in one, and query strings are not carried over.
            URL target = new URL(server().baseUrl() + exchange.getRequestURI().getPath().substring(1));
            // NO_PROXY keeps the forwarded request from going through the default selector set
            // below, which would send it back into this same proxy.
            HttpURLConnection forward = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
            forward.setRequestMethod(exchange.getRequestMethod());
            forward.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            forward.setRequestProperty("X-Forwarded-For", "127.0.0.1");
            forward.setDoOutput(true);
            try (OutputStream out = forward.getOutputStream()) {
                exchange.getRequestBody().transferTo(out);
            }
            // The whole answer is read first because sendResponseHeaders needs its length before
            // any body bytes are written.
            byte[] answer = forward.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(forward.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        proxy.start();
        // ProxySelector is JVM-wide, so while the body runs every connection without an explicit
        // proxy goes through this one; the old selector is kept for the restore.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        renewHttpClient();
        try {
            body.run();
        } finally {
            // The selector is restored before the client is renewed, so the next client is built
            // without the proxy; the proxy stops last, once nothing routes to it.
            ProxySelector.setDefault(before);
            renewHttpClient();
            proxy.stop(0);
        }
    }

    private static void renewHttpClient() {
        ReflectionHelpers.setStaticField(Rest.class, "instance", null);
    }
}
