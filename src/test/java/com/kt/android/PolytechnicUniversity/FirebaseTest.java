/*
 * Robolectric tests of push-token delivery to the page and of popups from the second sub-screen.
 * The console line "KPUAppWeb end!" makes the activity pass the device token to
 * KPUAppWeb.deviceKeyOnload. A popup opened from the second sub-screen sends its link to an
 * outside browser, and closing it finishes the activity.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    @Test
    public void deviceTokenIsHandedToThePageOnce() {
        MainActivity a = Launcher.launch(null);
        // The token must already be set on the Application by the time launch returns.
        String token = a.app.getToken();
        assertNotNull(token);

        WebChromeClient chrome = shadowOf(a.mainWebView).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("KPUAppWeb end!", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("javascript:KPUAppWeb.deviceKeyOnload(\"" + token + "\")", Launcher.urlOf(a.mainWebView));

        a.mainWebView.loadUrl("https://portal.example/main.do");
        // After navigating away, the same console line no longer triggers the hand-off, so the
        // token is given only once.
        chrome.onConsoleMessage(new ConsoleMessage("KPUAppWeb end!", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("https://portal.example/main.do", Launcher.urlOf(a.mainWebView));
    }

    @Test
    public void popupFromSecondSubScreenOpensInBrowserAndCloseFinishes() {
        MainActivity a = Launcher.launch(null);
        WebChromeClient popups = shadowOf(a.subWebView).getWebChromeClient();
        WebView.WebViewTransport transport = a.subWebView.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // onCreateWindow returns true and puts a new WebView into the transport.
        assertTrue(popups.onCreateWindow(a.subWebView, false, true, created));
        WebView popup = transport.getWebView();
        // The popup's link goes to an ACTION_VIEW intent rather than being loaded.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.org/a");
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/a", opened.getDataString());

        popups.onCloseWindow(popup);
        assertTrue(a.isFinishing());
    }
}
