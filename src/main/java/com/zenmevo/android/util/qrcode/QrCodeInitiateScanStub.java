/*
 * Opens the ZXing capture screen, limited to QR codes and with no result display delay, through
 * startActivityForResult.
 */
package com.zenmevo.android.util.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.zenmevo.core.util.PaijLog;

public class QrCodeInitiateScanStub {

    public static final String TAG = QrCodeInitiateScanStub.class.getSimpleName();

    public static void startScan(Activity activity) {
        PaijLog.logError(TAG, "initiateScan via startActivityForResult / requestCode: 49374");

        Intent scanIntent = new Intent(activity, CaptureActivity.class);
        scanIntent.putExtra("SCAN_FORMATS", "QR_CODE");
        scanIntent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);

        // The caller's onActivityResult must check for request code 49374 to pick up the scan
        // result.
        activity.startActivityForResult(scanIntent, 49374);
    }

}
