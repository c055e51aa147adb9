/*
 * Robolectric tests of paying from the dashboard. A code that is scanned or opened as a link leads
 * to a transaction preview, a payment method is picked, and the payment runs by card or through a
 * stubbed PayPal checkout until TransactionsActivity opens with the paid transaction. setUp logs
 * in the payer and gives the seller a business; each test adds what the sale can be paid with,
 * then opens the dashboard past its PIN. The helpers return results by pausing and resuming around
 * receiveResult, and they drain or skip earlier intents so that later waits see the right one.
 */
package com.zenmevo.android.ui.dashboard.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.ui.auxiliary.QRCodeIntentActivity;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.servercommunication.models.Transaction;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanAndPayTest {

	private static final String PAYER = "ana@example.com";
	private static final String SELLER = "bob@example.com";

	private ActivityController<DashboardActivity> controller;
	private DashboardActivity activity;
	private String storeSlug;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(PAYER, "secret12");
		StubServer.registerUser(SELLER, "secret12", "Bob", "Baker");
		storeSlug = StubServer.openBusiness(SELLER, "Bob's Bakery");
	}

	/**
	 * Builds the dashboard with the given intent, which may carry a link to open, and answers its
	 * PIN.
	 */
	private void openDashboard(Intent intent) {
		controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
		activity = controller.get();
		Harness.enterPin(activity);
	}

	/** Taps the scan button and hands the code in as the scanner app would. */
	private void scan(String code) {
		activity.findViewById(R.id.start_scanner_by_clicking).performClick();
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Scanning uses the ZXing CaptureActivity, which is started for a result.
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		controller.pause();
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		controller.resume();
	}

	/** Waits until the activity starts one of that class, passing over the ones it started before. */
	private Intent waitForStarted(Class<? extends Activity> type) throws InterruptedException {
		AtomicReference<Intent> found = new AtomicReference<>();
		Harness.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found.set(next);
			}
			return found.get() != null;
		});
		return found.get();
	}

	private PreviewTransactionFragment preview() throws InterruptedException {
		PreviewTransactionFragment preview = Harness.fragment(activity, "DASHBOARD_TRANSACTION_PREVIEW");
		// Waits for both the loaded transaction and an enabled pay button before handing the
		// preview back.
		Harness.waitFor(() -> preview.transaction != null && preview.payButton.isEnabled());
		return preview;
	}

	/** The seller, with a PayPal account, sells something that the payer, also with one, can pay. */
	private String sellPayableWithPayPal(double amount, String currency, String name) throws Exception {
		StubServer.addPayPal(SELLER, storeSlug, "bob@paypal.example");
		String guid = StubServer.sell(SELLER, storeSlug, amount, currency, name);
		// The payer's PayPal account is added with no store.
		StubServer.addPayPal(PAYER, null, "ana@paypal.example");
		return guid;
	}

	/** The seller sells bread for 12.30 EUR, which the payer can pay by card or PayPal. */
	private String sellBreadPayableByCard() throws Exception {
		StubServer.setUpCardPayments(storeSlug);
		String guid = sellPayableWithPayPal(12.30, "EUR", "Bread");
		StubServer.addCreditCard(PAYER, "tok_1", "VISA", "4111********1111", "12/39");
		return guid;
	}

	/** Picks the card in the payment method selector and gives the selector. */
	private SelectPaymentMethodDialog pickCard() throws InterruptedException {
		SelectPaymentMethodDialog methods = Harness.fragment(activity, "DIALOG_PAYMENT_METHODS_SELECTOR");
		ListView list = (ListView) methods.getView().findViewById(R.id.payment_methods_list);
		// The card is taken to be one of the first two rows: row 0 if the first method is
		// CREDITCARD, otherwise row 1.
		int card = PaymentMethods.CREDITCARD.getCode().equals(methods.paymentMethods.get(0).getPaymentType()) ? 0 : 1;
		// Clicks the row using its adapter view, so the dialog's item listener runs as it would on
		// a tap.
		list.performItemClick(list.getAdapter().getView(card, null, list), card, card);
		return methods;
	}

	@Test
	public void scannedTransactionIsPaidByTheChosenCard() throws Exception {
		String guid = sellBreadPayableByCard();

		openDashboard(new Intent());
		scan(StubServer.transactionLink(guid));
		PreviewTransactionFragment preview = preview();
		View view = preview.getView();
		assertEquals("Bread", ((TextView) view.findViewById(R.id.initscan_description)).getText().toString());
		// The plus button adds 0.20 as tip, so 12.30 becomes €12.50 and the paid transaction
		// carries a tip of 0.2.
		view.findViewById(R.id.initscan_plus).performClick();
		assertEquals("€12.50", ((TextView) view.findViewById(R.id.initscan_currency)).getText().toString());
		preview.payButton.performClick();
		SelectPaymentMethodDialog methods = pickCard();
		// Runs the pending main-looper work so that the selector's dismissal is applied before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(methods.isAdded());

		Intent transactions = waitForStarted(TransactionsActivity.class);
		Transaction paid = (Transaction) transactions.getSerializableExtra("transaction");
		assertEquals(guid, paid.getGuid());
		assertEquals(0.2, paid.getTipAmount(), 0.001);
	}

	@Test
	public void paymentMethodPickedOnTheTurnedScreenIsPaid() throws Exception {
		String guid = sellBreadPayableByCard();
		openDashboard(new Intent());
		scan(StubServer.transactionLink(guid));
		preview().payButton.performClick();
		Harness.fragment(activity, "DIALOG_PAYMENT_METHODS_SELECTOR");

		// Recreates the activity while the selector is shown; pickCard then finds the restored
		// selector, and the pick still pays the same guid.
		controller.recreate();
		activity = controller.get();
		pickCard();
		assertEquals(guid, ((Transaction) waitForStarted(TransactionsActivity.class).getSerializableExtra("transaction")).getGuid());
	}

	@Test
	public void paymentInProgressGoesOnWhenTheScreenIsTurned() throws Exception {
		String guid = sellPayableWithPayPal(8.00, "EUR", "Cake");
		openDashboard(new Intent());
		scan(StubServer.transactionLink(guid));
		preview().payButton.performClick();
		// Takes the checkout started before the turn, whose result arrives only after recreation.
		Intent beforeTurn = nextPayPalCheckout();

		controller.recreate();
		activity = controller.get();
		// as on a device, the checkout shown before the turn answers first; the turned screen pays anew
		PayPalActivity.approveNextCheckout();
		// The old checkout's result goes to the new activity first; then a fresh checkout from the
		// turned screen is approved and run, and the transaction opens.
		checkOut(beforeTurn);
		PayPalActivity.approveNextCheckout();
		checkOutWithPayPal();
		assertEquals(guid, ((Transaction) waitForStarted(TransactionsActivity.class).getSerializableExtra("transaction")).getGuid());
	}

	@Test
	public void qrLinkTransactionPaidWithPayPalOnlyWhenPayPalApproves() throws Exception {
		String guid = sellPayableWithPayPal(8.10, "EUR", "Cake");
		// Opens the transaction link, with its scheme replaced by the app's QR scheme, as a VIEW
		// intent; QRCodeIntentActivity passes it on to the dashboard.
		Uri link = Uri.parse(StubServer.transactionLink(guid)).buildUpon().scheme(RuntimeEnvironment.getApplication().getString(R.string.qr_code_scheme)).build();
		Activity qrLink = Robolectric.buildActivity(QRCodeIntentActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		Intent dashboard = shadowOf(qrLink).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		openDashboard(dashboard);
		PreviewTransactionFragment preview = preview();

		preview.payButton.performClick();
		// Without approveNextCheckout the checkout does not approve: the amount handed over is
		// 8.10, and the app shows the unknown-error message instead of paying.
		assertEquals(new BigDecimal("8.10"), subtotal(checkOutWithPayPal()));
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.error_unknown_desc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With the next checkout approved, a second tap pays and opens the transactions.
		PayPalActivity.approveNextCheckout();
		preview.payButton.performClick();
		checkOutWithPayPal();
		waitForStarted(TransactionsActivity.class);
	}

	/** Runs the PayPal checkout the payment started, hands its result back and gives its intent. */
	private Intent checkOutWithPayPal() throws InterruptedException {
		return checkOut(nextPayPalCheckout());
	}

	/** Waits for the PayPal checkout the payment starts and takes it. */
	private Intent nextPayPalCheckout() throws InterruptedException {
		Harness.waitFor(() -> {
			// A for-result start that is not the PayPal checkout is taken off the queue, so the
			// next poll sees what follows it.
			Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null : shadowOf(activity).peekNextStartedActivityForResult().intent;
			if (next != null && !PayPalActivity.class.getName().equals(next.getComponent().getClassName())) shadowOf(activity).getNextStartedActivityForResult();
			return next != null && PayPalActivity.class.getName().equals(next.getComponent().getClassName());
		});
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Runs that checkout and hands its result back. */
	private Intent checkOut(Intent checkout) {
		// Runs the stubbed checkout to its result and returns that result to the dashboard as the
		// answer to the same request intent.
		Activity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		shadowOf(activity).receiveResult(checkout, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
		return checkout;
	}

	/** The amount the payment handed to the PayPal checkout. */
	private static Object subtotal(Intent checkout) throws Exception {
		// The PayPalPayment in the extra keeps its amount in a private field, which is read by
		// reflection; BigDecimal equality counts scale, so the caller's 8.10 matches only with two
		// decimals.
		Field subtotal = PayPalPayment.class.getDeclaredField("subtotal");
		subtotal.setAccessible(true);
		return subtotal.get(checkout.getSerializableExtra("com.paypal.android.MEP.PAYMENT"));
	}

	@Test
	public void leavingWhileThePaymentMethodsOfAForeignCurrencyLoadDoesNotCrash() throws Exception {
		String guid = sellPayableWithPayPal(8.00, "USD", "Cake");
		openDashboard(new Intent());
		scan(StubServer.transactionLink(guid));
		// Steps only until the preview and then its transaction exist, leaving the load of the
		// payment methods pending.
		Harness.stepUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_TRANSACTION_PREVIEW") != null);
		PreviewTransactionFragment preview = (PreviewTransactionFragment) activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_TRANSACTION_PREVIEW");
		Harness.stepUntil(() -> preview.transaction != null);
		// leaves as Cancel does, while the payment methods load
		preview.onFragmentFinished();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(preview.isAdded());
		// outside EUR the answer comes with a note on the card payments it leaves out
		Harness.waitFor(() -> preview.payButton.isEnabled());
	}

	@Test
	public void cameraErrorIsShownOnce() throws Exception {
		openDashboard(new Intent());
		activity.findViewById(R.id.start_scanner_by_clicking).performClick();
		Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause();
		// The scanner returns result code 2 with no data, and the dashboard shows the camera error
		// in a DIALOG_NOT_CONNECTED dialog.
		shadowOf(activity).receiveResult(scanner, 2, null);
		controller.resume();
		AlertDialogFragment error = Harness.fragment(activity, "DIALOG_NOT_CONNECTED");
		assertEquals(activity.getString(R.string.unable_to_start_camera), ((TextView) error.getDialog().findViewById(R.id.dialog_alert_message)).getText().toString());
		error.dismiss();

		// A later pause and resume must not show the dismissed error again.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_NOT_CONNECTED"));
	}

	@Test
	public void invalidCodeIsShownAsSuch() throws Exception {
		openDashboard(new Intent());
		// A link to another host is not taken as a transaction: the invalid-code dialog shows it
		// in full, and no preview opens.
		scan("https://elsewhere.example/transactions/abc.json");

		InvalidCodeDialog dialog = Harness.fragment(activity, "DIALOG_INVALID_CODE");
		TextView description = (TextView) dialog.getView().findViewById(R.id.krs_invalid_code_description);
		assertTrue(description.getText().toString().contains("https://elsewhere.example/transactions/abc.json"));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_TRANSACTION_PREVIEW"));
	}
}
