/*
 * Runs one camera barcode scan with the ZXing embedded capture layout and returns the decoded text
 * to whichever activity started this one for a result. onCreate arms a single decode, onResume and
 * onPause start and stop the camera, and the first decode finishes the activity.
 */
package com.kt.android.PolytechnicUniversity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

// QR 좌석배정용 세로 스캐너. 결과는 resultCode 5, extra "contents" 로 돌려준다.
public class CustomScannerActivity extends Activity implements BarcodeCallback {

    public static final int RESULT_SCANNED = 5;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.google.zxing.client.android.R.layout.zxing_capture);
        barcodeView = findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        // decodeSingle delivers at most one barcodeResult, so the activity ends after the first
        // code instead of scanning on.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("contents", result.getText());
        // The custom code differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can
        // tell a scan from a back press, which returns RESULT_CANCELED without data.
        setResult(RESULT_SCANNED, data);
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
