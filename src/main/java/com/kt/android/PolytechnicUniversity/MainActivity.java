/*
 * Hosts a web portal inside five WebViews on one screen: a main view, a sub view with back and
 * forward buttons, a full-screen sub view for approval, mail and jobs pages, a card view and a
 * seat view. One shared WebViewClient tells the views apart by the resource id name in
 * view.toString(). It reroutes special URLs to the other views or to other apps, and swaps failed
 * loads for a bundled error page. A JsBridge is attached to each view and lets pages start apps,
 * open layers, add calendar events, scan QR codes and open Chrome, but only while pageUrls shows
 * that view on a portal or bundled asset page. onCreate wires the views and starts a background
 * version check, whose result reaches the UI through WeakMessageHandler. Main view downloads are
 * tracked by id and caught by a receiver that is registered in onResume and unregistered in
 * onPause.
 */
package com.kt.android.PolytechnicUniversity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so that isSoundEnabled can read preferences without an instance. It stays null until
     * onCreate calls setAppContext. It is then held for the life of the process, so the last
     * created activity is the one referenced.
     */
    private static Context mCtx;

    /**
     * Returns true only when the stored "sound" preference equals "Y", ignoring case. A missing
     * value, any other value or a null context all give false, which means vibrate. For example,
     * alarmSoundSet("Y#*") stores "Y", so this returns true. A stored "n" returns false.
     */
    public static Boolean isSoundEnabled() {
        DebugLog.log("mCtx : " + mCtx);
        Boolean set = false;
        String sound = "";
        if (mCtx != null) {
            SharedPreferences prefs = mCtx.getSharedPreferences("save", Context.MODE_PRIVATE);
            sound = prefs.getString("sound", "none");
            // getString returns "none" when nothing was ever saved. The test uses contains, so any
            // stored text that includes "none" is also treated as unset.
            if (sound.contains("none")) {
                sound = "SOUND 값이 없습니다. 기본값인 진동(N)으로 세팅합니다.";
                set = false;
            }
            else if (sound.equalsIgnoreCase("Y")) {
                sound = "SOUND 값이 Y입니다. 소리(Y)로 세팅합니다.";
                set = true;
            }
            else {
                sound = "SOUND 값이 N입니다. 진동(N)으로 세팅합니다.";
                set = false;
            }
        } else {
            sound = "context가 없음. 기본값 return";
            set = false;
        }
        DebugLog.log(sound);
        return set;
    }
    /**
     * Called once near the start of onCreate, before any bridge call can reach isSoundEnabled.
     */
    public void setAppContext(Context context) {
        mCtx = context;
    }

    /**
     * Appended with ":4.0.8;" to the default user agent of every view so the server can tell the
     * app from a browser. The tag is added directly with no separator before it.
     */
    public String userAgentTag = "KPUApp";

    public PackageManager pm; // 다른 앱 실행을위한 packagemanager
    /**
     * The application object cast from getApplicationContext in onCreate. It carries the push
     * token (set by the Firebase listener and read by onConsoleMessage) and the user number (set
     * by webQr and read when building the seat URL).
     */
    public Application app;

    /**
     * The main and sub views and the card and seat views use MainChromeClient; subWebView uses
     * PopupChromeClient. All five share webViewClient.
     */
    public WebView mainWebView;
    public WebView subView;
    public WebView subWebView;
    public WebView cardWebView;
    public WebView nfcWebView;

    /**
     * Each layer's visibility is used as state. onBackPressed does nothing while any layer is
     * visible, and the loading timers hide loadingLayout only while subLayout2 is still visible.
     */
    public ConstraintLayout subLayout;
    public ConstraintLayout subLayout2;
    public ConstraintLayout cardLayout;
    public ConstraintLayout seatLayout;
    public ConstraintLayout splashLayout;
    public ConstraintLayout loadingLayout;
    public ImageView loadingImage;

    public Button subExitButton;
    public Button subExitButton2;
    public Button cardExitButton;
    public Button seatExitButton;
    public ImageButton backButton;
    public ImageButton forwardButton;

    public TextView titleText;
    private TextView headerText;
    public TextView cardTitle;
    public TextView seatTitle;
    public Button extraButton1;
    public Button extraButton2;
    public Button extraButton3;

    /**
     * Starts true on every creation. While true, onCreate clears session cookies and main view
     * history, and onConsoleMessage still waits to send the device token. It becomes false once
     * the token has been passed to the page, so the token is sent at most once per activity.
     */
    public boolean tokenPending = true;

    /**
     * Empty until onCreate copies serverUrl into it. baseUrl + homePath is the home page used by
     * back handling, the push fallback and error recovery.
     */
    public String baseUrl = "";
    /**
     * Also the prefix that push paths are added to and the prefix that JsBridge.fromPortal
     * accepts.
     */
    public String serverUrl = "https://portal.example";
    public String homePath = "/mjsv/index.do";

    /**
     * Shared by every delayed hide of loadingLayout. Each new schedule first removes all pending
     * callbacks, so only the latest timer runs. onResume is the one place that adds a timer
     * without clearing first. onStop clears them all.
     */
    public Handler delayHandler = new Handler();

    /**
     * The address refresh() reloads into the main view. It is set by onReceivedError: the failing
     * main view page for network errors, and the home page in every other case.
     */
    public String lastUrl = null;

    // 뷰마다 지금 보여주는 페이지 주소 (브릿지가 포털 페이지인지 확인한다)
    private final Map<WebView, String> pageUrls = new ConcurrentHashMap<>();

    /**
     * Bound to the looper of the thread that builds the activity, because the field initializer
     * runs in the constructor on the main thread. It holds the activity weakly, so a version check
     * thread that finishes late neither keeps a destroyed activity alive nor touches it.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<MainActivity> mainActivityWeakReference;

        public WeakMessageHandler(MainActivity activity) {
            mainActivityWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("핸들러 메시지 호출");
            MainActivity activity = mainActivityWeakReference.get();

            if (activity != null) {
                activity.messageHandling(msg);
            }
        }
    }

    /**
     * The version check thread sends an empty message here. Its arrival is the signal that
     * marketVersion and installedVersion have been written.
     */
    public final WeakMessageHandler weakMessageHandler = new WeakMessageHandler(this);

    public AlertDialog exitDialog;

    /**
     * Runs on the main thread after the version check. String.compareTo compares the strings
     * character by character, so for single digit parts "4.0.9" against "4.0.8" gives a positive
     * result and builds the dialog. A null version makes compareTo throw, which is caught, so no
     * dialog is built. The dialog is only created here; the splash timeout runnable shows it.
     */
    private void messageHandling(Message msg){
        try {
            if( marketVersion.compareTo(installedVersion) > 0 ) {
                DebugLog.log("버전이 다른 경우");

                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("업데이트");
                alert.setMessage("새로운 버전이 있습니다.\n보다 나은 사용을 위해 업데이트 해 주세요.");

                alert.setPositiveButton("업데이트 바로가기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store entry for this package with a market: URI. This needs an
                        // app that handles that scheme.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kt.android.PolytechnicUniversity"));
                        startActivity(intent);
                    }
                });

                alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                updateDialog = alert.create();
                // Taps outside the dialog do not close it, so only the two buttons dismiss it.
                updateDialog.setCanceledOnTouchOutside(false);

            } else {
                DebugLog.log("업데이트 불필요");
            }
        } catch (Exception e) {
            DebugLog.log("연결에러");
        }
    }

    /**
     * Stays null unless the market version compares higher. The splash runnables show it only when
     * it is non-null and marketVersion is non-null.
     */
    AlertDialog updateDialog = null;

    /**
     * Blocking network call, so it must run off the main thread; onCreate calls it from a worker
     * thread. It fetches the store page with Jsoup and checks the text of the first 15 ".htlgb"
     * elements. It returns the first text that matches three single digit parts, such as 4.0.8. If
     * none matches it returns the last text scanned, and after an IOException it returns whatever
     * was held, which is null if the fetch itself failed. Fewer than 15 elements makes get throw;
     * the caller's catch then leaves marketVersion null.
     */
    public static String fetchMarketVersion(String packageName) {
        final String appUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en";

        String mVer = null;
        try {
            Document doc = Jsoup.connect(appUrl).get();
            ArrayList<Element> ele = doc.select(".htlgb");
            for(int i =0; i< 15 ;i++){
                mVer = ele.get(i).text(); // 버전명
                Log.d("#####", "getMarketVersionFast: mVer : " + mVer);
                if(  Pattern.matches("^[0-9]{1}.[0-9]{1}.[0-9]{1}$", mVer) ) {
                    return mVer;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("######", "getMarketVersionFast: ########## app Version = : " + mVer);
        return mVer;
    }

    /**
     * Both are written by the version check thread and read on the main thread only after its
     * message arrives.
     */
    String installedVersion;
    String marketVersion;

    /**
     * One client serves all five views, so each branch picks a view by the id name inside
     * view.toString(). "id/subWebView" is also a prefix of the card view id subWebView1 and the
     * seat view id subWebView11, so those branches match them too. "id/subView" matches only
     * subView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Records every committed URL per view. JsBridge.fromPortal reads this map to decide
            // whether the calling page may use the bridge.
            pageUrls.put(view, url);

            // When subView returns to about:blank, because its close button or an error blanked
            // it, its history is cleared so the back button cannot reach the closed page. Its
            // layer is hidden as well.
            if( view.toString().contains("id/subView") && view.getUrl().equalsIgnoreCase("about:blank") ) {
                view.clearHistory();
                subLayout.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.log( DebugLog.tagOf(view) + "onPageFinished : url - " + url );

            // When the approval page finishes loading in the full-screen view, any pending timer
            // is replaced by a one second one. The loading overlay then disappears shortly after
            // the page is ready instead of after the seven second fallback set in onPageStarted.
            if( view.toString().contains("id/subWebView") && url.contains("/nx/index_external.html?") ) {
                if( delayHandler != null ) {
                    delayHandler.removeCallbacksAndMessages(null);
                }
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("1초");
                        // The check matters because the layer may have been closed in the
                        // meantime. The close button leaves loadingLayout visible and it must stay
                        // so.
                        if( subLayout2.getVisibility() == View.VISIBLE ) {
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                },1000);
            }

            // Keeps the layer's back and forward buttons in step with subView history after each
            // load. The buttons themselves just call goBack and goForward.
            if( view.toString().contains("id/subView") ) {
                if( subView.canGoBack() ) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }

                if( subView.canGoForward() ) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }

            DebugLog.log( DebugLog.tagOf(view) + " : onPageFinished ===================== END" );
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            DebugLog.log( DebugLog.tagOf(view) + " : onPageStarted : url - " + url );

            // This tests the view's current URL, not the URL being started. The approval header
            // and a seven second fallback hide are set once that page is the committed one. Any
            // pending timer is removed first, so only this timer is left.
            if( view.toString().contains("id/subWebView") && view.getUrl().contains("/nx/index_external.html?") ) {
                headerText.setText("업무결재모바일");
                if( delayHandler != null ) {
                    delayHandler.removeCallbacksAndMessages(null);
                }
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("7초");
                        if( subLayout2.getVisibility() == View.VISIBLE ) {
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                },7000);
            } else if( view.toString().contains("id/subWebView") && view.getUrl().contains("/mjsv/mobileGmail.do") ) {
                headerText.setText("Gsuite");
                if( delayHandler != null ) {
                    delayHandler.removeCallbacksAndMessages(null);
                }
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("7초");
                        if( subLayout2.getVisibility() == View.VISIBLE ) {
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                },0);
            }

            super.onPageStarted(view, url, favicon);
        }

        // Uses the older int error code callback. A failure while the error page itself is showing
        // just reloads the bundled page. Otherwise lastUrl defaults to the home page, and for the
        // listed network and URL errors the failing view decides the recovery. Error codes not in
        // the list change only lastUrl.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if ( view.getUrl().contains("error_page.html") ) {
                view.loadUrl("file:///android_asset/error_page.html");
                DebugLog.log("에러페이지 -> 에러페이지 진입");
            } else {
                // The default, so that refresh on the error page goes home after errors from the
                // sub views or from unlisted codes.
                lastUrl = baseUrl + homePath;

                switch (errorCode) {
                    case ERROR_TOO_MANY_REQUESTS:           // 요청이 너무 많음
                    case ERROR_BAD_URL:                     // 잘못된 URL
                    case ERROR_FAILED_SSL_HANDSHAKE:        // SSL handshake 수행 실패
                    case ERROR_UNSUPPORTED_SCHEME:          // 지원하지 않는 URL 스킴
                    case ERROR_TIMEOUT:                     // 연결 시간 초과
                    case ERROR_IO:                          // 서버에서 읽거나 서버로 쓰기 실패
                    case ERROR_CONNECT:                     // 서버로 연결 실패
                    case ERROR_PROXY_AUTHENTICATION:        // 프록시에서 사용자 인증 실패
                    case ERROR_UNSUPPORTED_AUTH_SCHEME:     // 지원하지 않는 인증 방식
                    case ERROR_HOST_LOOKUP:                 // 서버 또는 프록시 호스트 이름 조회 실패
                        // Only the main view keeps its own failing page as lastUrl. The error
                        // page's refresh() call then retries exactly that page once a network is
                        // up.
                        if ( view.toString().contains("id/mainView") ) {
                            lastUrl = view.getUrl(); // 지금 view의 url을 lastUrl로 세팅해준다. 나중에 refresh javascript로 활용
                            view.loadUrl("file:///android_asset/error_page.html");
                        } else if ( view.toString().contains("id/subView") ) {
                            lastUrl = baseUrl + homePath;
                            view.loadUrl("about:blank");
                            view.clearView();
                            subLayout.setVisibility(View.INVISIBLE);
                            view.setVisibility(View.INVISIBLE);
                            mainWebView.setVisibility(View.VISIBLE);
                            mainWebView.loadUrl("file:///android_asset/error_page.html");
                        } else if ( view.toString().contains("id/subWebView") ) {
                            lastUrl = baseUrl + homePath;
                            view.loadUrl("about:blank");
                            view.clearView();
                            subLayout2.setVisibility(View.INVISIBLE);
                            mainWebView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            mainWebView.loadUrl("file:///android_asset/error_page.html");
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.d("######", "@@@@@@@@@@@@@@@@@@@: error : " + error.toString());
            final AlertDialog dialog = new AlertDialog.Builder( MainActivity.this ).create();
            String message = "SSL 에러";

            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "인증서가 유효하지 않습니다.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "인증서 기간이 만료되었습니다.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "인증서의 호스트 이름이 불일치합니다.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "서버 인증서를 신뢰할수 없습니다.";
                    break;
            }

            dialog.setTitle("SSL 에러");
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,"확인", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"취소", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uiHandler.removeMessages(0);
                    uiHandler = null;
                    handler.cancel();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            DebugLog.log( DebugLog.tagOf(view) + " : webView : " + mainWebView.getUrl() );
            DebugLog.log( DebugLog.tagOf(view) + " : subWebView : " + subWebView.getUrl() );

            if( view.toString().contains("id/subView") ) {

                if( subView.canGoBack() ) {
                    backButton.setEnabled(true);
                }
            } else {

                if( url.contains("/nx/index_external.html") ) { // 업무결재(모바일)

                    DebugLog.log("index_external check");

                    // The overlay covers the full-screen layer until the onPageStarted and
                    // onPageFinished timers hide it. The main view's history and cache are
                    // cleared, so closing the layer does not let back navigation return past this
                    // point.
                    subLayout2.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    mainWebView.clearHistory();
                    mainWebView.clearCache(true);
                    mainWebView.clearView();
                    // Returning true stops the calling view from loading the URL itself, so only
                    // subWebView shows it.
                    subWebView.loadUrl(url);
                    return true;

                } else if( url.contains("mjsv/mobileGmail.do") ) { // gsuite

                    headerText.setText("Gsuite");

                    Log.d("#####", "shouldOverrideUrlLoading: %%%%%%");

                    subLayout2.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    mainWebView.clearHistory();
                    mainWebView.clearCache(true);
                    mainWebView.clearView();
                    subWebView.loadUrl(url);
                    return true;
                } else if ( view.getUrl().startsWith("http://jobs.example/") || view.getUrl().startsWith("https://jobs.example/") ) { //취업지원

                    headerText.setText("U-CAN+ 경력지원");

                    Log.d("#####", "shouldOverrideUrlLoading: %%%%%%");

                    subLayout2.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    subWebView.loadUrl(url);
                    return true;
                }
                else if ( url.startsWith("mailto:") ) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if ( url.startsWith("tel:") ) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if ( url.startsWith("https://play.google.com/store/apps/details?id=") ) {
                    String appName = "";

                    if( url.contains("&hl=") ) {
                        // Eleven is the length of "details?id=". For example,
                        // "...details?id=com.a.b&hl=ko" gives "com.a.b". Without "&hl=" everything
                        // after the id is taken, so any other query parameters stay in the name.
                        appName = url.substring(url.indexOf("details?id=")+11, url.indexOf("&hl="));
                        DebugLog.log("&hl= : " + appName);
                    } else {
                        appName = url.substring(url.indexOf("details?id=")+11, url.length());
                        DebugLog.log("normal : " + appName);
                    }

                    pm = getPackageManager();

                    // Tries in turn: if the package is installed, its launch intent; if it is not
                    // installed, the market: page; if no store app handles that, the web store
                    // page. Any other exception is only logged. The method returns true in every
                    // case, so the view never loads the store page itself.
                    try {
                        pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
                        Intent i = pm.getLaunchIntentForPackage(appName);
                        startActivity(i);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appName));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            Log.d("#####", "appStart: 플레이스토어 없음");

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                                startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Log.d("#####", "appStart: 웹페이지도 없음");
                            }
                        }
                    } catch (Exception e) {
                        Log.d("#####", "appStart: 실행에러 (언노운)");
                    }
                    return true;
                }
                else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            // Reached for subView and for URLs no branch claimed. The URL is loaded in the same
            // view that asked for it.
            view.loadUrl(url);
            return false;
        }
    };

    /**
     * Logs the row for downloadId. It is called by the poll thread about once a second and once by
     * the completion receiver. It needs downloadManager, which exists only after the first main
     * view download was enqueued. The result is kept in downloadCursor, which the posted logging
     * runnable reads later.
     */
    public void refreshDownloadStatus() {
        downloadCursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (downloadCursor == null) {
            runOnUiThread(new Runnable()
            { @Override public void run()
            { DebugLog.log("run: =================== Download not found!");
            }
            });
        } else {
            downloadCursor.moveToFirst();
            DebugLog.log(MainActivity.class.getName(),"COLUMN_ID: " + downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            DebugLog.log(MainActivity.class.getName(),"COLUMN_BYTES_DOWNLOADED_SO_FAR: " + downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            DebugLog.log(MainActivity.class.getName(),"COLUMN_LAST_MODIFIED_TIMESTAMP: " + downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            DebugLog.log(MainActivity.class.getName(),"COLUMN_LOCAL_URI: " + downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            DebugLog.log(MainActivity.class.getName(),"COLUMN_STATUS: " + downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            DebugLog.log(MainActivity.class.getName(),"COLUMN_REASON: " + downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
            runOnUiThread(new Runnable(){ @Override public void run()
            { DebugLog.log("run:  ===================  : " + downloadStatusText(downloadCursor));
            }
            });
        }
    }

    /**
     * Maps COLUMN_STATUS to English text; any other value gives the last message. The cursor must
     * already be placed on a row.
     */
    private String downloadStatusText(Cursor cursor) {
        String statusText = "";
        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED: statusText = "Download failed!"; break;
            case DownloadManager.STATUS_PAUSED: statusText = "Download paused!"; break;
            case DownloadManager.STATUS_PENDING: statusText = "Download pending!"; break;
            case DownloadManager.STATUS_RUNNING: statusText = "Download in progress!"; break;
            case DownloadManager.STATUS_SUCCESSFUL: statusText = "Download complete!"; break;
            default: statusText = "Download is nowhere in sight";
        } return statusText;
    }

    /**
     * Used by both chrome clients' choosers. onActivityResult uses it to send the picked file back
     * to the waiting page.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * The single-Uri callback used before Lollipop. It is read and cleared only in
     * onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * The page's pending file request. It must be answered exactly once: a new request first
     * answers the old one with null so that earlier request is not left waiting. onActivityResult
     * answers and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * "file:" plus the path of the temp file the camera writes to. getResultUri falls back to it
     * when the chooser result carries no data, which is what happens after a camera capture.
     */
    private String photoPath;

    /**
     * Used by the main, sub, card and seat views. The main and sub views disable multiple windows,
     * so onCreateWindow is reached only from the card and seat views, which enable them.
     */
    private class MainChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;

            openImageChooser();
            return true;
        }

        /**
         * Builds a chooser with a gallery picker for images and, when a camera app exists and a
         * temp file could be created, a capture option that writes into that file. If the file
         * cannot be created, the camera option is dropped and only the gallery is offered.
         */
        private void openImageChooser() {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    imageCaptureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    Log.e(MainChromeClient.class.getName(), "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    // Set after the extra is filled, so the "PhotoPath" extra carries the value
                    // from the previous request. getResultUri uses this field, not the extra.
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    imageCaptureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray;
            if (imageCaptureIntent != null) {
                intentArray = new Intent[]{imageCaptureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

            Log.d("#####", "onCreateWindow: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ X");

            // The new window gets its own WebView with JavaScript, DOM storage and file and
            // content access, and it reuses this client. No WebViewClient is set on it.
            WebView popup = new WebView(view.getContext());
            WebSettings settings = popup.getSettings();

            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);

            popup.setWebChromeClient( this );
            // Handing the WebView over through the transport and sending resultMsg is what
            // connects the opener page to this new view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView( popup );
            resultMsg.sendToTarget();

            return false;
        }

        /**
         * The three JavaScript dialog overrides just defer to the base class and change nothing.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * A window.close from any view using this client finishes the whole activity, not only
         * that view.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            finish();
        }

        /**
         * The portal logs "KPUAppWeb end!" when its script is ready. The first such message that
         * comes after the Firebase token has arrived calls KPUAppWeb.deviceKeyOnload with the
         * token in the main view and clears tokenPending. If the message comes before the token,
         * nothing is sent until the page logs the message again. Messages from any view using this
         * client count.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            DebugLog.log( "console === : " + consoleMessage.message() );
            if( consoleMessage.message().contains("KPUAppWeb end!")  ) { // kpu web

                if( tokenPending && app.getToken() != null ) {
                    mainWebView.loadUrl("javascript:KPUAppWeb.deviceKeyOnload(\""+ app.getToken() +"\")");
                    DebugLog.log("app.getToken()  : " + app.getToken());
                    tokenPending = false;
                }
            }

            // Only logs when an approval page address appears in the console while the full-screen
            // layer is hidden.
            if( consoleMessage.message().contains("/nx/index_external.html?") ) {
                if( subLayout2.getVisibility() == View.INVISIBLE ) {
                    DebugLog.log("external : subView : " + subWebView.getUrl() );
                }

            }

            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Used only by subWebView. The file chooser and console handling match MainChromeClient. New
     * windows, however, are never shown in the app: their first navigation is handed to an
     * external app.
     */
    private class PopupChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;

            openImageChooser();
            return true;
        }

        private void openImageChooser() {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    imageCaptureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    Log.e(PopupChromeClient.class.getName(), "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    imageCaptureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray;
            if (imageCaptureIntent != null) {
                intentArray = new Intent[]{imageCaptureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            Log.d("#####", "onCreateWindow: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ X");

            // 새 창은 별도 웹뷰로 받아 외부 브라우저로 넘긴다
            WebView newWebView = new WebView(view.getContext());

            // The message is sent before the new view gets its client. sendToTarget only queues
            // it, so the new window's first navigation happens after this method returns and still
            // reaches the client set below.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

             newWebView.setWebViewClient(new WebViewClient() {
                 @SuppressLint("NewApi")
                 @Override
                 public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                     // The request-based callback on newer systems forwards to the String form, so
                     // both API levels behave the same.
                     return shouldOverrideUrlLoading(view, request.getUrl().toString());
                 }
                 @Override
                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     // Null or empty URLs are skipped. Both cases return true, so the popup
                     // WebView never loads anything itself.
                     if ( url != null && !url.isEmpty() ) {
                         // Records a non-fatal report with the URL as a custom key and a log line,
                         // so each popup redirect can be seen in Crashlytics.
                         FirebaseCrashlytics.getInstance().recordException(new Exception("subWebView onCreateWindow Check #01"));
                         FirebaseCrashlytics.getInstance().setCustomKey("URL", url);
                         FirebaseCrashlytics.getInstance().log("subWebView onCreateWindow 동작 ### : url - " + url);

                         Intent intent = new Intent(Intent.ACTION_VIEW);
                         Uri uri = Uri.parse(url);
                         intent.setData(uri);
                         startActivity(intent);
                     }
                     return true;
                 }
             });

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            finish();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            DebugLog.log( "console === : " + consoleMessage.message() );
            if( consoleMessage.message().contains("KPUAppWeb end!")  ) { // kpu web

                if( tokenPending && app.getToken() != null ) {
                    mainWebView.loadUrl("javascript:KPUAppWeb.deviceKeyOnload(\""+ app.getToken() +"\")");
                    tokenPending = false;
                }
            }

            if( consoleMessage.message().contains("/nx/index_external.html?") ) {
                if( subLayout2.getVisibility() == View.INVISIBLE ) {
                    DebugLog.log("external : subView : " + subWebView.getUrl() );
                }
            }

            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Each client is one shared instance for all its views. filePathCallback and photoPath are
     * activity fields, so only one file request can be pending at any time.
     */
    private WebChromeClient chromeClient = new MainChromeClient();
    private WebChromeClient popupChromeClient = new PopupChromeClient();

    /**
     * With no data or an empty data string the chooser result came from the camera, so the temp
     * file path is used. If no photo path exists the result is null. Otherwise the data string is
     * used as it is on Lollipop and later, for example a content: URI from the gallery. Older
     * systems get a "file:" path resolved by UriPathHelper.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            if (photoPath != null) {
                result = Uri.parse(photoPath);
            }
        } else {
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + UriPathHelper.getPath(this, data.getData());
            }
            result = Uri.parse(filePath);
        }
        return result;
    }

    /**
     * Creates an empty file in the public Pictures directory whose name is "JPEG_", a time stamp
     * to the second, an underscore, the random part added by createTempFile, and ".jpg". The
     * random part keeps two captures in the same second apart. It throws IOException when the
     * directory cannot be written.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful chooser result delivers a file. The else branch runs for every other
        // case, including the QR scan result, so any pending file request is answered with null
        // then.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                // The array can hold a single null when neither data nor a photo path exists.
                // Clearing the field afterwards lets the next onShowFileChooser skip answering an
                // old request.
                Uri[] result = new Uri[]{getResultUri(intent)};
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            } else {
                if (fileCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);
                Log.d(MainActivity.class.getName(), "openFileChooser : " + result);
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            filePathCallback = null;
            fileCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // QR 스캔 결과
        if (resultCode == CustomScannerActivity.RESULT_SCANNED) {
            // The scan branch is chosen by result code alone, whatever the request code. It uses
            // the "contents" extra and needs intent to be non-null.
            Log.d("#####", "onActivityResult: result : "+ intent.getStringExtra("result"));
            Log.d("#####", "onActivityResult: requestCode : "+ requestCode +"    resultCode : "+ resultCode +"   data : "+ intent.getExtras());
            String scanContent = intent.getStringExtra("contents");

            Log.d("#####", "onActivityResult: contents : "+ scanContent +"    format : ");

            // The scanned text is Base64 encoded so that any characters it holds can go in the nfc
            // query parameter.
            String encodedContents = Base64.encodeToString(scanContent.getBytes(), Base64.DEFAULT);
            Log.d("#####", "onActivityResult: encodedContents : " + encodedContents);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    seatTitle.setText("열람실 좌석배정");
                    seatLayout.setVisibility(View.VISIBLE);
                    nfcWebView.setVisibility(View.VISIBLE);

                    // The user number was stored by webQr just before the scan started. The seat
                    // page is opened in the seat layer's view.
                    nfcWebView.loadUrl("http://library.example/library2014/smart.html?user_sno="+ app.getUserSno() +"&nfc="+ encodedContents);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * State for the main view's current download only. A new download overwrites all of it, so the
     * receiver and poll thread follow only the latest one.
     */
    private DownloadManager.Request downloadRequest;
    private DownloadManager downloadManager;
    public Cursor downloadCursor;
    private String downloadFileName = "";
    /**
     * Stays -1 until a main view download is enqueued. Downloads started by subWebView are
     * enqueued without being stored here.
     */
    private long downloadId = -1;
    Thread downloadPollThread;
    private Uri downloadUri;

    /**
     * Ignores completions of other ids, including every subWebView download. A missing extra reads
     * as 0 and is ignored too. For the tracked download it shows a toast, logs its status and
     * opens the file from Downloads by the stored name.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) != downloadId) return;
            Toast.makeText(context, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
            refreshDownloadStatus();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
            openDownloadedFile(file, false);
        }
    };
    /**
     * Gets the MIME type from the lowercased extension of the last path part. For example,
     * ".../Download/report.PDF" gives "pdf" and then application/pdf. An unknown extension gives a
     * null type and nothing opens. Only the PDF case catches a missing viewer and shows a toast;
     * for other types startActivity can throw.
     */
    public void openDownloadedFile(File file, boolean bypass) {
        String fileName = file.toString();
        String baseName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(baseName).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null) {
            if (type.equalsIgnoreCase("application/pdf")) {
                DebugLog.log(intent.toString());
                intent.setDataAndType(Uri.fromFile(file), type);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "PDF 뷰어가 없습니다.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                DebugLog.log(intent.toString());
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
            }
        }
    }

    /**
     * Set in onCreate from the window. The platform value -1 means the window follows the system
     * brightness.
     */
    private float originalBrightness = 0;
    /**
     * The window's live attributes object. Changes take effect only when it is passed back through
     * setAttributes.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Saves the current value, then sets 1.0, which is full brightness. webCard calls it when the
     * card layer opens, and the card close button calls restoreBrightness. Calls must alternate: a
     * second call before restoring would save 1.0 as the original.
     */
    public void setMaxBrightness() {
        //현재 밝기를 저장한다
        originalBrightness = windowParams.screenBrightness;
        //원하는 밝기로 변경한다
        windowParams.screenBrightness = 1.0f;
        //변경한 밝기 적용
        getWindow().setAttributes(windowParams);
    }

    public void restoreBrightness() {
        //원래 밝기 복구
        windowParams.screenBrightness = originalBrightness;
        //적용
        getWindow().setAttributes(windowParams);
    }

    /**
     * Main-thread handler created in onCreate. It runs the three second splash timeout after the
     * permission answer.
     */
    private Handler uiHandler;

    /**
     * Points at this activity. doo uses it to post to the UI thread.
     */
    private Activity hostActivity;

    @Override
    public void onBackPressed() {
        // While any layer is visible, Back does nothing and the layer's own close button must be
        // used. Otherwise, on the home page, Back opens the exit dialog. Elsewhere it goes back in
        // history, or loads home when there is no history. The home test uses contains, so the
        // home URL with a query string still counts as home.
        DebugLog.log("onBackPressed : " + baseUrl + " vs " + mainWebView.getUrl());

        if( subLayout2.getVisibility() == View.VISIBLE || subLayout.getVisibility() == View.VISIBLE || cardLayout.getVisibility() == View.VISIBLE || seatLayout.getVisibility() == View.VISIBLE ) {
            // 서브 화면이 열려 있으면 아무것도 하지 않는다
        }
        else {
            if ( mainWebView.canGoBack() ) {
                if( mainWebView.getUrl().contains( baseUrl + homePath ) ) {

                    exitDialog.show();

                    // The listeners are set again each time the dialog opens. Yes sends the task
                    // to the back, finishes and kills the process; No only dismisses.
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            moveTaskToBack(true);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });

                } else {
                    mainWebView.goBack();
                }

            } else {

                // If getUrl returns null, contains throws; the catch then just finishes the
                // activity.
                try {
                    if( mainWebView.getUrl().contains( baseUrl + homePath ) ) {

                        exitDialog.show();

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                                moveTaskToBack(true);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                            }
                        });

                    } else {
                        mainWebView.loadUrl( baseUrl + homePath );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("#####", "onBackPressed: 희귀 테스트상황에서의 에러");
                    finish();
                }
            }
        }
    }

    /**
     * Taken from the dialog_exit layout in onCreate. Their click listeners are set each time
     * onBackPressed shows the dialog.
     */
    public Button yesButton;
    public Button noButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls only the base method. Whether a configuration change recreates the activity
        // depends on the manifest.
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainWebView = findViewById(R.id.mainView);
        subView = findViewById(R.id.subView);
        subWebView = findViewById(R.id.subWebView);
        // The card and seat views have ids subWebView1 and subWebView11. Because both start with
        // "subWebView", they match every "id/subWebView" test in webViewClient.
        cardWebView = findViewById(R.id.subWebView1);
        nfcWebView = findViewById(R.id.subWebView11);

        subLayout = findViewById(R.id.sub_Layout);
        subLayout2 = findViewById(R.id.sub_Layout2);
        cardLayout = findViewById(R.id.sub_Layout3);
        seatLayout = findViewById(R.id.sub_Layout4);
        splashLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.loading);
        loadingImage = findViewById(R.id.iv_frame_loading);

        subExitButton = findViewById(R.id.subExitBtn);
        subExitButton2 = findViewById(R.id.subExitBtn2);
        cardExitButton = findViewById(R.id.subExitBtn22);
        seatExitButton = findViewById(R.id.subExitBtn222);
        backButton = findViewById(R.id.subBackBtn);
        forwardButton = findViewById(R.id.subForwardBtn);

        titleText = findViewById(R.id.textView);
        headerText = findViewById(R.id.textView2);
        cardTitle = findViewById(R.id.textView22);
        seatTitle = findViewById(R.id.textView222);
        extraButton1 = findViewById(R.id.button2);
        extraButton2 = findViewById(R.id.button3);
        extraButton3 = findViewById(R.id.button4);

        uiHandler = new Handler();

        hostActivity = this;

        // The saved brightness starts as the window's own value, so restoreBrightness returns to
        // it even if setMaxBrightness never ran.
        windowParams = getWindow().getAttributes();
        originalBrightness = windowParams.screenBrightness;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);

        yesButton = dialogView.findViewById(R.id.yesBtn);
        noButton = dialogView.findViewById(R.id.noBtn);

        alert.setView(dialogView);
        // Built once and kept for the activity's life. onBackPressed only shows and dismisses it.
        exitDialog = alert.create();

        setAppContext(this);

        //버전체크

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetches the market version over the network, reads the installed versionName,
                // then messages the weak handler so the comparison runs on the main thread. Each
                // step catches its own failure and leaves its field null, and the message is sent
                // either way.
                try {
                    marketVersion = fetchMarketVersion(getPackageName());
                    Log.d("#####", "run: "+ marketVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    installedVersion = pInfo.versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                DebugLog.log( String.valueOf( weakMessageHandler.obtainMessage() ) );
                // The message carries no data; its arrival alone tells messageHandling to compare.
                // The first obtained message is only logged and is never sent.
                weakMessageHandler.sendMessage( weakMessageHandler.obtainMessage() );

            }
        }).start();

        // The cast throws unless the manifest's application class is this app's Application type.
        app = (Application)getApplicationContext();

        // 푸시 payload =============================================================================

        Intent intent = getIntent();

        // The push payload's "url" extra is read further down, after the views are set up, to
        // choose the first page.
        Bundle bundle = intent.getExtras();

        // ========================================================================================

        subExitButton.setOnClickListener( new Button.OnClickListener(){ @Override public void onClick(View v)
        {
            // Loading about:blank makes doUpdateVisitedHistory clear subView's history. The layer
            // and the view are also hidden here directly.
            subView.loadUrl("about:blank");
            subView.clearView();
            subLayout.setVisibility(View.INVISIBLE);
            subView.setVisibility(View.INVISIBLE);
        }
        });

        subExitButton2.setOnClickListener( new Button.OnClickListener(){ @Override public void onClick(View v)
        {
            // Pending loading timers are removed first so none acts after the layer has closed.
            // The view then stops, drops its history and cache and loads about:blank, and the
            // header goes back to the approval title for the next use. The loading overlay is left
            // visible.
            if( delayHandler != null ) {
                delayHandler.removeCallbacksAndMessages(null);
            }
            subWebView.stopLoading();
            subWebView.clearHistory();
            subWebView.clearCache(true);
            subWebView.clearView();
            subLayout2.setVisibility(View.INVISIBLE);
            mainWebView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            subWebView.loadUrl("about:blank");
            headerText.setText("업무결재모바일");

        }
        });

        cardExitButton.setOnClickListener( new Button.OnClickListener(){ @Override public void onClick(View v)
        {
            cardWebView.loadUrl("about:blank");
            cardLayout.setVisibility(View.INVISIBLE);
            cardWebView.setVisibility(View.INVISIBLE);

            // Errors while restoring brightness are logged and ignored, so the card layer still
            // closes.
            try {
                restoreBrightness();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        });

        seatExitButton.setOnClickListener( new Button.OnClickListener(){ @Override public void onClick(View v)
        {
            nfcWebView.loadUrl("about:blank");
            nfcWebView.clearView();
            seatLayout.setVisibility(View.INVISIBLE);
            nfcWebView.setVisibility(View.INVISIBLE);
        }
        });
        backButton.setOnClickListener( new ImageButton.OnClickListener(){ @Override public void onClick(View v)
        {
            // The buttons are enabled and disabled by onPageFinished and shouldOverrideUrlLoading
            // to match subView's history.
            subView.goBack();
        }
        });

        forwardButton.setOnClickListener( new ImageButton.OnClickListener(){ @Override public void onClick(View v)
        {
            subView.goForward();
        }
        });

        // The token arrives asynchronously and is stored in app. onConsoleMessage sends it to the
        // page when the portal reports it is ready. Failure has no listener, so the token just
        // stays unset.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Get new Instance ID token
                        String deviceToken = instanceIdResult.getToken();

                        app.setToken( deviceToken );

                        Log.d("%%%%%", "onSuccess: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ device Token received");
                    }
                });

        // 푸시 채널 추가
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates channel "KPU" with high importance on Android O and later. Creating the same
            // id again on each start keeps a single channel.
            String channelID = "KPU";
            NotificationChannel channel = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_HIGH );
            channel.setDescription("KPU Notification입니다.");
            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // ========================================================================================

        WebSettings webSettings = mainWebView.getSettings();
        // The main view keeps no cache and no saved form data and does not allow new windows.
        // window.open from its pages therefore never reaches onCreateWindow.
        mainWebView.setWebViewClient( webViewClient );

        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData( false );
        webSettings.setDomStorageEnabled( true );
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setAllowFileAccess( true );
        webSettings.setAllowContentAccess( true );

        // Remote debugging of web content is turned on only when DebugLog.debugEnabled is set.
        if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugLog.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true); // debugging 관련
        }

        // 웹에서 호출할 브릿지 연결
        mainWebView.addJavascriptInterface(new JsBridge(mainWebView), "KPUApp");

        // ua 가져오기
        String ua = webSettings.getUserAgentString();
        // The tag is added directly to the default string with no separator. The same tag is added
        // to every other view's settings below.
        webSettings.setUserAgentString(ua + userAgentTag + ":4.0.8;"); //customized client-user-agent

        mainWebView.setWebChromeClient( chromeClient );

        // ========================================================================================

        WebSettings webSettings2 = subView.getSettings();
        subView.setWebViewClient( webViewClient );

        webSettings2.setTextZoom(100);
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setSaveFormData( false );
        webSettings2.setDomStorageEnabled( true );
        webSettings2.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings2.setSupportMultipleWindows(false);
        webSettings2.setJavaScriptCanOpenWindowsAutomatically(false);

        if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugLog.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true); // debugging 관련
        }

        subView.addJavascriptInterface(new JsBridge(subView), "KPUApp");
        // The other views take their base user agent from the main view's settings, not from their
        // own.
        String ua2 = webSettings.getUserAgentString();
        webSettings2.setUserAgentString(ua2 + userAgentTag + ":4.0.8;"); //customized client-user-agent

        // subView shares MainChromeClient, so window.close on its pages finishes the whole
        // activity.
        subView.setWebChromeClient( chromeClient );

        // ========================================================================================

        // 새창용 웹뷰
        WebSettings webSettings3 = subWebView.getSettings();
        subWebView.setWebViewClient( webViewClient );
        // Handles downloads started in the full-screen view. The file name comes from
        // Content-Disposition, either as Base64 encoded words or as a plain filename= value. The
        // request goes to DownloadManager with the page's cookies and user agent and is saved in
        // public Downloads. The id is not stored, so downloadReceiver ignores these downloads.
        subWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                try {
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    Log.d("DOWNLOAD#####", "onDownloadStart: url : "+ url);
                    Log.d("DOWNLOAD#####", "onDownloadStart: contentDisposition : "+ contentDisposition);
                    Log.d("DOWNLOAD#####", "onDownloadStart: mimetype : "+ mimetype);

                    String finalFileName = "";

                    // Encoded-word names carry UTF-8 Base64 text between "=?UTF-8?B?" and "?=". A
                    // header without the usual attachment prefix only shows an "Error" toast, and
                    // parsing goes on with the header as it is.
                    if( contentDisposition.contains("=?UTF-8?B?") ) { // 무조건 Base64로 받는 케이스
                        if( contentDisposition.contains("attachment; filename=\"") ) {
                            contentDisposition = contentDisposition.replace("attachment; filename=\"","");
                        } else {
                            Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        }

                        // 파일명이 두 개의 Base64 조각으로 나뉜 경우
                        if( contentDisposition.contains("?= =?UTF-8?B?") ) {
                            // A name split into two encoded words is cut at the joining "?=
                            // =?UTF-8?B?". The marker is removed from the first piece, and the
                            // last two characters are dropped from the second, which removes the
                            // closing "?=" when the header ends there. Both pieces are decoded and
                            // joined with the platform default charset.
                            String[] split = contentDisposition.split("\\?= =\\?UTF-8\\?B\\?");

                            Log.d("DOWNLOAD#####", "onDownloadStart: split[0] : " + split[0]);

                            split[0] = split[0].replace("=?UTF-8?B?","");
                            Log.d("DOWNLOAD#####", "onDownloadStart: split[1] : " + split[1]);
                            split[1] = split[1].substring(0,split[1].length()-2);

                            contentDisposition = contentDisposition.replace("?= =?UTF-8?B?","");

                            Log.d("DOWNLOAD#####", "onDownloadStart: contentDisposition : "+ contentDisposition);
                            Log.d("DOWNLOAD#####", "onDownloadStart: split[0] : " + split[0]);
                            Log.d("DOWNLOAD#####", "onDownloadStart: split[1] : " + split[1]);

                            try {
                                byte[] fileNameByteUTF8 = Base64.decode(split[0], Base64.DEFAULT);
                                byte[] fileNameByteEUC_KR = Base64.decode(split[1], Base64.DEFAULT);

                                Log.d("DOWNLOAD#####", "onDownloadStart: %%%%% : URLEncoder.encode(contentDisposition, \"UTF-8\");" + " :" + new String(fileNameByteUTF8));
                                Log.d("DOWNLOAD#####", "onDownloadStart: %%%%% : URLEncoder.encode(contentDisposition, \"UTF-8\");" + " :" + new String(fileNameByteEUC_KR));

                                finalFileName = new String(fileNameByteUTF8) + new String(fileNameByteEUC_KR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ( contentDisposition.contains("=?UTF-8?B?") ) {
                            // With one encoded word the marker is removed and the last two
                            // characters are dropped before decoding. If decoding fails,
                            // finalFileName stays empty and that empty name is used as the
                            // destination.
                            contentDisposition = contentDisposition.replace("=?UTF-8?B?","");
                            contentDisposition = contentDisposition.substring(0,contentDisposition.length()-2);

                            try {
                                byte[] fileNameByte = Base64.decode(contentDisposition, Base64.DEFAULT);
                                finalFileName = new String(fileNameByte);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("DOWNLOAD#####", "onDownloadStart: real finalString : "+ finalFileName);
                        Log.d("DOWNLOAD#####", "onDownloadStart: contentDisposition : "+ contentDisposition);
                        Log.d("DOWNLOAD#####", "onDownloadStart: FileName : "+ finalFileName);

                        // DownloadManager downloads in its own process. The WebView's cookies for
                        // this URL are passed on so the request carries the page's session.
                        String cookie = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("cookie", cookie);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, finalFileName);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                                Toast.LENGTH_LONG).show();

                    } else {
                        // Takes the text after the first "filename=", then removes quotes and
                        // semicolons and trims the ends. For example, attachment; filename="a
                        // b.pdf"; becomes a b.pdf. Without filename= the name is guessed from the
                        // URL and MIME type.
                        String filename = contentDisposition.contains("filename=") ? contentDisposition.split("filename=")[1] : URLUtil.guessFileName(url, null, mimetype);
                        filename = filename.replace("filename=", "").replace("\"", "").replace(";", "").trim();

                        Log.d("DOWNLOAD#####", "onDownloadStart: contentDisposition : "+ contentDisposition);
                        Log.d("DOWNLOAD#####", "onDownloadStart: FileName : "+ filename);

                        String cookie = CookieManager.getInstance().getCookie(url);
                        request.addRequestHeader("cookie", cookie);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        webSettings3.setTextZoom(100);
        webSettings3.setJavaScriptEnabled(true);
        webSettings3.setSaveFormData( false );
        webSettings3.setDomStorageEnabled( true );
        webSettings3.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The full-screen view allows new windows and lets scripts open them, so window.open
        // reaches PopupChromeClient.onCreateWindow, which sends the target to an external app.
        webSettings3.setSupportMultipleWindows(true);
        webSettings3.setJavaScriptCanOpenWindowsAutomatically(true);

        if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugLog.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true); // debugging 관련
        }

        subWebView.addJavascriptInterface(new JsBridge(subWebView), "KPUApp");
        // The bridge is exposed under two names. Both instances check subWebView's own page in
        // fromPortal.
        subWebView.addJavascriptInterface(new JsBridge(subWebView), "webview");
        String ua3 = webSettings.getUserAgentString();
        webSettings3.setUserAgentString(ua3 + userAgentTag + ":4.0.8;"); //customized client-user-agent

        subWebView.setWebChromeClient( popupChromeClient );

        // ========================================================================================

        // 새창용 웹뷰
        WebSettings webSettings4 = cardWebView.getSettings();
        cardWebView.setWebViewClient( webViewClient );

        webSettings4.setTextZoom(100);
        webSettings4.setJavaScriptEnabled(true);
        webSettings4.setSaveFormData( false );
        webSettings4.setDomStorageEnabled( true );
        webSettings4.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The card view allows new windows, and with MainChromeClient these become in-app popup
        // WebViews rather than external apps.
        webSettings4.setSupportMultipleWindows(true);
        webSettings4.setJavaScriptCanOpenWindowsAutomatically(true);

        if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugLog.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true); // debugging 관련
        }

        cardWebView.addJavascriptInterface(new JsBridge(cardWebView), "KPUApp");
        String ua4 = webSettings.getUserAgentString();
        webSettings4.setUserAgentString(ua4 + userAgentTag + ":4.0.8;"); //customized client-user-agent

        cardWebView.setWebChromeClient( chromeClient );

        WebSettings webSettings5 = nfcWebView.getSettings();
        nfcWebView.setWebViewClient( webViewClient );

        webSettings5.setTextZoom(100);
        webSettings5.setJavaScriptEnabled(true);
        webSettings5.setSaveFormData( false );
        webSettings5.setDomStorageEnabled( true );
        webSettings5.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings5.setSupportMultipleWindows(true);
        webSettings5.setJavaScriptCanOpenWindowsAutomatically(true);

        // The seat page can be pinch-zoomed with no on-screen controls. It is laid out with a wide
        // viewport and scaled to fit the screen at first.
        webSettings5.setSupportZoom(true);
        webSettings5.setBuiltInZoomControls(true);
        webSettings5.setDisplayZoomControls(false);
        webSettings5.setLoadWithOverviewMode(true);
        webSettings5.setUseWideViewPort(true);

        if  ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugLog.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true); // debugging 관련
        }

        nfcWebView.addJavascriptInterface(new JsBridge(nfcWebView), "KPUApp");
        String ua5 = webSettings.getUserAgentString();
        webSettings5.setUserAgentString(ua5 + userAgentTag + ":4.0.8;"); //customized client-user-agent

        nfcWebView.setWebChromeClient( chromeClient );

        // ========================================================================================

        splashLayout.setVisibility(View.VISIBLE);
        // The cast needs R.drawable.splash to be an animation list. The animation runs until the
        // splash timeout stops it.
        loadingImage.setBackgroundResource(R.drawable.splash);

        AnimationDrawable splashAnimation = (AnimationDrawable) loadingImage.getBackground();
        splashAnimation.start();

        // ========================================================================================

        if (tokenPending) {
            // tokenPending is always true on a fresh create, so each start drops session cookies
            // and the main view's history and cache before the first load.
            // CookieSyncManager.createInstance must come before its getInstance call.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();

            mainWebView.clearHistory();
            mainWebView.clearCache(true);
            mainWebView.clearView();
        }

        // baseUrl must be set before the first load, because the home page address and every later
        // home check depend on it.
        baseUrl = serverUrl;

        // A push URL is accepted only as a path starting with "/" and is added to serverUrl. For
        // example, "/a.do" loads serverUrl + "/a.do". Any other value loads the home page.
        if ( bundle != null ) {
            if ( bundle.getString("url") != null && !bundle.getString("url").equalsIgnoreCase("") && bundle.getString("url").startsWith("/") ) {
                String pushUrl = serverUrl + bundle.getString("url");
                mainWebView.loadUrl(pushUrl);
            } else {
                mainWebView.loadUrl( baseUrl + homePath );
            }
        } else {
            mainWebView.loadUrl( baseUrl + homePath );
        }

        loadingImage.setVisibility(View.VISIBLE);

        extraButton1.setVisibility(View.INVISIBLE);
        extraButton2.setVisibility(View.INVISIBLE);
        extraButton3.setVisibility(View.INVISIBLE);
        // Asks for storage and camera permissions. Granted and denied lead to the same thing:
        // three seconds after the answer the splash stops, the main view appears, and the update
        // dialog is shown if it was built and the activity is not finishing. If the version check
        // finished only after this runnable ran, the dialog is never shown.
        try {
            TedPermission.create()
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    splashAnimation.stop();
                                    splashLayout.setVisibility(View.INVISIBLE);

                                    mainWebView.setVisibility(View.VISIBLE);

                                    if( updateDialog != null && marketVersion != null ) {

                                        try {
                                            if( isFinishing() == false ) {
                                                updateDialog.show();
                                            }
                                        } catch ( Exception e ) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 3000);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    splashAnimation.stop();
                                    splashLayout.setVisibility(View.INVISIBLE);

                                    mainWebView.setVisibility(View.VISIBLE);

                                    if( updateDialog != null && marketVersion != null ) {
                                        try {
                                            Log.d("#####", "run: 종료되었는가?  isFinishing(): "+ isFinishing());
                                            if( isFinishing() == false ) {
                                                updateDialog.show();
                                            }
                                        } catch ( Exception e ) {
                                            Log.d("#####", "run: e : "+ e);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 3000);
                        }
                    })
                    .setDeniedMessage( R.string.permission_msg )
                    .setPermissions( "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" )
                    .check();

        } catch (Exception e) {
            e.printStackTrace();

            // If the permission request itself throws, a plain handler runs the same timeout
            // without the isFinishing check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashAnimation.stop();
                    splashLayout.setVisibility(View.INVISIBLE);

                    mainWebView.setVisibility(View.VISIBLE);

                    if( updateDialog != null && marketVersion != null ) {
                        updateDialog.show();
                    }
                }
            }, 3000);
        }

        mainWebView.setDownloadListener(new DownloadListener()
        {
            // 성격이 다른 다운로드의 경우 앱을 켜지 않는 한 마지막 다운로드 내역만을 관리한다
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
            {
                // Builds a request for the main view download. It saves under the URL's last path
                // segment in public Downloads and shows a notification when done. Nothing is
                // enqueued until the existing-file check below decides.
                downloadUri = Uri.parse(url);
                // The query is not part of the path, so ".../files/report.pdf?x=1" gives
                // "report.pdf". The receiver later opens the file by this same name.
                downloadFileName = downloadUri.getLastPathSegment();
                downloadRequest = new DownloadManager.Request(downloadUri);
                downloadRequest.setMimeType(mimeType);
                downloadRequest.addRequestHeader("User_Agent", userAgent);
                downloadRequest.setTitle(downloadFileName);
                downloadRequest.allowScanningByMediaScanner();
                downloadRequest.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
                DebugLog.log(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
                downloadRequest.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, downloadFileName );
                final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                // 1초 간격으로 최대 20번까지 다운로드 상태를 확인한다
                downloadPollThread = new Thread(new Runnable()
                { @Override public void run()
                {
                    // Sleeps one second before each query. It stops on STATUS_SUCCESSFUL or once
                    // indexer passes 20, that is after about 21 seconds. An interrupted sleep does
                    // not add to indexer. It reads downloadId and downloadManager, so it is
                    // started only after enqueue has set them.
                    int miliseconds = 1000;
                    boolean downloading_stats = true; int indexer = 0;
                    while(downloading_stats)
                    {
                        try { Thread.sleep(miliseconds); indexer++; } catch (InterruptedException e) { e.printStackTrace(); }
                        DownloadManager.Query query_entity = new DownloadManager.Query();
                        query_entity.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(query_entity);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            switch(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)))
                            {
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    downloading_stats = false; // break any further polling to save memory
                                    break;
                            }
                            refreshDownloadStatus();
                        }
                        cursor.close();
                        if(indexer > 20) break;
                    }
                }
                });
                File downloadedFile = new File(downloadDir, downloadFileName);
                // An existing file with the same name prompts the user. No opens the copy already
                // there without downloading; Yes deletes it and downloads again.
                if(downloadedFile.exists()) {
                    AlertDialog.Builder alert2 = new AlertDialog.Builder( MainActivity.this );
                    alert2.setTitle("파일 다운로드");
                    alert2.setMessage("이미 SD 카드에 존재합니다. 다시 다운로드 받을까요?");
                    alert2.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "기존 파일을 불러옵니다.",
                                    Toast.LENGTH_LONG).show();
                            // 받지 않은 케이스임을 밝혀야한다.
                            openDownloadedFile(downloadedFile, true);
                        }
                    });

                    alert2.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.log("onClick: 파일삭제");
                            // The old copy is removed before enqueueing, so the name the receiver
                            // opens refers to the fresh download.
                            downloadedFile.delete();
                            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            // downloadManager is first set here or in the else branch. Before the
                            // first main view download, refreshDownloadStatus cannot run.
                            downloadId = downloadManager.enqueue(downloadRequest);
                            downloadPollThread.start();
                        }
                    });
                    alert2.show();
                }
                else
                {
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadId = downloadManager.enqueue(downloadRequest);
                    downloadPollThread.start();
                }
            }
        });

        // Loading about:blank gives each view a recorded page in pageUrls, so its bridge rejects
        // calls until a portal page loads. For subView the blank load also hides its layer through
        // doUpdateVisitedHistory.
        cardWebView.loadUrl("about:blank");
        nfcWebView.loadUrl("about:blank");
        subView.loadUrl("about:blank");
        subWebView.loadUrl("about:blank");
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 알림에 대한 반환정보가 생기면 처리하기위해 onCreate와 같이 onNewIntent도 선언해준다

        Bundle bundle = intent.getExtras();

        // Same path rule as in onCreate, but there is no fallback: a push without a valid path
        // leaves the current page as it is.
        if ( bundle != null ) {
            if ( bundle.getString("url") != null && !bundle.getString("url").equalsIgnoreCase("") && bundle.getString("url").startsWith("/") ) {
                String pushUrl = serverUrl + bundle.getString("url");
                mainWebView.loadUrl(pushUrl);
            }
        }
    }

    /**
     * One instance per view, exposed as KPUApp and, for subWebView, also as webview. Every method
     * first checks fromPortal. The methods run on the WebView's bridge thread, not the main
     * thread, so view work is posted. Packed arguments are split on "#*".
     */
    private class JsBridge {

        private final WebView bridgeView;

        JsBridge(WebView view) {
            bridgeView = view;
        }

        // 포털 페이지(와 앱의 에러페이지)에서 부른 것만 처리한다
        private boolean fromPortal() {
            // Reads the page the view last committed. Only pages under serverUrl + "/" and bundled
            // assets pass; the asset rule is what lets the error page call refresh. The trailing
            // slash keeps out a longer host name that merely begins with the same text. A view
            // that has recorded no page yet gives null, which is rejected.
            String page = pageUrls.get(bridgeView);
            return page != null && (page.startsWith(serverUrl + "/") || page.startsWith("file:///android_asset/"));
        }

        // 벨소리 설정
        @JavascriptInterface
        public void alarmSoundSet(final String sound){
            // Every "#*" is removed from the value before it is stored under "sound" in the "save"
            // preferences that isSoundEnabled reads. For example, "Y#*" is stored as "Y". commit
            // writes at once, and apply then queues the same values again.
            if (!fromPortal()) return;
            mainWebView.post(new Runnable() {
                @Override
                public void run() {
                    String final_sound_select = sound.replace("#*","");
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("save" , MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sound", final_sound_select);
                    editor.commit();
                    editor.apply();
                    DebugLog.log("사운드 값 : "+isSoundEnabled());
                    DebugLog.log(prefs.getString("sound", ""));
                }
            });
        }

        /* 앱 실행 */

        @JavascriptInterface
        public void appStart(String param){
            // The argument is "package#*address". An installed package is launched. Otherwise the
            // address opens if one was given, or else the store page opens with a toast. An empty
            // or null argument only shows a toast.
            if (!fromPortal()) return;
            if (param == null || param.length() == 0) {
                DebugLog.log("params : " + param);
                Toast.makeText(MainActivity.this, "찾을수 없는 주소입니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            String[] paramArr = param.split("\\#\\*");
            String packageName = null;

            if (paramArr.length >= 1) {
                packageName = paramArr[0];
            }

            pm = getPackageManager();

            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Intent i = pm.getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (paramArr.length >= 2) {
                    final String url = paramArr[1];
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                    Toast.makeText(MainActivity.this, "다운로드 주소가 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @JavascriptInterface
        public void appStart(String packageName, String url) {
            // The two-argument form does the same. An empty address falls back to the store page
            // with a toast.
            if (!fromPortal()) return;
            pm = getPackageManager();

            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Intent i = pm.getLaunchIntentForPackage(packageName);
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (url.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                    Toast.makeText(MainActivity.this, "다운로드 주소가 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        }

        /* 현재 앱의 버전 알려주기 */

        @JavascriptInterface
        public void appVersion(final String callBack){
            // Calls the page function named by callBack in the main view with the installed
            // versionName in single quotes. For example, callBack "setVer" runs setVer with that
            // version as its argument.
            if (!fromPortal()) return;
            mainWebView.post(new Runnable() {
                @Override
                public void run() {
                    PackageInfo pInfo;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        mainWebView.loadUrl("javascript:"+ callBack + "('"+ pInfo.versionName +"')");

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /* 딥링크 주소 호출(기본 크롬 사용) */

        @JavascriptInterface
        public void deviceChromeOpener(final String params){
            if (!fromPortal()) return;
            // The argument is "url#*callback". The URL opens in Chrome when Chrome is installed
            // and enabled. If Chrome is disabled, or not installed so the lookup throws,
            // callback() runs in the main view instead, whichever view made the call.
            DebugLog.log("webView : " + params );

            if (params != null && params.length() != 0) {
                String[] paramArr = params.split("\\#\\*");
                String url = paramArr[0];
                final String callback = paramArr[1];

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    Log.d("#####", "Enabled value = " + applicationInfo.enabled);
                    Log.d("#####", "url : "+ url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.android.chrome");

                    if(applicationInfo.enabled == true){ // activation
                        startActivity(intent);
                    }
                    else {
                        mainWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainWebView.loadUrl("javascript:"+ callback + "();");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("#####", "appStart: 실행에러 (언노운)");
                    // 크롬을 열 수 없으면 javascript 콜백으로 에러처리
                    mainWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainWebView.loadUrl("javascript:"+ callback + "();");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void doo(String param) {
            if (!fromPortal()) return;
            Log.d("#####", "ddo: a : " + param);
            // Only logs the argument. It then loads a fixed address into subWebView on the UI
            // thread, and subWebView's download listener handles what comes back.
            Log.d("#####", "doo: http://203.0.113.63:8080/com/FileCtr/fileDefaultDownload.do?attachNo=9b774fdf81a349da9a53ce38debbac08&seq=1&menuId=M000207");
            try {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subWebView.loadUrl("http://203.0.113.63:8080/com/FileCtr/fileDefaultDownload.do?attachNo=9b774fdf81a349da9a53ce38debbac08&seq=1&menuId=M000207");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* QR 스캐너 실행 */

        @JavascriptInterface
        public void webQr(final String params){
            if (!fromPortal()) return;
            // Stores the argument as the user number that onActivityResult puts in the seat URL.
            // It then starts a scan in CustomScannerActivity, whose result comes back with
            // RESULT_SCANNED.
            Log.d("#####", "webQr: params : " + params);

            app.setUserSno( params );

            IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
            integrator.setCaptureActivity( CustomScannerActivity.class );
            integrator.initiateScan(); // 커스텀 (세로)
        }

        @JavascriptInterface
        public void webCard(final String params) {
            if (!fromPortal()) return;
            // The argument is "title#*url". It opens the card layer, loads the URL and raises the
            // screen to full brightness until the card close button restores it.
            Log.d("#####", "webCard: params : " + params);

            if (params != null && params.length() != 0) {
                String[] paramArr = params.split("\\#\\*");

                final String title = paramArr[0];
                final String url = paramArr[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardTitle.setText(title);
                        cardLayout.setVisibility(View.VISIBLE);
                        cardWebView.setVisibility(View.VISIBLE);

                        cardWebView.loadUrl(url);

                        setMaxBrightness();
                    }
                });
            }
        }

          @JavascriptInterface
          public void webOpener(final String param) {
              // Opens the argument as a URI in any app that handles its scheme. startActivity is
              // called directly from the bridge thread.
              if (!fromPortal()) return;
              DebugLog.log("webO : " + param );
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
              startActivity(intent);
          }

        @JavascriptInterface
        public void refresh() { // 네트워크 에러 발생시 호출하는 함수이다.
            // Called by the bundled error page. It reloads lastUrl in the main view only when a
            // mobile, Wi-Fi or WiMAX connection is up; otherwise it just logs. getNetworkInfo
            // returns null for a type the device lacks, and that counts as not connected.
            if (!fromPortal()) return;

            if ( lastUrl != null ) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo wimaxNi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                boolean wimax = wimaxNi != null ? wimaxNi.isConnected() : false;

                if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()) || wimax) {
                    mainWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainWebView.loadUrl(lastUrl);
                        }
                    });
                } else {
                    DebugLog.log("인터넷연결이 아니므로 리프레시 정지");
                }
            }
        }

        @JavascriptInterface
        public void webView(final String params) {
            if (!fromPortal()) return;
            // The argument is "title#*url". It opens the subView layer with that title and loads
            // the URL; the back and forward buttons then follow its history.
            DebugLog.log("webView : " + params );

            if (params != null && params.length() != 0) {
                String[] paramArr = params.split("\\#\\*");

                final String title = paramArr[0];
                final String url = paramArr[1];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(title);
                        subLayout.setVisibility(View.VISIBLE);
                        subView.setVisibility(View.VISIBLE);
                        subView.loadUrl( url );
                    }
                });
            }
        }

        @JavascriptInterface
        public void webView(final String title, final String url) {
            // The two-argument form of webView, with no splitting.
            if (!fromPortal()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(title);
                    subLayout.setVisibility(View.VISIBLE);
                    subView.setVisibility(View.VISIBLE);
                    subView.loadUrl( url );
                }
            });
        }

        @JavascriptInterface
        public void calendarOpener(final String title, final String stime, final String etime) {
            // Dates are "yyyyMMdd": characters 0 to 3 are the year, 4 to 5 the month and 6 to 7
            // the day. One is taken off the month because Calendar months count from 0. set(y, m,
            // d) changes only the date fields, so hour and minute keep the current time in the
            // Seoul time zone. The insert intent marks the event as all-day.
            if (!fromPortal()) return;

            final TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");

            Calendar beginTime = Calendar.getInstance(tz);
            String syear = stime.substring(0,4);
            String smonth = stime.substring(4,6);
            String sday = stime.substring(6,8);

            String eyear = etime.substring(0,4);
            String emonth = etime.substring(4,6);
            String eday = etime.substring(6,8);

            beginTime.set(Integer.parseInt( syear ), Integer.parseInt( smonth )-1, Integer.parseInt( sday ));
            Calendar endTime = Calendar.getInstance(tz);
            endTime.set(Integer.parseInt( eyear ), Integer.parseInt( emonth )-1, Integer.parseInt( eday ));

            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                    .putExtra(CalendarContract.Events.TITLE, title );

            startActivity(intent);
        }

        @JavascriptInterface
        public void calendarOpener(final String param) {
            // Packed form "title#*start#*end" with the same date rules. An empty or null argument
            // returns without doing anything.
            if (!fromPortal()) return;

            if( param == null || param.length() == 0 ) {
                return;
            }

            String[] paramArr = param.split("\\#\\*");

            String title = paramArr[0];

            String stime = paramArr[1];
            String etime = paramArr[2];

            final TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");

            Calendar beginTime = Calendar.getInstance(tz);
            String syear = stime.substring(0,4);
            String smonth = stime.substring(4,6);
            String sday = stime.substring(6,8);

            String eyear = etime.substring(0,4);
            String emonth = etime.substring(4,6);
            String eday = etime.substring(6,8);

            beginTime.set(Integer.parseInt( syear ), Integer.parseInt( smonth )-1, Integer.parseInt( sday ));
            Calendar endTime = Calendar.getInstance(tz);
            endTime.set(Integer.parseInt( eyear ), Integer.parseInt( emonth )-1, Integer.parseInt( eday ));

            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                    .putExtra(CalendarContract.Events.TITLE, title );

            startActivity(intent);
        }
        @JavascriptInterface
        public void isChromeSetup(final String param) {
            // Calls the page's callback with "1" when Chrome is installed and enabled, and "2"
            // when it is disabled or not installed. A missing package throws and ends up in the
            // catch.
            if (!fromPortal()) return;
            DebugLog.log("webView : " + param );

            if (param != null && param.length() != 0) {
                String[] paramArr = param.split("\\#\\*");
                final String callback = paramArr[0];

                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    Log.d("#####", "Enabled value = " + applicationInfo.enabled);

                    if(applicationInfo.enabled == true){ // activation
                        mainWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainWebView.loadUrl("javascript:"+ callback + "(\"1\");");
                            }
                        });
                    }
                    else {
                        mainWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainWebView.loadUrl("javascript:"+ callback + "(\"2\");");
                            }
                        });
                    }
                } catch (Exception e) {
                    // 미설치와 같은 케이스. 캐치쪽으로 가는 부분
                    e.printStackTrace();

                    mainWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainWebView.loadUrl("javascript:"+ callback + "(\"2\");");
                        }
                    });
                }
            }
        }

        // 받은 주소로 SSO 링크를 요청하고, 결과 주소를 크롬으로 연다
        @JavascriptInterface
        public void goGsuite(final String params) {
            // The argument has five "#*" parts: request URL, key, user class, service and account.
            // A GET is sent with those values and target=gmail as request headers. The body is
            // read as UTF-8 with its lines joined, and then opened in Chrome as a URL. If the
            // request fails, nothing opens.
            if (!fromPortal()) return;
            if (params != null && params.length() != 0) {
                String[] paramArr = params.split("\\#\\*");

                String requestUrl = paramArr[0];
                String key = paramArr[1];
                String userClass = paramArr[2];
                String service = paramArr[3];

                Log.d("#####", "goGsuite: ##### : "+ requestUrl +" # "+ userClass +" # "+ service +" # ");

                String account = paramArr[4];
                Log.d("#####", "goGsuite: ##### : "+ requestUrl +" # "+ userClass +" # "+ service +" # "+ account);

                Map<String, String> data = new HashMap<>();
                data.put("key", key);
                data.put("userclass", userClass);
                data.put("service", service);
                data.put("account", account);
                data.put("target", "gmail");

                String output = null;

                try {
                    URL url = new URL(requestUrl);
                    // The blocking connection runs on the bridge thread, not the main thread, so
                    // the network call is allowed there.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("key", key);
                    conn.setRequestProperty("userclass", userClass);
                    conn.setRequestProperty("service", service);
                    conn.setRequestProperty("account", account);
                    conn.setRequestProperty("target", "gmail");

                    InputStream inputStream = conn.getInputStream();
                    StringBuilder textBuilder = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        textBuilder.append(line);
                    }
                    reader.close();
                    output = textBuilder.toString();

                    Log.d("#####", "goGsuite: %%%%% result : "+output);
                } catch (Exception e) {
                    Log.e("REST_API", "GET method failed: " + e.getMessage());
                    e.printStackTrace();
                }


                if (output != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(output));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with registration in onResume. A download that completes while the activity is
        // paused gets no toast and is not opened.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the app returns while the full-screen layer and the overlay are both showing, a new
        // seven second hide is scheduled, because onStop removed the earlier timers. Unlike the
        // other schedules, this one does not remove pending callbacks first.
        if( subLayout2.getVisibility() == View.VISIBLE && loadingLayout.getVisibility() == View.VISIBLE ) {
            if( delayHandler != null ) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("7초");
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                },7000);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on every resume and removed on every pause, so the receiver is active only
        // while the activity is in the foreground.
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops all pending overlay timers so none runs while the activity is stopped; onResume
        // may schedule a new one.
        if(delayHandler != null){
            delayHandler.removeCallbacksAndMessages(null);
        }
    }
}
