/*
 * Checks the QR path end to end: the page's webQr call with a student number starts
 * CustomScannerActivity for a result, a cancelled result leaves the seat screen hidden, and a
 * scanned code opens it with the library page for that number and code until the exit button
 * closes it.
 */
package com.kt.android.PolytechnicUniversity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QrSeatTest {

    @Test
    public void scannedCodeOpensSeatScreenAndCancelOpensNothing() {
        MainActivity a = Launcher.launch(null);
        Launcher.callBridge(a.mainWebView, "webQr", "20201234");

        // The same intent is reused below both to build the scanner and to deliver its results to
        // MainActivity.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());

        // cancelled: nothing opens
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, a.seatLayout.getVisibility());

        // the decoder hands a code to the scanner screen
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan).setup().get();
        // Stands in for the decoder: a QR result with no raw bytes or result points.
        scanner.barcodeResult(new BarcodeResult(new Result("SEAT-0042", null, null, BarcodeFormat.QR_CODE), null));
        ShadowActivity scannerShadow = shadowOf(scanner);
        assertEquals(CustomScannerActivity.RESULT_SCANNED, scannerShadow.getResultCode());
        shadowOf(a).receiveResult(scan, scannerShadow.getResultCode(), scannerShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, a.seatLayout.getVisibility());
        assertEquals("열람실 좌석배정", a.seatTitle.getText().toString());
        // The code is Base64-encoded with DEFAULT flags, which end the text with a newline, and
        // follows the student number in the URL.
        assertEquals("http://library.example/library2014/smart.html?user_sno=20201234&nfc="
                + Base64.encodeToString("SEAT-0042".getBytes(), Base64.DEFAULT), Launcher.urlOf(a.nfcWebView));

        a.seatExitButton.performClick();
        assertEquals(View.INVISIBLE, a.seatLayout.getVisibility());
    }
}
