/*
 * Robolectric tests of start-up. The portal home loads, the splash is hidden, every WebView gets
 * the app's user-agent suffix and the KPUApp bridge, and the "KPU" notification channel exists. A
 * push "url" extra is loaded relative to the portal, both at launch and on a new intent.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchSetsUpViewsLoadsHomeAndHidesSplash() {
        MainActivity a = Launcher.launch(null);

        assertEquals("https://portal.example/mjsv/index.do", Launcher.urlOf(a.mainWebView));
        assertEquals(View.INVISIBLE, a.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, a.mainWebView.getVisibility());
        assertEquals("", Launcher.screens(a));
        // All five WebViews are set up alike, including the card and NFC views.
        for (WebView view : new WebView[]{a.mainWebView, a.subView, a.subWebView, a.cardWebView, a.nfcWebView}) {
            assertTrue(view.getSettings().getUserAgentString().endsWith("KPUApp:4.0.8;"));
            assertNotNull(shadowOf(view).getJavascriptInterface("KPUApp"));
        }
        assertNotNull(a.getSystemService(NotificationManager.class).getNotificationChannel("KPU"));
    }

    @Test
    public void pushUrlLoadsOnLaunchAndOnNewIntent() {
        MainActivity a = Launcher.launch("/x.do");
        // A path extra is appended to the portal origin.
        assertEquals("https://portal.example/x.do", Launcher.urlOf(a.mainWebView));

        Launcher.controller.newIntent(new Intent().putExtra("url", "/notice/1.do"));
        // Idling the main looper lets any posted load run before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/notice/1.do", Launcher.urlOf(a.mainWebView));
        // A value starting with "@" is not loaded, so the main view keeps the previous page;
        // appended to the origin, it would turn the portal host into user info for another host.
        Launcher.controller.newIntent(new Intent().putExtra("url", "@other.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/notice/1.do", Launcher.urlOf(a.mainWebView));

        a.onBackPressed(); // no history: back to the portal home
        assertEquals("https://portal.example/mjsv/index.do", Launcher.urlOf(a.mainWebView));
    }
}
