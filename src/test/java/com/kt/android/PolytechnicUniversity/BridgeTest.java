/*
 * Robolectric tests of MainActivity's link routing and its KPUApp JavaScript bridge, each run
 * against a freshly launched activity. Bridge methods are invoked through Launcher.callBridge,
 * either with one string whose fields are joined by "#*" or with separate arguments, and the tests
 * show both forms behave alike. Effects are checked through view visibility, the URL a WebView
 * last loaded, toasts, and the intents the activity started, which started() pops one at a time.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * JUnit builds a new test instance per method, so every test gets its own launched activity
     * and an empty started-intent queue.
     */
    private MainActivity a = Launcher.launch(null);

    /**
     * Pops the oldest intent the activity started, or returns null when none is left, so each call
     * checks exactly one start.
     */
    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Registers a fake activity named after the package plus ".Main"; withLauncher adds a
     * MAIN/LAUNCHER filter, which the tests below set up before expecting the package itself to be
     * launched.
     */
    private void install(String packageName, boolean withLauncher) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        if (withLauncher) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Links from the main view are routed three ways: approval, Gmail and jobs-site pages open in
     * the second sub-screen with a header title, while mail, phone, SMS and Play Store links
     * become intents. Other portal pages load in place, which shouldOverrideUrlLoading signals by
     * returning false.
     */
    @Test
    public void linkRoutingOpensSecondSubScreenOrIntentsOrLoadsInPlace() {
        WebViewClient client = shadowOf(a.mainWebView).getWebViewClient();
        String approval = "https://portal.example/nx/index_external.html?doc=1";
        // True means the main view does not load the URL itself; the second sub-screen and the
        // loading overlay appear instead.
        assertTrue(client.shouldOverrideUrlLoading(a.mainWebView, approval));
        assertEquals(View.VISIBLE, a.subLayout2.getVisibility());
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        client.onPageStarted(a.subWebView, approval, null);
        assertEquals("업무결재모바일", ((android.widget.TextView) a.findViewById(R.id.textView2)).getText().toString());
        client.onPageFinished(a.subWebView, approval);
        // Advancing the main looper by a second lets any delayed hide of the overlay run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, a.loadingLayout.getVisibility());
        a.subExitButton2.performClick();
        assertEquals(View.INVISIBLE, a.subLayout2.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(a.mainWebView, "https://portal.example/mjsv/mobileGmail.do"));
        assertEquals("Gsuite", ((android.widget.TextView) a.findViewById(R.id.textView2)).getText().toString());
        // The Gmail link is not only titled but loaded unchanged into the second sub-screen's
        // WebView.
        assertEquals("https://portal.example/mjsv/mobileGmail.do", Launcher.urlOf(a.subWebView));
        a.subExitButton2.performClick();

        // The jobs link is tested while the main view sits on the jobs site; afterwards the main
        // view is sent back to the portal home so the remaining links are judged from the portal.
        a.mainWebView.loadUrl("https://jobs.example/main");
        assertTrue(client.shouldOverrideUrlLoading(a.mainWebView, "https://jobs.example/apply"));
        assertEquals("U-CAN+ 경력지원", ((android.widget.TextView) a.findViewById(R.id.textView2)).getText().toString());
        Launcher.callBridge(a.subWebView, "webOpener", "https://www.example.kr/"); // the jobs site is not the portal
        // No browser intent follows a webOpener call made from the jobs page, unlike the same call
        // from the portal in webOpenerAndCalendarStartTheirIntents.
        assertNull(started());
        a.subExitButton2.performClick();
        a.mainWebView.loadUrl("https://portal.example/mjsv/index.do");

        // mailto becomes ACTION_SENDTO, tel becomes ACTION_DIAL, and an sms link is handed on with
        // its URI text unchanged.
        client.shouldOverrideUrlLoading(a.mainWebView, "mailto:office@portal.example");
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        client.shouldOverrideUrlLoading(a.mainWebView, "tel:0310000000");
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        client.shouldOverrideUrlLoading(a.mainWebView, "sms:0310000000");
        assertEquals("sms:0310000000", started().getDataString());
        client.shouldOverrideUrlLoading(a.mainWebView, "https://play.google.com/store/apps/details?id=kr.example.lib&hl=ko");
        assertEquals("market://details?id=kr.example.lib", started().getDataString());
        install("kr.example.lib", true);
        // Once the package is installed with a launcher entry, the same link starts the app itself
        // instead of the store.
        client.shouldOverrideUrlLoading(a.mainWebView, "https://play.google.com/store/apps/details?id=kr.example.lib");
        assertEquals("kr.example.lib", started().getComponent().getPackageName());

        // An ordinary portal page returns false and ends up loaded in the main view.
        assertFalse(client.shouldOverrideUrlLoading(a.mainWebView, "https://portal.example/board.do"));
        assertEquals("https://portal.example/board.do", Launcher.urlOf(a.mainWebView));
    }

    /**
     * The "webView" bridge opens the first sub-screen with a header title and URL. The back and
     * forward buttons follow its history after each page finishes, and both the close button and
     * reaching about:blank in its history hide the sub-screen.
     */
    @Test
    public void subScreenShowsTitleAndUrlWithBackForwardAndClose() {
        Launcher.callBridge(a.mainWebView, "webView", "공지사항#*https://portal.example/notice.do");
        assertEquals("공지사항", a.titleText.getText().toString());
        assertEquals(View.VISIBLE, a.subLayout.getVisibility());
        assertEquals("https://portal.example/notice.do", Launcher.urlOf(a.subView));

        WebViewClient subClient = shadowOf(a.subView).getWebViewClient();
        // Two history entries make canGoBack true and canGoForward false, which onPageFinished
        // reflects in the button states.
        shadowOf(a.subView).pushEntryToHistory("https://portal.example/notice.do");
        shadowOf(a.subView).pushEntryToHistory("https://portal.example/notice/7.do");
        subClient.onPageFinished(a.subView, "https://portal.example/notice/7.do");
        assertTrue(a.backButton.isEnabled());
        assertFalse(a.forwardButton.isEnabled());
        a.backButton.performClick();
        subClient.onPageFinished(a.subView, "https://portal.example/notice.do");
        assertTrue(a.forwardButton.isEnabled());
        a.forwardButton.performClick();
        // Each button press issues exactly one goBack or goForward, so a click never navigates
        // twice.
        assertEquals(1, shadowOf(a.subView).getGoBackInvocations());
        assertEquals(1, shadowOf(a.subView).getGoForwardInvocations());
        a.subExitButton.performClick();
        assertEquals(View.INVISIBLE, a.subLayout.getVisibility());

        // Title and URL given as two separate arguments give the same result as the "#*" form.
        Launcher.callBridge(a.mainWebView, "webView", "학사", "https://portal.example/haksa.do");
        assertEquals("https://portal.example/haksa.do", Launcher.urlOf(a.subView));
        a.subView.loadUrl("about:blank");
        // Reporting about:blank as a visited URL is enough to close the sub-screen.
        shadowOf(a.subView).getWebViewClient().doUpdateVisitedHistory(a.subView, "about:blank", false);
        assertEquals(View.INVISIBLE, a.subLayout.getVisibility());
    }

    /**
     * The "webCard" bridge opens the card screen and forces window brightness to 1.0; closing it
     * restores whatever brightness was set before opening.
     */
    @Test
    public void cardScreenAtFullBrightnessUntilClosed() {
        float before = a.getWindow().getAttributes().screenBrightness;
        Launcher.callBridge(a.mainWebView, "webCard", "학생증#*https://portal.example/card.do");
        assertEquals("학생증", a.cardTitle.getText().toString());
        assertEquals(View.VISIBLE, a.cardLayout.getVisibility());
        assertEquals("https://portal.example/card.do", Launcher.urlOf(a.cardWebView));
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0f);
        // The Message carries a WebViewTransport for onCreateWindow to fill with the popup's
        // WebView.
        WebView.WebViewTransport transport = a.cardWebView.new WebViewTransport();
        shadowOf(a.cardWebView).getWebChromeClient().onCreateWindow(a.cardWebView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        assertNotSame(a.cardWebView, transport.getWebView()); // a WebView can't host its own popup

        a.cardExitButton.performClick();
        assertEquals(View.INVISIBLE, a.cardLayout.getVisibility());
        assertEquals(before, a.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * The alarm sound choice is written to the "save" preferences under "sound" as "Y" or "N", and
     * isSoundEnabled reads it back statically. It reports false before anything is stored, and the
     * trailing "#*" leaves an empty second field that causes no failure.
     */
    @Test
    public void alarmSoundIsStoredAndRead() {
        assertFalse(MainActivity.isSoundEnabled());
        Launcher.callBridge(a.mainWebView, "alarmSoundSet", "Y#*");
        assertEquals("Y", a.getSharedPreferences("save", 0).getString("sound", null));
        assertTrue(MainActivity.isSoundEnabled());
        Launcher.callBridge(a.mainWebView, "alarmSoundSet", "N#*");
        assertFalse(MainActivity.isSoundEnabled());
    }

    /**
     * appStart tries, in order, launching an installed package, opening the given download URL,
     * and the Play Store page with a toast saying there is no download address. An empty package
     * name starts nothing and shows a toast saying the address cannot be found.
     */
    @Test
    public void appStartOpensTheAppOrItsUrlOrTheStore() {
        install("kr.example.bus", true);
        Launcher.callBridge(a.mainWebView, "appStart", "kr.example.bus#*https://bus.example/");
        assertEquals("kr.example.bus", started().getComponent().getPackageName());

        Launcher.callBridge(a.mainWebView, "appStart", "kr.example.none#*https://none.example/get");
        assertEquals("https://none.example/get", started().getDataString());
        Launcher.callBridge(a.mainWebView, "appStart", "kr.example.none");
        assertEquals("market://details?id=kr.example.none", started().getDataString());
        assertEquals("다운로드 주소가 없습니다.", ShadowToast.getTextOfLatestToast());
        // An empty URL argument counts as no URL, so the store fallback is taken again.
        Launcher.callBridge(a.mainWebView, "appStart", "kr.example.none", "");
        assertEquals("market://details?id=kr.example.none", started().getDataString());
        Launcher.callBridge(a.mainWebView, "appStart", "kr.example.none", "https://none.example/get");
        assertEquals("https://none.example/get", started().getDataString());

        Launcher.callBridge(a.mainWebView, "appStart", "");
        assertNull(started());
        assertEquals("찾을수 없는 주소입니다.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers go back to the page as javascript: URLs naming the callback passed in; Chrome is
     * reported as "1" when installed and "2" when not.
     */
    @Test
    public void appVersionAndChromeAnswerThePage() {
        Launcher.callBridge(a.mainWebView, "appVersion", "onVersion");
        assertEquals("javascript:onVersion('4.0.8')", Launcher.urlOf(a.mainWebView));

        Launcher.callBridge(a.mainWebView, "isChromeSetup", "onChrome");
        // The quoting differs: appVersion wraps its value in single quotes, while the Chrome check
        // uses double quotes and a trailing semicolon.
        assertEquals("javascript:onChrome(\"2\");", Launcher.urlOf(a.mainWebView));
        // deviceChromeOpener takes "url#*callback"; without Chrome it calls the callback with no
        // argument instead of opening anything.
        Launcher.callBridge(a.mainWebView, "deviceChromeOpener", "https://lms.example/#*noChrome");
        assertEquals("javascript:noChrome();", Launcher.urlOf(a.mainWebView));

        // An installed package record with enabled application info is enough for the check to
        // report Chrome.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new android.content.pm.ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        chrome.applicationInfo.enabled = true;
        shadowOf(a.getPackageManager()).installPackage(chrome);
        Launcher.callBridge(a.mainWebView, "isChromeSetup", "onChrome");
        assertEquals("javascript:onChrome(\"1\");", Launcher.urlOf(a.mainWebView));
        Launcher.callBridge(a.mainWebView, "deviceChromeOpener", "https://lms.example/#*noChrome");
        // With Chrome present, the URL is sent to Chrome explicitly by package rather than to any
        // browser.
        Intent opened = started();
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("https://lms.example/", opened.getDataString());
    }

    /**
     * webOpener hands the URL to an intent as its data. calendarOpener turns either
     * "title#*yyyyMMdd#*yyyyMMdd" or three arguments into an all-day calendar insert.
     */
    @Test
    public void webOpenerAndCalendarStartTheirIntents() {
        Launcher.callBridge(a.mainWebView, "webOpener", "https://www.example.kr/");
        assertEquals("https://www.example.kr/", started().getDataString());

        Launcher.callBridge(a.mainWebView, "calendarOpener", "개강#*20260302#*20260303");
        Launcher.callBridge(a.mainWebView, "calendarOpener", "개강", "20260302", "20260303");
        // started() is called twice in array order, so the first intent checked comes from the
        // "#*" form.
        for (Intent insert : new Intent[]{started(), started()}) {
            assertEquals(Intent.ACTION_INSERT, insert.getAction());
            assertEquals("개강", insert.getStringExtra(CalendarContract.Events.TITLE));
            assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
            // Times are read in the Asia/Seoul zone, so the begin and end strings must land on the
            // expected days there; a zone a day away would shift them.
            Calendar begin = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
            begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
            Calendar end = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
            end.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
            assertEquals(2, begin.get(Calendar.DAY_OF_MONTH));
            assertEquals(Calendar.MARCH, begin.get(Calendar.MONTH));
            assertEquals(3, end.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * goGsuite takes "url#*key#*userclass#*service#*account" and sends the four values as request
     * headers of those names. It then opens the response body as a URL in Chrome, and a failing
     * status starts nothing.
     */
    @Test
    public void goGsuiteSendsTheHeadersAndOpensTheAnswerInChrome() throws Exception {
        String[] headers = new String[1];
        // Port 0 lets the system choose a free local port, read back later with getAddress.
        HttpServer sso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sso.createContext("/sso", exchange -> {
            headers[0] = exchange.getRequestHeaders().getFirst("key") + "|" + exchange.getRequestHeaders().getFirst("userclass")
                    + "|" + exchange.getRequestHeaders().getFirst("service") + "|" + exchange.getRequestHeaders().getFirst("account");
            byte[] answer = "https://mail.example/login?t=abc".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        sso.createContext("/down", exchange -> {
            // Status 500 with length -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        sso.start();
        try {
            String url = "http://127.0.0.1:" + sso.getAddress().getPort();
            // The assertions follow the call directly, so the request must have completed by the
            // time callBridge returns.
            Launcher.callBridge(a.mainWebView, "goGsuite", url + "/sso#*K1#*student#*gmail#*s2026");
            assertEquals("K1|student|gmail|s2026", headers[0]);
            Intent opened = started();
            assertEquals("com.android.chrome", opened.getPackage());
            assertEquals("https://mail.example/login?t=abc", opened.getDataString());

            Launcher.callBridge(a.mainWebView, "goGsuite", url + "/down#*K1#*student#*gmail#*s2026");
            assertNull(started());
        } finally {
            sso.stop(0);
        }
    }

    @Test
    public void dooLoadsTheFixedDownloadInTheSecondSubScreen() {
        Launcher.callBridge(a.mainWebView, "doo", "x");
        // The argument "x" plays no part in the URL checked, and only the end of the URL is
        // compared, so the host may vary.
        assertTrue(Launcher.urlOf(a.subWebView).endsWith("/com/FileCtr/fileDefaultDownload.do?attachNo=9b774fdf81a349da9a53ce38debbac08&seq=1&menuId=M000207"));
    }
}
