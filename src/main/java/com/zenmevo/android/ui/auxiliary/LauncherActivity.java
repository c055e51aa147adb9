/*
 * Entry screen that routes straight on: to onboarding by default, or to the dashboard when
 * UserManager reports a logged-in user. It then finishes, so it never stays in the back stack.
 */
package com.zenmevo.android.ui.auxiliary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenmevo.android.ui.auth.onboarding.OnboardingActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.session.UserManager;

public class LauncherActivity extends Activity {

	private final static String TAG = LauncherActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, OnboardingActivity.class);

		if (UserManager.getInstance(this).isLoggedIn()) {
			PaijLog.logDebug(TAG, "user is logged in - redirecting to Dashboard");
			intent = new Intent(this, DashboardActivity.class);
			// The dashboard receives this extra only on this logged-in path.
			intent.putExtra("force_pin_request", true);
		}

		startActivity(intent);

		finish();
	}

}
