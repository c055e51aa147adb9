/*
 * Robolectric tests of what LauncherActivity starts. On a first start it opens onboarding, whose
 * login button leads to LoginActivity. When an account exists it opens a dashboard that must ask
 * for a PIN.
 */
package com.zenmevo.android.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.android.ui.auth.onboarding.OnboardingActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.pin.CreatePinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/**
	 * Builds the activity with the intent through setup and returns the first intent it started,
	 * or null if it started none.
	 */
	private static Intent launch(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartOffersLogIn() {
		Intent next = launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

		OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
		onboarding.findViewById(R.id.onboarding_login_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userWithAccountGetsDashboardBehindPin() throws Exception {
		Harness.logIn("ana@example.com", "secret12");

		Intent next = launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		// The launcher flags the dashboard intent with force_pin_request; given that intent, the
		// dashboard's first start is CreatePinActivity.
		assertTrue(next.getBooleanExtra("force_pin_request", false));

		assertEquals(CreatePinActivity.class.getName(), launch(DashboardActivity.class, next).getComponent().getClassName());
	}
}
