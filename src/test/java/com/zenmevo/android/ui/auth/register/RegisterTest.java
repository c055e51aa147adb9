/*
 * Robolectric tests of sign-up and opening a business. They cover a private user going from
 * onboarding through email, password and names to payment methods, and a new user opening a
 * business and walking its store payment steps. They also cover the dashboard menu opening a
 * business and switching roles, and the messages shown when something fails. The helpers walk the
 * screens by taking the intent each activity queued and building the named activity from it, so
 * every step must take exactly the intents its screen started. awaitNext only peeks and leaves the
 * intent for a later follow, while pastPin drops the intent queued after the PIN is answered.
 */
package com.zenmevo.android.ui.auth.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenmevo.android.Gallery;
import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auth.onboarding.OnboardingActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/**
	 * Sets the text directly, which fires the field's text listeners as typing would; the view
	 * must be an EditText or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Takes, and so removes, the next intent the screen started, checks that it names the expected
	 * class, and builds that activity through its full lifecycle with it; if nothing was started,
	 * next is null and the step fails.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Follows to the first PIN-secured screen of the run and answers its PIN screen; in-app steps after it ask none. */
	private static <T extends Activity> T followPastPin(Activity from, Class<T> type) {
		return pastPin(follow(from, type));
	}

	/**
	 * Answers the PIN the activity asked for, then discards the next intent it started, so that a
	 * later follow or awaitNext on it sees the real next step.
	 */
	private static <T extends Activity> T pastPin(T activity) {
		Harness.enterPin(activity);
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	/**
	 * Peeks rather than takes, so the intent stays queued for a later follow on the same screen;
	 * it is used where the next screen starts only after a server answer.
	 */
	private static Intent awaitNext(Activity from) throws InterruptedException {
		Harness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** From onboarding through email and password to the person step, names typed. */
	private static RegisterPersonActivity personStep(String email) {
		OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		onboarding.findViewById(R.id.onboarding_register_button).performClick();
		RegisterActivity register = follow(onboarding, RegisterActivity.class);
		type(register, R.id.emailField, email);
		type(register, R.id.passwordField, "secret12");
		type(register, R.id.confirmPasswordField, "secret12");
		// A valid form starts the person step at once, since follow takes the intent right after
		// the click.
		register.findViewById(R.id.submitButton).performClick();
		RegisterPersonActivity person = follow(register, RegisterPersonActivity.class);
		type(person, R.id.firstNameField, "Ana");
		type(person, R.id.lastNameField, "Silva");
		return person;
	}

	/** Taps a payment method choice, sees its dialog and closes it again. */
	private static void choose(FragmentActivity activity, int button, String tag) throws InterruptedException {
		activity.findViewById(button).performClick();
		Harness.<DialogFragment>fragment(activity, tag).dismiss();
	}

	@Test
	public void registersPrivateUserWithAvatar() throws Exception {
		RegisterPersonActivity person = personStep("ana@example.com");

		// the avatar, picked from the gallery as the picker app hands it back
		ImageView avatar = (ImageView) person.findViewById(R.id.avatarImageView);
		// The avatar tap opens a popup menu, and its gallery item is run through the listener the
		// shadow holds, as a tap on it would.
		avatar.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.picture_gallery));
		// The picker is started as a wrapping intent whose EXTRA_INTENT is the ACTION_PICK; the
		// result is returned against the outer intent, the one the activity actually started.
		Intent pick = shadowOf(person).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri uri = Gallery.pickedImage();
		shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// A picked image leaves the avatar drawn as a RoundedDrawable.
		assertTrue(avatar.getDrawable() instanceof RoundedDrawable);

		// The payment-method step is started only after the server answers, and by then the user
		// is logged in.
		person.findViewById(R.id.registerButton).performClick();
		Intent next = awaitNext(person);
		assertEquals(RegisterPaymentMethodsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(UserManager.getInstance(person).isLoggedIn());
		// The photo reaches the server after registration, so this waits until the server's user
		// has one; an InterruptedException from serverUser is rethrown unchecked inside the
		// condition.
		Harness.waitFor(() -> {
			try {
				return Harness.serverUser().getPerson().getPhoto() != null;
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});

		// The payment-method screen is the first PIN-secured one of this run, so it raises the
		// PIN.
		RegisterPaymentMethodsActivity methods = followPastPin(person, RegisterPaymentMethodsActivity.class);
		choose(methods, R.id.paypal_button, "ADD_PAYPAL_ACCOUNT");
		choose(methods, R.id.creditcard_button, "NEW_CREDITCARD_DETAILS");
		// Backing out of the optional methods still finishes the screen with RESULT_OK.
		methods.findViewById(R.id.back_image_view).performClick();
		assertTrue(methods.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
	}

	@Test
	public void usedEmailGivesDuplicateMessage() throws Exception {
		// The email is already taken on the server, with another password.
		StubServer.registerUser("ana@example.com", "other123", "Ana", "Silva");
		RegisterPersonActivity person = personStep("ana@example.com");
		person.findViewById(R.id.registerButton).performClick();
		// On the duplicate answer the person step shows a toast and closes itself with
		// RESULT_CANCELED instead of moving on.
		Harness.waitFor(person::isFinishing);
		assertEquals(person.getString(R.string.error_register_user_duplicated), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(person).getResultCode());
	}

	@Test
	public void formShowsFieldErrors() {
		// Built without a preceding intent; every check below happens in the form, and no next
		// screen is ever started.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.emailField, "ana@");
		type(register, R.id.passwordField, "abc123");
		// Submit stays disabled while the confirmation field is still empty.
		assertTrue(!register.findViewById(R.id.submitButton).isEnabled());
		// 'ana@' fails the email check and 'abc12' has five characters, so both fields get an
		// error; the password message is formatted with 6.
		type(register, R.id.confirmPasswordField, "abc12");
		register.findViewById(R.id.submitButton).performClick();
		assertEquals(register.getString(R.string.error_email), ((EditText) register.findViewById(R.id.emailField)).getError().toString());
		assertEquals(String.format(register.getString(R.string.error_password), 6), ((EditText) register.findViewById(R.id.confirmPasswordField)).getError().toString());
		type(register, R.id.emailField, "ana@example.com");
		// Now both passwords have six characters but differ, so the mismatch error goes on the
		// password field, not on the confirmation.
		type(register, R.id.confirmPasswordField, "abc124");
		register.findViewById(R.id.submitButton).performClick();
		assertEquals(register.getString(R.string.error_passwords_not_equal), ((EditText) register.findViewById(R.id.passwordField)).getError().toString());
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void opensBusinessAndAddsSalesContact() throws Exception {
		RegisterPersonActivity person = personStep("ana@example.com");
		// The second register button takes the business route, which leads to
		// RegisterStoreActivity behind the PIN.
		person.findViewById(R.id.registerWithAvatarButton).performClick();
		awaitNext(person);
		RegisterStoreActivity store = followPastPin(person, RegisterStoreActivity.class);
		type(store, R.id.register_store_company_name, "Ana's Café");
		// A submit with only the company name marks the description field invalid and does not
		// move on.
		store.findViewById(R.id.register_store_submit).performClick();
		// the profile later requires the description too
		assertEquals(store.getString(R.string.paij_input_invalid), ((EditText) store.findViewById(R.id.register_store_description)).getError().toString());
		type(store, R.id.register_store_description, "Coffee and cake");
		store.findViewById(R.id.register_store_submit).performClick();
		awaitNext(store);
		// After the store is created, the role is MERCHANT and UserManager has a merchant slug.
		assertEquals(UserRole.MERCHANT, UserRoleManager.getInstance(store).getRole());
		assertNotNull(UserManager.getInstance(store).getMerchantSlug());

		RegisterStorePaymentMethodsActivity methods = follow(store, RegisterStorePaymentMethodsActivity.class);
		// Phone contact is chosen from the store payment methods; a saved contact shows a success
		// toast and leads to the PayPal step, which 'later' skips by finishing it.
		methods.findViewById(R.id.register_payment_methods_phone).performClick();
		RegisterPhoneContactActivity contact = follow(methods, RegisterPhoneContactActivity.class);
		type(contact, R.id.register_phone_contact_phone, "+49 30 1234567");
		contact.findViewById(R.id.register_phone_contact_submit).performClick();
		awaitNext(contact);
		assertEquals(contact.getString(R.string.register_phone_contact_success), ShadowToast.getTextOfLatestToast());
		RegisterStorePaymentMethodsPayPalActivity payPal = follow(contact, RegisterStorePaymentMethodsPayPalActivity.class);
		payPal.findViewById(R.id.register_payment_methods_later).performClick();
		assertTrue(payPal.isFinishing());
	}

	@Test
	public void drawerOpensBusinessAndSwitchesRole() throws Exception {
		// Logs in a user with no business; the dashboard is built from an explicit intent and
		// answered past its PIN.
		Harness.logIn("ana@example.com", "secret12");
		Application app = RuntimeEnvironment.getApplication();
		DashboardActivity dashboard = pastPin(Robolectric.buildActivity(DashboardActivity.class, new Intent(app, DashboardActivity.class)).setup().get());
		TextView accountName = (TextView) dashboard.findViewById(R.id.fragment_account_name);
		View menuIcon = dashboard.findViewById(R.id.action_bar_merchant_icon);

		// no business yet: the icon offers to open one
		menuIcon.performClick();
		// With no business the icon shows the create-merchant dialog, and its positive button
		// opens the store form.
		Harness.fragment(dashboard, "DIALOG_CREATE_MERCHANT").getView().findViewById(R.id.dialog_alert_positive_button).performClick();
		RegisterStoreActivity store = follow(dashboard, RegisterStoreActivity.class);
		type(store, R.id.register_store_company_name, "Ana's Café");
		type(store, R.id.register_store_description, "Coffee and cake");
		store.findViewById(R.id.register_store_submit).performClick();
		awaitNext(store);
		// the dashboard listens to the role and shows the new store
		Harness.waitFor(() -> "Ana's Café".equals(accountName.getText().toString()));

		// Once a business exists, each tap switches the role: first to PRIVATE, then back to
		// MERCHANT, with the account name following.
		menuIcon.performClick();
		// Runs the main-looper tasks due within the next 500 ms, so that the switch and the name
		// update are done before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(UserRole.PRIVATE, UserRoleManager.getInstance(app).getRole());
		assertEquals(app.getString(R.string.flyout_menu_private), accountName.getText().toString());

		menuIcon.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(UserRole.MERCHANT, UserRoleManager.getInstance(app).getRole());
		assertEquals("Ana's Café", accountName.getText().toString());
	}

	@Test
	public void openingBusinessWithoutCachedProfileShowsError() throws Exception {
		Harness.logIn("ana@example.com", "secret12");
		Application app = RuntimeEnvironment.getApplication();
		// as after a login whose profile fetch failed
		AccountManager.get(app).setUserData(AccountManagerHelper.getInstance(app).getAccount(), "user", null);
		RegisterStoreActivity store = Robolectric.buildActivity(RegisterStoreActivity.class).setup().get();
		type(store, R.id.register_store_company_name, "Ana's Café");
		type(store, R.id.register_store_description, "Coffee and cake");
		store.findViewById(R.id.register_store_submit).performClick();
		assertEquals(store.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
	}
}
