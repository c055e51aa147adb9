/*
 * Robolectric tests of checking in at a store by scanning its code, and then of handling the
 * store's pay requests pushed over FayeService. setUp logs the payer in, gives the seller a
 * business with card payments and opens the dashboard past its PIN. checkIn() scans, waits until
 * the app asks for FayeService, starts the service by hand as Android would, and waits until the
 * stub server sees its subscription. The fields carry state between the helpers and the tests, and
 * the tests then act as the store through StubServer.
 */
package com.zenmevo.android.ui.dashboard.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.teldatro.fayeclient.FayeService;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.managers.CheckinManager;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessagingHandler;
import com.zenmevo.servercommunication.response.CheckinResponse;
import com.zenmevo.servercommunication.util.CheckinUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	private static final String PAYER = "ana@example.com";
	private static final String SELLER = "bob@example.com";

	private ActivityController<DashboardActivity> controller;
	private DashboardActivity activity;
	/**
	 * The push service started by checkIn(); it is null when none runs, so tearDown destroys only
	 * a live one.
	 */
	private ServiceController<FayeService> faye;
	/**
	 * The full subscription channel, '/paij/' followed by the formatted per-check-in part; tests
	 * wait on the stub server's view of it.
	 */
	private String channel;
	private String storeSlug;
	/**
	 * The check-in fragment of the latest check-in, kept so tests can check it after a recreate or
	 * after leaving it.
	 */
	private CheckInFragment checkIn;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(PAYER, "secret12");
		StubServer.registerUser(SELLER, "secret12", "Bob", "Baker");
		storeSlug = StubServer.openBusiness(SELLER, "Bob's Bakery");
		StubServer.setUpCardPayments(storeSlug);
		controller = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup();
		activity = controller.get();
		Harness.enterPin(activity);
	}

	@After
	public void tearDown() {
		if (faye != null) faye.destroy();
	}

	/**
	 * The scanner is started for a result; pausing around the result mirrors the dashboard being
	 * covered by the scanner app and coming back.
	 */
	private void scanStoreCode(String link) {
		activity.findViewById(R.id.start_scanner_by_clicking).performClick();
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause();
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
		controller.resume();
	}

	/** Scans the store's code (its partner link) and starts the push service the check-in asks for, as Android would. */
	private String checkIn() throws InterruptedException {
		return checkIn(StubServer.checkinLink(storeSlug));
	}

	private String checkIn(String link) throws InterruptedException {
		scanStoreCode(link);
		checkIn = Harness.fragment(activity, "DASHBOARD_CHECKIN");
		// The service start comes only after the check-in succeeds, so the test polls for it.
		Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FayeService.class.getName(), service.getComponent().getClassName());
		// Starts the service with the intent the app sent, flags 0 and start id 1.
		faye = Robolectric.buildService(FayeService.class, service).create().startCommand(0, 1);
		// The channel extra is a format pattern filled with the sub-channel; that sub-channel is
		// also returned and used as the check-in guid.
		channel = "/paij/" + String.format(service.getStringExtra("key_faye_channel"), service.getStringExtra("FAYE_SUB_CHANNEL"));
		// The tests act as the store only after the stub server reports this subscription.
		Harness.waitFor(() -> StubServer.subscribed(channel));
		return service.getStringExtra("FAYE_SUB_CHANNEL");
	}

	@Test
	public void pleasePayOpensPreviewAndIsPaid() throws Exception {
		StubServer.addCreditCard(PAYER, "tok_1", "VISA", "4111********1111", "12/39");
		String checkinGuid = checkIn();
		assertTrue(CheckinUtil.isCheckinValid(activity, checkinGuid));

		// The store asks the payer for 4.5 for a coffee, and the push makes the dashboard open the
		// preview.
		String guid = StubServer.requestPayment(storeSlug, PAYER, 4.5, "Coffee");
		PreviewTransactionFragment preview = Harness.fragment(activity, "DASHBOARD_TRANSACTION_PREVIEW");
		Harness.waitFor(() -> preview.transaction != null && preview.payButton.isEnabled());
		assertEquals(guid, preview.transaction.getGuid());
		// handled on the screen, so no notification
		assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20));
		preview.payButton.performClick();
		Harness.waitFor(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && TransactionsActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void pleasePayInBackgroundIsNotifiedAndOpensOnePreview() throws Exception {
		checkIn();
		// While paused the dashboard is in the background, so the request becomes notification 20
		// instead of a preview.
		controller.pause();
		String guid = StubServer.requestPayment(storeSlug, PAYER, 4.5, "Coffee");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Harness.waitFor(() -> shadowOf(notifications).getNotification(20) != null);

		// The notification's pending intent is delivered as a new intent on resume, as a tap would
		// deliver it; exactly one preview must result.
		controller.newIntent(shadowOf(shadowOf(notifications).getNotification(20).contentIntent).getSavedIntent()).resume();
		PreviewTransactionFragment preview = Harness.fragment(activity, "DASHBOARD_TRANSACTION_PREVIEW");
		Harness.waitFor(() -> preview.transaction != null);
		assertEquals(guid, preview.transaction.getGuid());
		assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && "DASHBOARD_TRANSACTION_PREVIEW".equals(f.getTag())).count());
	}

	@Test
	public void turnedCheckInStillOpensPleasePay() throws Exception {
		checkIn();
		// Keeps the handler of the fragment from before the turn so that it can be disconnected
		// below.
		CloudMessagingHandler left = checkIn.mCloudMessagingHandler;
		controller.recreate();
		activity = controller.get();
		// as Android does, the receiver registered on the activity that was left goes with it
		left.disconnect();
		// The same check-in fragment instance is still added after recreation, and the new
		// activity still gets the pushes.
		assertTrue(checkIn.isAdded());

		String guid = StubServer.requestPayment(storeSlug, PAYER, 4.5, "Coffee");
		PreviewTransactionFragment preview = Harness.fragment(activity, "DASHBOARD_TRANSACTION_PREVIEW");
		Harness.waitFor(() -> preview.transaction != null);
		assertEquals(guid, preview.transaction.getGuid());
	}

	@Test
	public void thrownOutEndsCheckIn() throws Exception {
		String checkinGuid = checkIn();

		// The store removes the payer: a dialog titled as thrown out appears, the check-in stops
		// being valid, and the dialog's positive button removes the check-in fragment.
		StubServer.throwOut(storeSlug, PAYER);
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_checkin_end_dialog_thrown_out), shadowOf(dialog).getTitle().toString());
		assertFalse(CheckinUtil.isCheckinValid(activity, checkinGuid));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> !checkIn.isAdded());
	}

	@Test
	public void pushServiceStartedTwiceLeavesNoSubscriptionWhenStopped() throws Exception {
		checkIn();
		// A second start command, start id 2, reaches the running service; destroying it must
		// still leave the channel unsubscribed, and faye is cleared so that tearDown does not
		// destroy it again.
		faye.startCommand(0, 2);
		faye.destroy();
		faye = null;
		Harness.waitFor(() -> !StubServer.subscribed(channel));
	}

	@Test
	public void shortLinkChecksInAndBackChecksOut() throws Exception {
		// The short link goes through the same check-in path and checks in on the server.
		String checkinGuid = checkIn(StubServer.shortLink(storeSlug));
		assertTrue(StubServer.checkedIn(storeSlug, PAYER));

		// Back on the check-in dialog checks out on the server and makes the local check-in
		// invalid.
		checkIn.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.waitFor(() -> !StubServer.checkedIn(storeSlug, PAYER));
		assertFalse(CheckinUtil.isCheckinValid(activity, checkinGuid));
	}

	/** Leaves (a tap on the progress) while the store's details load: their answers come to a fragment that is gone. */
	private void scanAndLeave() throws InterruptedException {
		scanStoreCode(StubServer.checkinLink(storeSlug));
		// Steps only until the fragment exists, so the store details are still loading when it is
		// left.
		Harness.stepUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_CHECKIN") != null);
		checkIn = (CheckInFragment) activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_CHECKIN");
		checkIn.getView().findViewById(R.id.progress_wrapper).performClick();
		// Applies the removal now, so the fragment is already gone before any answer arrives.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(checkIn.isAdded());
	}

	@Test
	public void checkInAnsweredAfterLeavingIsCheckedOut() throws Exception {
		scanAndLeave();
		// The store details still land on the removed fragment.
		Harness.waitFor(() -> checkIn.mStore != null);
		// the check-in is made; its answer waits on the main looper
		for (int i = 0; i < 1000 && !StubServer.checkedIn(storeSlug, PAYER); i++) Thread.sleep(20);
		assertTrue(StubServer.checkedIn(storeSlug, PAYER));
		// Once that answer reaches the gone fragment, the app checks out again.
		Harness.waitFor(() -> !StubServer.checkedIn(storeSlug, PAYER));
	}

	@Test
	public void checkInFailingAfterLeavingDoesNotCrash() throws Exception {
		scanAndLeave();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check-in fails; the test passes if that failure, arriving on
		// a gone fragment, throws nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Harness.waitFor(() -> checkIn.mStore != null);
	}

	@Test
	public void rescanReviewsOpenTransactionAndBackCancelsIt() throws Exception {
		// checked in earlier, when the store asked to pay
		final AtomicBoolean checkedIn = new AtomicBoolean();
		// Checks in through CheckinManager directly, with no fragment or push service, and waits
		// only for success.
		CheckinManager.checkin(storeSlug, new CheckinManager.CheckinHandler() {
			@Override
			public void onCheckinSuccess(CheckinResponse response) {
				checkedIn.set(true);
			}

			@Override
			public void onCheckinError() {
			}
		});
		Harness.waitFor(checkedIn::get);
		String guid = StubServer.requestPayment(storeSlug, PAYER, 4.5, "Coffee");

		// Scanning the same store again shows the open transaction instead of a new check-in; back
		// on its preview cancels that transaction on the server.
		scanStoreCode(StubServer.checkinLink(storeSlug));
		PreviewTransactionFragment preview = Harness.fragment(activity, "DASHBOARD_TRANSACTION_PREVIEW");
		Harness.waitFor(() -> preview.transaction != null);
		assertEquals(guid, preview.transaction.getGuid());
		preview.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.waitFor(() -> "canceled".equals(StubServer.transactionState(guid)));
	}
}
