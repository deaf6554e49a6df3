/*
 * Robolectric tests of how the WebViews' download listeners name and enqueue files with
 * DownloadManager, what happens when a download completes or the file already exists, and how the
 * file chooser result reaches the page's callback. Requests are inspected through
 * ShadowDownloadManager, while started intents and toasts show the outcome the user sees.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final String REPORT = "https://portal.example/files/report.pdf";

    /**
     * The newest request sits at index count minus one.
     */
    private static DownloadManager.Request lastRequest(MainActivity a) {
        ShadowDownloadManager dm = shadowOf(a.getSystemService(DownloadManager.class));
        return dm.getRequest(dm.getRequestCount() - 1);
    }

    /**
     * The saved file name is the last segment of the destination Uri.
     */
    private static String fileNameOf(DownloadManager.Request request) {
        return shadowOf(request).getDestination().getLastPathSegment();
    }

    @Test
    public void mainViewDownloadOpensTheFileWhenComplete() {
        MainActivity a = Launcher.launch(null);
        // With an empty Content-Disposition, the name comes from the URL path.
        shadowOf(a.mainWebView).getDownloadListener().onDownloadStart(REPORT, "UA", "", "application/pdf", 10);
        DownloadManager.Request request = lastRequest(a);
        assertEquals("report.pdf", fileNameOf(request));

        // the host (Android's download service) finishes it and says so
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The shadow hands out ids from 0 in enqueue order, so this is the id of the request made
        // above.
        long id = shadowOf(a.getSystemService(DownloadManager.class)).getRequestCount() - 1;
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper lets the completion receiver run before its started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // no PDF viewer installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PDF 뷰어가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileAlreadyThereAsksAndNoOpensIt() throws Exception {
        MainActivity a = Launcher.launch(null);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        new File(downloads, "report.pdf").createNewFile();

        for (String url : new String[]{REPORT, REPORT + "?v=2"}) {
            shadowOf(a.mainWebView).getDownloadListener().onDownloadStart(url, "UA", "", "application/pdf", 10);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The count stays 0 across both rounds, so no request was enqueued either time.
            assertEquals(0, shadowOf(a.getSystemService(DownloadManager.class)).getRequestCount());
            assertEquals(Uri.fromFile(new File(downloads, "report.pdf")), shadowOf(a).getNextStartedActivity().getData());
        }
    }

    @Test
    public void secondSubScreenTakesTheNameFromContentDisposition() {
        MainActivity a = Launcher.launch(null);
        shadowOf(a.subWebView).getDownloadListener().onDownloadStart("https://portal.example/down.do?id=1", "UA",
                "attachment; filename=\"plain.hwp\"", "application/octet-stream", 10);
        assertEquals("plain.hwp", fileNameOf(lastRequest(a)));
        shadowOf(a.subWebView).getDownloadListener().onDownloadStart("https://portal.example/files/guide.pdf", "UA",
                "", "application/pdf", 10);
        assertEquals("guide.pdf", fileNameOf(lastRequest(a)));

        // Two base64 UTF-8 encoded words are separated by a space, and the expected name has no
        // space at the join.
        String first = Base64.encodeToString("학사일정".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String second = Base64.encodeToString("_2026.pdf".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        shadowOf(a.subWebView).getDownloadListener().onDownloadStart("https://portal.example/down.do?id=2", "UA",
                "attachment; filename=\"=?UTF-8?B?" + first + "?= =?UTF-8?B?" + second + "?=\"", "application/pdf", 10);
        DownloadManager.Request request = lastRequest(a);
        assertEquals("학사일정_2026.pdf", fileNameOf(request));
        // The user agent passed to the listener is sent as the User-Agent header.
        assertEquals("UA", shadowOf(request).getRequestHeaders().stream()
                .filter(h -> h.first.equals("User-Agent")).findFirst().get().second);
    }

    @Test
    public void fileChooserHandsThePickedUriOrNullOnCancel() {
        MainActivity a = Launcher.launch(null);
        WebChromeClient chrome = shadowOf(a.mainWebView).getWebChromeClient();
        // An array slot lets the lambda store the value it is given.
        Uri[][] given = new Uri[1][];
        Uri picked = Uri.parse("content://media/external/images/media/7");

        chrome.onShowFileChooser(a.mainWebView, value -> given[0] = value, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given[0]);

        chrome.onShowFileChooser(a.mainWebView, value -> given[0] = value, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(given[0]);
    }
}
