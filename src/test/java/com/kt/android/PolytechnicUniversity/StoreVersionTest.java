/*
 * Feeds MainActivity's store version check from a local HTTP server and checks what launch does
 * with the answer. storePage puts the page body in a system property that the server reads on
 * every request, so one server per JVM serves whatever the latest call chose. A version newer than
 * the app's leads to an update dialog whose positive button opens the market page; an equal
 * version or a page without one leads to none. After each test the page goes back to having no
 * version.
 */
package com.kt.android.PolytechnicUniversity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

@RunWith(RobolectricTestRunner.class)
public class StoreVersionTest {

    /** Serves the store's page on loopback and routes the store's address there (once a JVM). */
    static void storePage(String versionText) throws IOException {
        // A null version gives a page with no htlgb div at all; otherwise the version is the
        // second such div, after a label.
        System.setProperty("test.store.page", versionText == null ? "<p>no version</p>"
                : "<div class=\"htlgb\">Updated</div><div class=\"htlgb\">" + versionText + "</div>");
        // A set test.store.url means the server and handler exist already; only the page changes.
        if (System.getProperty("test.store.url") != null) {
            return;
        }
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = System.getProperty("test.store.page").getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String store = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("test.store.url", store);
        URL jdkHttps = new URL("https://localhost/"); // keeps the JDK's own https handler
        // The factory can be set only once per JVM, hence the guard above; returning null for
        // other protocols keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Only play.google.com is redirected, path and query kept; other https hosts
                // resolve against jdkHttps and so reach the JDK's handler, not this one.
                return "play.google.com".equals(u.getHost())
                        ? new URL(store + u.getFile()).openConnection()
                        : new URL(jdkHttps, u.toString()).openConnection();
            }
        });
    }

    @After
    public void noVersionForLaterLaunches() throws IOException {
        storePage(null);
    }

    @Test
    public void newerStoreVersionShowsUpdateDialogAfterSplash() throws IOException {
        storePage("9.9.9");
        MainActivity a = Launcher.launch(null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.kt.android.PolytechnicUniversity",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionOrPageWithoutVersionShowsNoDialog() throws IOException {
        storePage("4.0.8");
        MainActivity a = Launcher.launch(null);
        assertEquals("4.0.8", a.marketVersion);
        assertNull(ShadowDialog.getLatestDialog());
        a.finish();

        storePage(null);
        MainActivity b = Launcher.launch(null);
        assertNull(b.marketVersion);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
