/*
 * Checks that a transaction guid delivered as a new intent to a running, PIN-unlocked dashboard
 * opens that transaction's preview.
 */
package com.zenmevo.android.ui.dashboard;

import android.content.Intent;

import com.zenmevo.android.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/**
	 * Every test here runs as a user who is already logged in.
	 */
	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn("ana@example.com", "secret12");
	}

	@Test
	public void transactionOfANotificationOpensItsPreviewOnTheRunningDashboard() throws Exception {
		// Another user with a PayPal-enabled business sells a 12.5 EUR coffee, and the returned
		// guid names that sale on the stub server.
		StubServer.registerUser("shop@example.com", "secret12", "Bo", "Berg");
		String store = StubServer.openBusiness("shop@example.com", "Bo's");
		StubServer.addPayPal("shop@example.com", store, "shop@paypal.example");
		String guid = StubServer.sell("shop@example.com", store, 12.5, "EUR", "Coffee");
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		Harness.enterPin(controller.get());

		// The preview appears only after asynchronous work, so the test waits for its tag instead
		// of checking at once.
		controller.newIntent(new Intent().putExtra("transaction_guid", guid));
		Harness.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DASHBOARD_TRANSACTION_PREVIEW") != null);
	}
}
