/*
 * Exercises the dashboard's sell flow under Robolectric against a stub server. Each test resets
 * the harness, logs the seller in and opens the dashboard past the PIN check, then keys in an
 * amount and creates a sale. The sale's QR code fragment listens for the payment. The main test
 * decodes the server-drawn code, starts the Faye service so the payment push arrives, and follows
 * the paid sale into the transactions screen. The others count the payment listeners registered
 * for the cloud-message action across destroy, recreation and early exit, and check the offline
 * retry and missing-PayPal paths.
 */
package com.zenmevo.android.ui.dashboard.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldatro.fayeclient.FayeService;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.paymentinfo.PaymentInfoActivity;
import com.zenmevo.android.ui.transactions.TransactionDetailsDialog;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.android.util.qrcode.QrCodeHandler;
import com.zenmevo.android.util.qrcode.QrCodeUtil;
import com.zenmevo.servercommunication.VolleyRequestQueue;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessagingHandler;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/** Selling on the dashboard: the amount, the QR code and its payment; the role's payment identity. */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

	/**
	 * The seller every test logs in as; stub-server payment identities are added to this account
	 * per test.
	 */
	private static final String SELLER = "ana@example.com";

	/**
	 * Kept so tests can drive the dashboard's lifecycle (stop, restart, recreate, destroy) after
	 * opening it.
	 */
	private ActivityController<DashboardActivity> controller;
	private DashboardActivity activity;
	/**
	 * Set only by the test that starts the push service; tearDown destroys it when present.
	 */
	private ServiceController<FayeService> faye;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(SELLER, "secret12");
	}

	@After
	public void tearDown() {
		// Only the main test assigns faye, so the null check keeps tearDown from failing in every
		// other test.
		if (faye != null) faye.destroy();
	}

	private void openDashboard() throws InterruptedException {
		controller = Robolectric.buildActivity(DashboardActivity.class, new Intent()).setup();
		activity = controller.get();
		Harness.enterPin(activity);
		// Drains the activity started during the PIN step, so a later peekNextStartedActivity sees
		// only activities the sale itself starts.
		shadowOf(activity).getNextStartedActivity();
		// The sell page counts as ready once its amount view is shown; tests read or press nothing
		// before that.
		Harness.waitFor(() -> activity.findViewById(R.id.dashboard_sell_product_amount).isShown());
	}

	private void press(int... keys) {
		for (int key : keys) activity.findViewById(key).performClick();
	}

	@Test
	public void soldAmountIsShownAsQrCodeAndPaidOpensTransactions() throws Exception {
		StubServer.addPayPal(SELLER, null, "ana@paypal.example");
		openDashboard();
		// With no amount keyed in, a sale cannot be created.
		assertFalse(activity.findViewById(R.id.dashboard_sell_product_create_button).isEnabled());
		// cents, no leading zero, at most 8 digits
		press(R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4, R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9);
		// Worked trace: the leading 0 is dropped, 1 through 8 fill the eight digits and 9 is
		// refused, so 12345678 cents reads as 123,456.78.
		assertEquals("€123,456.78", ((TextView) activity.findViewById(R.id.dashboard_sell_product_amount)).getText().toString());
		((EditText) activity.findViewById(R.id.dashboard_sell_product_name)).setText("Bike");
		activity.findViewById(R.id.dashboard_sell_product_create_button).performClick();

		SellQrCodeFragment qrCode = Harness.fragment(activity, "DASHBOARD_SELL_QRCODE");
		// The image view gets a drawable only once the sale exists and its code is drawn, so the
		// transaction fields are read after this.
		Harness.waitFor(() -> qrCode.qrImageView.getDrawable() != null);
		String guid = qrCode.transaction.getGuid();
		// Compared as a double, with a tolerance of 0.001.
		assertEquals(123456.78, qrCode.transaction.getAmount(), 0.001);
		assertEquals("Bike", qrCode.transaction.getDescription());
		// the code leads a scanner to this transaction
		QrCodeHandler scanned = QrCodeUtil.resolveHandler(decodeQrCode(guid), activity);
		assertEquals(QrCodeHandler.HANDLER_TYPE.TRANSACTION, scanned.getType());
		assertEquals(guid, scanned.getResult());

		// Creating the sale starts a service; the test waits for that start request and then runs
		// it itself from the same intent.
		Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// Builds the push service from the captured intent and delivers one start command (flags
		// 0, start id 1), which makes it connect and subscribe.
		faye = Robolectric.buildService(FayeService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Paying before this subscription exists could send the push before anyone listens, so the
		// test waits for the transaction's channel.
		Harness.waitFor(() -> StubServer.subscribed("/paij/transactions/" + guid));
		StubServer.registerUser("bob@example.com", "secret12", "Bob", "Berg");
		StubServer.addPayPal("bob@example.com", null, "bob@paypal.example");
		// A second user pays 1.22 on top of the price; the details screen later shows 123,456.78 +
		// 1.22 = 123,458.00.
		StubServer.pay("bob@example.com", guid, 1.22);

		// The payment push makes the dashboard start the transactions screen; peek polls without
		// consuming, and the next line takes the intent.
		Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent transactions = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransactionsActivity.class.getName(), transactions.getComponent().getClassName());
		// The started screen receives the paid sale as a serialized extra under "transaction" with
		// the same guid.
		assertEquals(guid, ((Transaction) transactions.getSerializableExtra("transaction")).getGuid());
		// back on the dashboard: a new product form
		assertEquals("", Harness.<SellProductFragment>fragment(activity, "DASHBOARD_SELL_PRODUCT").amount);
		// the details are the paid sale as the server has it: with the payer and the tip
		TransactionsActivity paid = Robolectric.buildActivity(TransactionsActivity.class, transactions).setup().get();
		// The transactions screen is PIN-gated too, so the check is passed before its details
		// dialog is read.
		Harness.enterPin(paid);
		View details = Harness.<TransactionDetailsDialog>fragment(paid, "TRANSACTION_DETAILS").getDialog().getWindow().getDecorView();
		// Total is the sold amount plus the payer's 1.22.
		assertEquals("€123,458.00", ((TextView) details.findViewById(R.id.tv_transaction_amount_total)).getText().toString());
		assertEquals("Bob Berg", ((TextView) details.findViewById(R.id.tv_transaction_details_sender)).getText().toString());
	}

	/** Reads the QR code the server drew for this device and transaction, as a scanner would. */
	private static String decodeQrCode(String transactionGuid) throws Exception {
		// Fetches the SVG the stub server draws for this device's guid and this transaction.
		URL url = new URL(StubServer.apiUrl() + "devices/" + DeviceUtil.getGuid(RuntimeEnvironment.getApplication()) + "/transactions/" + transactionGuid + ".svg");
		String svg = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The viewBox "0 0 N" gives the code's width in modules; the drawing is assumed square.
		Matcher viewBox = Pattern.compile("viewBox=\"0 0 (\\d+)").matcher(svg);
		viewBox.find();
		// Each module becomes a 4×4 block of pixels; for example, 25 modules give a 100×100 image
		// of 10,000 ints.
		int size = Integer.parseInt(viewBox.group(1)), scale = 4;
		int[] pixels = new int[size * size * scale * scale];
		// Starts all white, so the quiet zone and light modules need no drawing.
		Arrays.fill(pixels, Color.WHITE);
		// Each "M x y hL" path command is a horizontal run of L dark modules starting at module
		// (x, y); other path forms are not matched.
		Matcher run = Pattern.compile("M(\\d+) (\\d+)h(\\d+)").matcher(svg);
		while (run.find()) {
			int x0 = Integer.parseInt(run.group(1)), y = Integer.parseInt(run.group(2)), length = Integer.parseInt(run.group(3));
			for (int x = x0 * scale; x < (x0 + length) * scale; x++) {
				// Row-major index row × width + x, with width = size × scale; a run at module (2,
				// 3) of length 1 fills pixel columns 8 to 11 in rows 12 to 15.
				for (int row = y * scale; row < (y + 1) * scale; row++) pixels[row * size * scale + x] = Color.BLACK;
			}
		}
		// Binarises the pixels and decodes them as a QR code; the reader throws if no code is
		// found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size * scale, size * scale, pixels)))).getText();
	}

	@Test
	public void typedNameIsKeptWhenTheDashboardComesBack() throws Exception {
		openDashboard();
		EditText name = (EditText) activity.findViewById(R.id.dashboard_sell_product_name);
		name.setText("Bike");
		// Leaves and returns without destroying the activity, so the same EditText instance must
		// still hold the text.
		controller.pause().stop().restart().start().resume();
		// The sell page is waited for again before the field is read.
		Harness.waitFor(() -> activity.findViewById(R.id.dashboard_sell_product_amount).isShown());
		assertEquals("Bike", name.getText().toString());
	}

	/** The app's listeners for payment messages. */
	private static int paymentListeners() {
		int count = 0;
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.zenmevo.android.RECEIVE_CLOUDMESSAGE_ACTION"))) {
			// Counts by class-name prefix, so nested or anonymous classes of CloudMessagingHandler
			// also count as payment listeners.
			if (receiver.getClass().getName().startsWith(CloudMessagingHandler.class.getName())) count++;
		}
		return count;
	}

	/** Sells 0.05 and waits for its QR code. */
	private SellQrCodeFragment showQrCodeForFive() throws Exception {
		// The seller needs a PayPal identity for creation to succeed; with only a card, the last
		// test shows it fails.
		StubServer.addPayPal(SELLER, null, "ana@paypal.example");
		openDashboard();
		// A single 5 key is 5 cents.
		press(R.id.btnKey5);
		activity.findViewById(R.id.dashboard_sell_product_create_button).performClick();
		SellQrCodeFragment qrCode = Harness.fragment(activity, "DASHBOARD_SELL_QRCODE");
		Harness.waitFor(() -> qrCode.qrImageView.getDrawable() != null);
		return qrCode;
	}

	@Test
	public void closedDashboardStopsListeningForThePaymentOfItsQrCode() throws Exception {
		SellQrCodeFragment qrCode = showQrCodeForFive();
		// While the QR code shows, exactly one payment listener is registered.
		assertEquals(1, paymentListeners());

		controller.pause().stop().destroy();
		// Destroying the dashboard must unregister it.
		assertEquals(0, paymentListeners());
	}

	@Test
	public void homeOrATurnWhileTheQrCodeShowsKeepsTheSale() throws Exception {
		SellQrCodeFragment qrCode = showQrCodeForFive();

		// Saving state, then stopping and restarting, keeps the same fragment instance rather than
		// a restored copy.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		assertSame(qrCode, activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_SELL_QRCODE"));

		// a turn of the screen keeps the sale, listened for once
		String sale = qrCode.transaction.getGuid();
		// Recreation builds a new activity; the restored fragment must hold the same sale, and the
		// old listener must be gone so the count stays one.
		controller.recreate();
		activity = controller.get();
		assertEquals(sale, ((SellQrCodeFragment) Harness.fragment(activity, "DASHBOARD_SELL_QRCODE")).transaction.getGuid());
		assertEquals(1, paymentListeners());
	}

	@Test
	public void saleCreatedAfterLeavingLeavesNoPaymentListenerBehind() throws Exception {
		StubServer.addPayPal(SELLER, null, "ana@paypal.example");
		openDashboard();
		press(R.id.btnKey5);
		AtomicBoolean created = new AtomicBoolean();
		// Raises a sticky flag once any finished request's URL ends in /transactions.json, the
		// sale-creation call; the OR keeps it true.
		VolleyRequestQueue.getRequestQueue(activity).addRequestFinishedListener(request -> created.set(created.get() || request.getUrl().endsWith("/transactions.json")));
		activity.findViewById(R.id.dashboard_sell_product_create_button).performClick();
		// Steps only until the QR fragment appears, so the create request is still in flight when
		// the fragment is left.
		Harness.stepUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_SELL_QRCODE") != null);
		// leaves as Cancel does, before the sale is created
		((SellQrCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_SELL_QRCODE")).onFragmentFinished();
		// Applies the removal now, before the create response can arrive.
		activity.getSupportFragmentManager().executePendingTransactions();

		// After the late creation response, no listener may remain for a fragment that is already
		// gone.
		Harness.waitFor(created::get);
		assertEquals(0, paymentListeners());
	}

	@Test
	public void offlineCreateOffersRetryAndPrivateUserWithoutPayPalIsSentToPaymentInfo() throws Exception {
		// Keeps the current network info so it can be restored for the retry.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A card but no PayPal, so creation fails once the app is online again.
		StubServer.addCreditCard(SELLER, "tok_1", "VISA", "4111********1111", "12/39");
		openDashboard();
		press(R.id.btnKey5);
		activity.findViewById(R.id.dashboard_sell_product_create_button).performClick();
		AlertDialogFragment notConnected = Harness.fragment(activity, "DIALOG_NOT_CONNECTED");

		// Back online before Retry is pressed, so the retried request reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		notConnected.getDialog().findViewById(R.id.dialog_alert_positive_button).performClick();
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noPayPal = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.product_create_failed_title), shadowOf(noPayPal).getTitle().toString());
		// Failed creation shows no QR code.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DASHBOARD_SELL_QRCODE") == null);

		noPayPal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> !noPayPal.isShowing());
		Intent paymentInfo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentInfoActivity.class.getName(), paymentInfo.getComponent().getClassName());
		// 10 is also the tab id the payment info tests click to reach the add-PayPal and add-card
		// buttons.
		assertEquals(10, paymentInfo.getIntExtra("selected_content_id", 0));
	}
}
