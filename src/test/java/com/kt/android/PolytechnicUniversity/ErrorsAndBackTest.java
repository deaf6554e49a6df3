/*
 * Robolectric tests of error pages, the SSL error dialog and back-key handling in MainActivity.
 * Connection errors swap in a bundled asset page whose refresh bridge call reloads the failed URL
 * only when a network is up. The back key walks history, asks before leaving home and is ignored
 * while a sub-screen is open.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ErrorsAndBackTest {

    private static final String ERROR_PAGE = "file:///android_asset/error_page.html";

    /**
     * Sets Wi-Fi connected or disconnected and always marks mobile data disconnected, so Wi-Fi
     * alone decides connectivity.
     */
    private static void network(MainActivity a, boolean wifi) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, wifi, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectErrorShowsErrorPageAndRefreshReloadsWhenOnline() throws Exception {
        MainActivity a = Launcher.launch(null);
        WebViewClient client = shadowOf(a.mainWebView).getWebViewClient();
        a.mainWebView.loadUrl("https://portal.example/a.do");
        // A connect error replaces the page with the error asset rather than leaving the WebView's
        // own error showing.
        client.onReceivedError(a.mainWebView, WebViewClient.ERROR_CONNECT, "refused", "https://portal.example/a.do");
        assertEquals(ERROR_PAGE, Launcher.urlOf(a.mainWebView));
        // The asset must call KPUApp.refresh(), the bridge method exercised in the steps below.
        try (InputStream page = a.getAssets().open("error_page.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("KPUApp.refresh()"));
        }

        network(a, false);
        Launcher.callBridge(a.mainWebView, "refresh");
        // With no network, refresh leaves the error page in place.
        assertEquals(ERROR_PAGE, Launcher.urlOf(a.mainWebView));

        network(a, true);
        Launcher.callBridge(a.mainWebView, "refresh");
        // Online, refresh goes back to the URL that failed, not to the home page.
        assertEquals("https://portal.example/a.do", Launcher.urlOf(a.mainWebView));

        a.mainWebView.loadUrl(ERROR_PAGE);
        // A null mobile entry must not break the connectivity check; Wi-Fi alone still allows the
        // reload.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        Launcher.callBridge(a.mainWebView, "refresh");
        assertEquals("https://portal.example/a.do", Launcher.urlOf(a.mainWebView));
    }

    @Test
    public void connectErrorOnSubScreenClosesIt() {
        MainActivity a = Launcher.launch(null);
        Launcher.callBridge(a.mainWebView, "webView", "공지#*https://portal.example/n.do");
        // A host lookup error inside the sub-screen closes it and shows the error page in the main
        // view instead.
        shadowOf(a.subView).getWebViewClient().onReceivedError(a.subView, WebViewClient.ERROR_HOST_LOOKUP, "dns", "https://portal.example/n.do");
        assertEquals(View.INVISIBLE, a.subLayout.getVisibility());
        assertEquals(ERROR_PAGE, Launcher.urlOf(a.mainWebView));
    }

    @Test
    public void sslErrorDialogNamesTheErrorAndConfirmCancels() {
        MainActivity a = Launcher.launch(null);
        boolean[] cancelled = {false};
        // Overrides cancel to record that the dialog's button reached the handler.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        shadowOf(a.mainWebView).getWebViewClient().onReceivedSslError(a.mainWebView, handler,
                new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://portal.example/"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("인증서 기간이 만료되었습니다.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyOnHomeAsksToExitAndYesFinishes() {
        MainActivity a = Launcher.launch(null);
        a.onBackPressed();
        assertTrue(a.exitDialog.isShowing());
        a.noButton.performClick();
        assertFalse(a.exitDialog.isShowing());

        a.onBackPressed();
        a.yesButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyGoesBackElsewhereAndDoesNothingOverSubScreen() {
        MainActivity a = Launcher.launch(null);
        a.mainWebView.loadUrl("https://portal.example/board.do");
        // setCanGoBack makes the shadow report history, so back goes back instead of asking to
        // exit.
        shadowOf(a.mainWebView).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(a.mainWebView).getGoBackInvocations());

        Launcher.callBridge(a.mainWebView, "webView", "공지", "https://portal.example/n.do");
        a.onBackPressed();
        // While the sub-screen is visible, back does not navigate the main view, close the
        // sub-screen or open the exit dialog.
        assertEquals(1, shadowOf(a.mainWebView).getGoBackInvocations());
        assertEquals(View.VISIBLE, a.subLayout.getVisibility());
        assertFalse(a.exitDialog.isShowing());
    }
}
