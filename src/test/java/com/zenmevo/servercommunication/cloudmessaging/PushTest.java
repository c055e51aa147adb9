/*
 * Tests that push broadcasts with the GCM receive action, limited to the app's package, are
 * handled per their "command" extra. A check-in success carrying a transaction posts notification
 * 20, which opens the dashboard's payment preview. The same command without a transaction keeps
 * the check-in and posts nothing. A user/update for a Store refreshes the cached user's merchant
 * slug. Each test sends the broadcast and then idles the main looper so the receiver runs before
 * its effects are checked.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import com.zenmevo.android.Harness;
import com.zenmevo.android.managers.CheckinManager;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.dashboard.scan.PreviewTransactionFragment;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.response.CheckinResponse;
import com.zenmevo.servercommunication.util.CheckinUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String PAYER = "ana@example.com";

	private Application app;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(PAYER, "secret12");
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void gcmPleasePayBecomesNotificationThatOpensThePreview() throws Exception {
		StubServer.registerUser("bob@example.com", "secret12", "Bob", "Baker");
		String storeSlug = StubServer.openBusiness("bob@example.com", "Bob's Bakery");
		StubServer.setUpCardPayments(storeSlug);
		final AtomicReference<String> checkinGuid = new AtomicReference<>();
		CheckinManager.checkin(storeSlug, new CheckinManager.CheckinHandler() {
			@Override
			public void onCheckinSuccess(CheckinResponse response) {
				CheckinUtil.addCheckin(app, response.getCheckin().getGuid());
				checkinGuid.set(response.getCheckin().getGuid());
			}

			@Override
			public void onCheckinError() {
				checkinGuid.set("error");
			}
		});
		Harness.waitFor(() -> checkinGuid.get() != null);
		// requestPayment returns the transaction guid, which the push carries as a small JSON
		// object in the "transaction" extra.
		String guid = StubServer.requestPayment(storeSlug, PAYER, 3.0, "Tea");

		// as the GCM service delivers a push message
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("command", "checkin/success").putExtra("guid", checkinGuid.get())
				.putExtra("body", "Please pay 3.00 EUR").putExtra("transaction", "{\"guid\":\"" + guid + "\"}"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The notification must carry the push body as its text, and its content intent must
		// resolve to DashboardActivity.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
		assertNotNull(notification);
		assertEquals("Please pay 3.00 EUR", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
		assertEquals(DashboardActivity.class.getName(), target.activityInfo.name);

		// Opening the dashboard with that same intent and passing the PIN must show the preview
		// fragment with the pushed transaction guid as its argument.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
		Harness.enterPin(dashboard);
		Harness.waitFor(() -> {
			Fragment preview = dashboard.getSupportFragmentManager().findFragmentByTag("DASHBOARD_TRANSACTION_PREVIEW");
			return preview != null && guid.equals(preview.getArguments().getString(PreviewTransactionFragment.TRANSACTION_GUID));
		});
	}

	@Test
	public void gcmPleasePayWithoutTransactionKeepsTheCheckIn() throws Exception {
		// Only a check-in guid and a body are pushed; the check-in must stay valid and
		// notification 20 must not exist.
		CheckinUtil.addCheckin(app, "checkin-1");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("command", "checkin/success").putExtra("guid", "checkin-1").putExtra("body", "Checked in"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(CheckinUtil.isCheckinValid(app, "checkin-1"));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20));
	}

	@Test
	public void gcmStoreUpdateRefreshesTheOpenScreensUser() throws Exception {
		// The dashboard is up and unlocked before the store is opened on the server, so the cached
		// user has no merchant slug until the update push is handled.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup().get();
		Harness.enterPin(dashboard);
		String storeSlug = StubServer.openBusiness(PAYER, "Ana's Shop");
		assertNull(UserManager.getInstance(app).getMerchantSlug());

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("command", "user/update").putExtra("klass", "Store"));
		Harness.waitFor(() -> storeSlug.equals(UserManager.getInstance(app).getMerchantSlug()));
	}
}
