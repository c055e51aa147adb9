/*
 * Robolectric tests of the transactions list for a private user and for a merchant, run against
 * the stub server. setUp creates two paid sales between Ana and Bob. start() opens the screen past
 * the PIN and returns the controller so tests can also send new intents. list() waits for the
 * asynchronously loaded adapter to reach an exact row count, and rows() renders each row through
 * the adapter to read its counterpart and amount. Other tests open a row's details dialog by its
 * fragment tag, tap the tabs by their view tags, and trigger the receipt download from the
 * dialog's popup menu.
 */
package com.zenmevo.android.ui.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.Transaction;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {

	private static final String ANA = "ana@example.com", BOB = "bob@example.com";

	/** Ana sells to Bob (incoming for her) and pays Bob's sale (outgoing); both with PayPal. */
	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(ANA, "secret12");
		// Bob is the counterpart in every row, shown as "Bob Berg".
		StubServer.registerUser(BOB, "secret12", "Bob", "Berg");
		StubServer.addPayPal(ANA, null, "ana@paypal.example");
		StubServer.addPayPal(BOB, null, "bob@paypal.example");
		// The last argument of pay is the tip. Ana pays 10 + 1, which appears as -11 for her,
		// while Bob pays Ana's 5 with no tip, which appears as +5.
		StubServer.pay(ANA, StubServer.sell(BOB, null, 10, "EUR", "Lunch"), 1);
		StubServer.pay(BOB, StubServer.sell(ANA, null, 5, "EUR", "Books"), 0);
	}

	/**
	 * Returns the controller rather than the activity so paymentScreenHandsOnItsTransaction can
	 * pause the screen, deliver a new intent and resume it.
	 */
	private static ActivityController<TransactionsActivity> start(Intent intent) {
		ActivityController<TransactionsActivity> controller = Robolectric.buildActivity(TransactionsActivity.class, intent).setup();
		Harness.enterPin(controller.get());
		return controller;
	}

	/**
	 * Waits for both a set adapter and the exact count, so a row count from an earlier load or
	 * filter is not read by mistake.
	 */
	private static ListView list(TransactionsActivity activity, int rows) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.transactions_list);
		Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Each row as "counterpart amount". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so each row is built from
			// its own item.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.tvTransactionProductName) + " " + text(row, R.id.tvTransactionAmount));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Tabs are found by an Integer tag equal to tabId. Idling the main looper for 200 ms lets
	 * delayed work posted by the click run before the list is read.
	 */
	private static void selectTab(TransactionsActivity activity, int tabId) throws InterruptedException {
		activity.findViewById(R.id.sticky_tabs).findViewWithTag(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static Dialog details(TransactionsActivity activity) throws InterruptedException {
		return Harness.<TransactionDetailsDialog>fragment(activity, "TRANSACTION_DETAILS").getDialog();
	}

	/**
	 * Uses the app's own formatter, so the expected strings match the app's currency formatting
	 * exactly; negative values give the outgoing form.
	 */
	private static String price(double value) {
		return PriceUtil.formatPrice(value, "EUR");
	}

	@Test
	public void privateUserSeesAllIncomingAndOutgoing() throws Exception {
		// A sale nobody has paid must not be listed, so the list still has only the two paid rows.
		StubServer.sell(ANA, null, 9.99, "EUR", "Not paid yet");
		TransactionsActivity activity = start(new Intent()).get();
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.sticky_tabs)).getChildCount());
		// newest first: the sale to Bob, then the lunch Ana paid with a tip; no unpaid sale
		assertEquals(List.of("Bob Berg " + price(5), "Bob Berg " + price(-11)), rows(list(activity, 2)));
		// the rows' tinted PayPal icon leaves the icon as other screens load it
		assertNull(activity.getResources().getDrawable(R.drawable.icon_paypal_state).getColorFilter());

		// Tag 20 is expected to show only the +5 incoming row and tag 30 only the -11 outgoing
		// row.
		selectTab(activity, 20);
		assertEquals(List.of("Bob Berg " + price(5)), rows(list(activity, 1)));
		selectTab(activity, 30);
		assertEquals(List.of("Bob Berg " + price(-11)), rows(list(activity, 1)));
	}

	@Test
	public void filterStartsFromTheFullListEachTime() throws Exception {
		TransactionsAdapter adapter = (TransactionsAdapter) list(start(new Intent()).get(), 2).getAdapter();
		// Starts at -1 so that neither wait can be met before the filter's callback has run.
		AtomicInteger count = new AtomicInteger(-1);
		adapter.getFilter().filter("INCOMING", count::set);
		Harness.waitFor(() -> count.get() == 1);
		adapter.getFilter().filter("ALL", count::set);
		// Waits for any count other than 1 and then asserts 2, so a filter that still works on the
		// INCOMING subset fails with the actual count rather than timing out.
		Harness.waitFor(() -> count.get() != 1);
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void merchantSeesIncomingOfTheStoreOnly() throws Exception {
		// Ana's store gets its own PayPal account and a 20 EUR sale that Bob pays. After the role
		// switch there is one tab and only this store sale, none of Ana's private rows.
		String slug = StubServer.openBusiness(ANA, "Ana's Shop");
		StubServer.addPayPal(ANA, slug, "shop@paypal.example");
		StubServer.pay(BOB, StubServer.sell(ANA, slug, 20, "EUR", "Lamp"), 0);
		UserRoleManager.getInstance(RuntimeEnvironment.getApplication()).switchRole(Harness.serverUser());

		TransactionsActivity activity = start(new Intent()).get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.sticky_tabs)).getChildCount());
		assertEquals(List.of("Bob Berg " + price(20)), rows(list(activity, 1)));
	}

	@Test
	public void rowShowsTheDetails() throws Exception {
		TransactionsActivity activity = start(new Intent()).get();
		ListView list = list(activity, 2);
		// Position 1 is the second row, Ana's payment for Bob's lunch.
		list.performItemClick(null, 1, 1);

		Dialog dialog = details(activity);
		// The total is the 10 price plus the 1 tip; the description splits it back into those two
		// parts.
		assertEquals(price(11), text(dialog.getWindow().getDecorView(), R.id.tv_transaction_amount_total));
		assertEquals(price(10) + " incl. " + price(1) + " tip", text(dialog.getWindow().getDecorView(), R.id.tv_transaction_amount_description));
		assertEquals("Receipt R-000003", text(dialog.getWindow().getDecorView(), R.id.tv_transaction_details_receipt));
		assertEquals("Bob Berg", text(dialog.getWindow().getDecorView(), R.id.tv_transaction_details_sender));
		assertEquals("Lunch", text(dialog.getWindow().getDecorView(), R.id.tv_transaction_details_description));
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_transaction_details_mp_timestamp).length() > 0);
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_transaction_details_paypal_timestamp).length() > 0);
	}

	@Test
	public void paymentScreenHandsOnItsTransaction() throws Exception {
		ActivityController<TransactionsActivity> controller = start(new Intent());
		// The second row's Transaction is sent back in a new intent, with pause and resume around
		// it as when the screen is launched again while already open. The details dialog must then
		// show that transaction's receipt.
		Transaction transaction = (Transaction) list(controller.get(), 2).getAdapter().getItem(1);
		controller.pause().newIntent(new Intent().putExtra("transaction", transaction).putExtra("TRANSACTION_SHOW_WITH_EXISTING_DATA", true)).resume();

		assertEquals("Receipt R-000003", text(details(controller.get()).getWindow().getDecorView(), R.id.tv_transaction_details_receipt));
	}

	@Test
	public void receiptIsDownloaded() throws Exception {
		TransactionsActivity activity = start(new Intent()).get();
		list(activity, 2).performItemClick(null, 1, 1);
		// The dialog's header opens a popup menu, and its download item is invoked through the
		// listener directly.
		details(activity).findViewById(R.id.header).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_menu_download_receipt));

		File receipt = new File(Environment.getExternalStorageDirectory(), "wallet/Paij-R-000003.pdf");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both notification 10 and its finished text are required before the file size is checked.
		Harness.waitFor(() -> shadowOf(notifications).getNotification(10) != null
				&& shadowOf(shadowOf(notifications).getNotification(10)).getContentText().toString().equals("The receipt was downloaded."));
		assertTrue(receipt.length() > 0);
	}
}
