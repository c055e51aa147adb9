/*
 * Receives a QR-code intent, extracts its URI with IntentUtil and hands it to the dashboard, then
 * closes itself whether or not a URI was found.
 */
package com.zenmevo.android.ui.auxiliary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.util.IntentUtil;

public class QRCodeIntentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = IntentUtil.getQRCodeUri(this, getIntent());
		if (uri != null) {
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.setData(uri);
			// These flags launch the dashboard in a new task each time instead of reusing an
			// existing one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		}

		finish();
	}

}
