// Stand-in for the ZXing Barcode Scanner app's CaptureActivity (the camera; not rebuilt): a plain
// screen that answers RESULT_CANCELED until a scan result is handed in as the scanner app would.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("QR code scanner (no camera)");
        setContentView(text);
        // Always canceled here; the scanner app returns RESULT_OK with the decoded text.
        setResult(RESULT_CANCELED);
    }
}
