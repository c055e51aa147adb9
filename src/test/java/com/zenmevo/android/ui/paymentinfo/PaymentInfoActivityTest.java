/*
 * Tests the payment info screen against the stub server. It covers the list of identities,
 * deleting one through its row menu and a confirm dialog, the empty notice, the adapter's view
 * types, adding a card through a two-step form, adding PayPal once, and a merchant role's separate
 * list. Card tests call bindPayworks first so the form's tokenisation can reach a
 * PWConnectService. Most helpers wait instead of reading at once: open waits for the first load,
 * shown for a tagged fragment's view, and selectTab for the tab's content.
 */
package com.zenmevo.android.ui.paymentinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mobile.connect.service.PWConnectService;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.ui.auth.register.RegisterPaymentMethodsActivity;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentInfoActivityTest {

	private static final String EMAIL = "ana@example.com";

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn(EMAIL, "secret12");
	}

	/** Opens the screen and waits until the existing payments tab shows its first list. */
	private static PaymentInfoActivity open() throws InterruptedException {
		// setup runs create, start and resume; the list is loaded asynchronously, and a hidden
		// progress bar marks the first load as done.
		PaymentInfoActivity activity = Robolectric.buildActivity(PaymentInfoActivity.class).setup().get();
		Harness.waitFor(() -> activity.findViewById(R.id.fragment_paymentinfo_progress_bar).getVisibility() == View.GONE);
		return activity;
	}

	private static ViewGroup cards(PaymentInfoActivity activity) {
		// One child view per payment identity; in the first test the card added first is row 0.
		return (ViewGroup) activity.findViewById(R.id.fragment_paymentinfo_creditcard_list_container);
	}

	private static String number(View card) {
		// Shows a card's masked number or, for PayPal, the account.
		return ((TextView) card.findViewById(R.id.credit_card_information_number)).getText().toString();
	}

	/** Clicks the tab with that id and waits until its content is shown. */
	private static void selectTab(PaymentInfoActivity activity, int tabId, int contentViewId) throws InterruptedException {
		// findViewWithTag compares with equals, so the int id is boxed and the tab's tag must be
		// an Integer of the same value.
		activity.findViewById(R.id.sticky_tabs).findViewWithTag(tabId).performClick();
		// The tab's content may not exist right after the click, so it is waited for.
		Harness.waitFor(() -> activity.findViewById(contentViewId) != null);
	}

	/** Waits for the fragment shown under that tag and gives its view. */
	private static View shown(FragmentActivity activity, String tag) throws InterruptedException {
		// A fragment added by a transaction has no view until it is created, so both the fragment
		// and its view are required.
		Harness.waitFor(() -> {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.getView() != null;
		});
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void type(View form, int fieldId, String text) {
		((EditText) form.findViewById(fieldId)).setText(text);
	}

	/** Picks delete in the card's menu and confirms it. */
	private static void remove(PaymentInfoActivity activity, int index) throws InterruptedException {
		// The row's secondary icon opens a popup menu; the latest popup is the one just opened.
		cards(activity).getChildAt(index).findViewById(R.id.payment_method_secondary_icon).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Invokes the menu's listener with the delete item directly instead of clicking a menu
		// view.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
		// Deletion is only sent after the positive button of this confirm dialog; the list updates
		// later, so callers wait for the row count.
		DialogFragment confirm = Harness.fragment(activity, "DIALOG_WANTTO_DELETE");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsTwoIdentitiesAndRemovesOneAfterConfirmation() throws Exception {
		StubServer.addCreditCard(EMAIL, "tok1", "Visa", "4111 **** **** 1111", "09/30");
		StubServer.addPayPal(EMAIL, null, "ana@paypal.example");
		PaymentInfoActivity activity = open();
		assertEquals(2, cards(activity).getChildCount());
		assertEquals("4111 **** **** 1111", number(cards(activity).getChildAt(0)));
		assertEquals("ana@paypal.example", number(cards(activity).getChildAt(1)));

		// Row 1 is the PayPal identity.
		remove(activity, 1);
		Harness.waitFor(() -> cards(activity).getChildCount() == 1);
		assertEquals("4111 **** **** 1111", number(cards(activity).getChildAt(0)));
		// Reopening loads from the server, showing the deletion was stored and not only dropped
		// from the local list.
		activity.finish();
		assertEquals(1, cards(open()).getChildCount());
	}

	@Test
	public void reloadedListHidesTheEmptyNotice() throws Exception {
		PaymentInfoActivity activity = open();
		// No identities yet, so the empty notice shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_paymentinfo_list_empty).getVisibility());
		StubServer.addPayPal(EMAIL, null, "ana@paypal.example");
		// Identities added on the server after the first load appear only after an explicit
		// reload.
		activity.loadPaymentIdentities();
		Harness.waitFor(() -> cards(activity).getChildCount() == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_paymentinfo_list_empty).getVisibility());
	}

	@Test
	public void methodsListRowsFollowTheNewItems() {
		PaymentIdentity card = new PaymentIdentity();
		card.setPaymentProvider(PaymentMethods.CREDITCARD.getCode());
		PaymentIdentity payPal = new PaymentIdentity();
		payPal.setPaymentProvider(PaymentMethods.PAYPAL.getCode());
		PaymentMethodsListAdapter adapter = new PaymentMethodsListAdapter(Robolectric.buildActivity(FragmentActivity.class).get(),
				R.layout.item_payment_method, new ArrayList<>(Arrays.asList(card)), null);
		// The view type of row 0 must come from the new PayPal item, not the card it replaced.
		adapter.setItems(new ArrayList<>(Arrays.asList(payPal)));
		assertEquals(PaymentMethods.PAYPAL.ordinal(), adapter.getItemViewType(0));
	}

	private static void bindPayworks() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes bindService for PWConnectService connect to the binder of a service Robolectric
		// creates, so the card form can tokenise in tests.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PWConnectService.class),
				Robolectric.setupService(PWConnectService.class).onBind(null));
	}

	/** Fills the first step of the card form with that number and submits it. */
	private static View enterDetails(FragmentActivity activity, String number) throws InterruptedException {
		View details = shown(activity, "NEW_CREDITCARD_DETAILS");
		type(details, R.id.owner_field, "Ana Silva");
		type(details, R.id.number_field, number);
		type(details, R.id.cvc_field, "123");
		// Month 9 with year 2030 is later shown as the expiry 09/30.
		type(details, R.id.month_field, "9");
		type(details, R.id.year_field, "2030");
		// Full opacity on the Visa icon means the typed number was recognised as Visa.
		assertEquals(1f, details.findViewById(R.id.visa_icon).getAlpha(), 0f);
		details.findViewById(R.id.submit_button).performClick();
		return details;
	}

	/** Fills the address step and submits the card. */
	private static void enterAddress(FragmentActivity activity) throws InterruptedException {
		View address = shown(activity, "NEW_CREDITCARD_ADDRESS");
		// The address step carries over the owner name typed in the first step.
		assertEquals("Ana Silva", ((TextView) address.findViewById(R.id.owner_text)).getText().toString());
		type(address, R.id.city_field, "Lisboa");
		type(address, R.id.street_field, "Rua Augusta 1");
		type(address, R.id.zip_field, "1100-048");
		address.findViewById(R.id.submit_button).performClick();
	}

	@Test
	public void addsACreditCardThatIsThenListed() throws Exception {
		bindPayworks();
		PaymentInfoActivity activity = open();
		// A new user starts with the empty notice.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_paymentinfo_list_empty).getVisibility());

		selectTab(activity, 10, R.id.fragment_paymentinfo_add_credit_card);
		activity.findViewById(R.id.fragment_paymentinfo_add_credit_card).performClick();
		enterDetails(activity, "4111 1111 1111 1111");
		enterAddress(activity);

		// The list may be rebuilt after the form closes, so the container is checked for null
		// before its rows are counted.
		Harness.waitFor(() -> activity.findViewById(R.id.fragment_paymentinfo_creditcard_list_container) != null
				&& cards(activity).getChildCount() == 1);
		View card = cards(activity).getChildAt(0);
		// A 16-digit number is listed as 12 stars and its last four digits.
		assertEquals("************1111", number(card));
		assertEquals("09/30", ((TextView) card.findViewById(R.id.credit_card_information_value)).getText().toString());
	}

	@Test
	public void registrationScreenClosesOnceACardIsAdded() throws Exception {
		bindPayworks();
		RegisterPaymentMethodsActivity methods = Robolectric.buildActivity(RegisterPaymentMethodsActivity.class).setup().get();
		Harness.enterPin(methods);
		methods.findViewById(R.id.creditcard_button).performClick();
		enterDetails(methods, "4111 1111 1111 1111");
		enterAddress(methods);
		// The registration screen finishes by itself once the card is added.
		Harness.waitFor(methods::isFinishing);
	}

	@Test
	public void refusesAWrongCardNumberBeforeAnyRequest() throws Exception {
		bindPayworks();
		PaymentInfoActivity activity = open();
		selectTab(activity, 10, R.id.fragment_paymentinfo_add_credit_card);
		activity.findViewById(R.id.fragment_paymentinfo_add_credit_card).performClick();
		// Twelve digits are too short, so the form must refuse the number locally.
		View details = enterDetails(activity, "4111 1111 1111");
		// Runs pending main-thread work so any validation or request it posts has happened before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((EditText) details.findViewById(R.id.number_field)).getError() != null);
		// The number error stops the flow: no address step opens and no service is started.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NEW_CREDITCARD_ADDRESS"));
		assertNull(shadowOf(activity).getNextStartedService());

		// full length, but the tokenisation refuses it (check digit): the failure is shown
		enterDetails(activity, "4111 1111 1111 1112");
		enterAddress(activity);
		// The tokenisation failure surfaces as an alert with the payment-failed message.
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.payment_method_failed_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Adds a PayPal account through the new payment tab and waits until it is listed. */
	private static void addPayPal(PaymentInfoActivity activity, String account) throws InterruptedException {
		selectTab(activity, 10, R.id.fragment_paymentinfo_add_paypal);
		activity.findViewById(R.id.fragment_paymentinfo_add_paypal).performClick();
		View form = shown(activity, "ADD_PAYPAL_ACCOUNT");
		type(form, R.id.paypal_account_field, account);
		form.findViewById(R.id.submit_button).performClick();
		// The helper expects an empty list beforehand, since it waits for exactly one row.
		Harness.waitFor(() -> activity.findViewById(R.id.fragment_paymentinfo_creditcard_list_container) != null
				&& cards(activity).getChildCount() == 1);
		assertEquals(account, number(cards(activity).getChildAt(0)));
	}

	@Test
	public void addsPayPalOnceAndThenTellsItExists() throws Exception {
		PaymentInfoActivity activity = open();
		addPayPal(activity, "ana@paypal.example");

		selectTab(activity, 10, R.id.fragment_paymentinfo_add_paypal);
		activity.findViewById(R.id.fragment_paymentinfo_add_paypal).performClick();
		// The second attempt opens a dialog saying PayPal already exists instead of the form.
		View dialog = Harness.fragment(activity, "no_payment_methods").getView();
		assertEquals(activity.getString(R.string.new_payment_already_has_paypal),
				((TextView) dialog.findViewById(R.id.dialog_alert_message)).getText().toString());
	}

	@Test
	public void merchantListsAddsAndRemovesTheStoreIdentities() throws Exception {
		StubServer.addCreditCard(EMAIL, "tok1", "Visa", "************1111", "09/30");
		StubServer.openBusiness(EMAIL, "Ana's Cafe");
		// After the switch, the seller's personal card is not listed, since the store has its own
		// identities.
		UserRoleManager.getInstance(RuntimeEnvironment.getApplication()).switchRole(Harness.serverUser());

		PaymentInfoActivity activity = open();
		assertEquals(0, cards(activity).getChildCount());
		addPayPal(activity, "shop@paypal.example");
		remove(activity, 0);
		Harness.waitFor(() -> cards(activity).getChildCount() == 0);
		activity.finish();
		// The store list stays empty after reopening, so the removal reached the server.
		assertEquals(0, cards(open()).getChildCount());
	}
}
