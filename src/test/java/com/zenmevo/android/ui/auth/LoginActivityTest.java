/*
 * Tests the login flow against the stub server. Each test starts from a reset state with one
 * registered but not logged-in user. fill builds LoginActivity and types into its fields. submit
 * also clicks login once the button is enabled. token peeks the cached "Full access" token.
 * Network results arrive asynchronously, so the tests poll with Harness.waitFor on a visible
 * effect, such as the login button being enabled again or a toast, before asserting.
 */
package com.zenmevo.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auth.onboarding.OnboardingActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		// Only registered: none of these tests starts with an account on the device.
		StubServer.registerUser("ana@example.com", "secret12", "Ana", "Silva");
	}

	private static LoginActivity fill(Intent intent, String email, String password) {
		// Only builds and types; nothing is submitted, so tests can first change the state before
		// acting.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.accountfields_et_name)).setText(email);
		((EditText) activity.findViewById(R.id.accountfields_et_password)).setText(password);
		return activity;
	}

	private static LoginActivity submit(String email, String password) {
		LoginActivity activity = fill(new Intent(), email, password);
		// The button must already be enabled by the typed values, or the click would do nothing.
		assertTrue(activity.findViewById(R.id.bt_login).isEnabled());
		activity.findViewById(R.id.bt_login).performClick();
		return activity;
	}

	private static String token(Account account) {
		return AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "Full access");
	}

	@Test
	public void logInFromOnboardingStoresAccountDeviceAndProfile() throws Exception {
		OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, new Intent()).setup().get();
		onboarding.findViewById(R.id.onboarding_login_button).performClick();
		// Login is started for result, so its intent is taken from the for-result queue and reused
		// when the result is sent back.
		Intent loginIntent = shadowOf(onboarding).getNextStartedActivityForResult().intent;
		LoginActivity login = fill(loginIntent, "ana@example.com", "secret12");
		login.findViewById(R.id.bt_login).performClick();
		// The activity finishing marks the end of the login and the profile fetch that follows it.
		Harness.waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Account account = AccountManagerHelper.getInstance(login).getAccount();
		assertEquals("ana@example.com", account.name);
		// the profile fetch that followed was authorized and kept the account's name
		assertEquals("ana@example.com", AccountManagerHelper.getInstance(login).getAccountName());
		assertNotNull(token(account));
		assertNotNull(DeviceUtil.getGuid(login));
		assertEquals("Ana", UserManager.getInstance(login).getCachedUser().getPerson().getFirstName());

		// The login result is passed back to onboarding, which must then start the dashboard.
		shadowOf(onboarding).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals(DashboardActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsInvalidResourceOwnerMessage() throws Exception {
		LoginActivity activity = submit("ana@example.com", "wrong123");
		// The button is enabled again once the failed request ends, and only then is the error
		// dialog read.
		Harness.waitFor(() -> activity.findViewById(R.id.bt_login).isEnabled());

		assertEquals(activity.getString(R.string.error_invalid_resource_owner),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed login leaves no account on the device.
		assertNull(AccountManagerHelper.getInstance(activity).getAccount());
	}

	@Test
	public void invalidEmailAndShortPasswordShowFieldErrors() {
		// Both values fail local checks. The password error formats the minimum length of 6 into
		// its string.
		LoginActivity activity = submit("ana@example", "12345");

		assertEquals(activity.getString(R.string.signup_email_error),
				((EditText) activity.findViewById(R.id.accountfields_et_name)).getError().toString());
		assertEquals(String.format(activity.getString(R.string.error_too_short_password), 6),
				((EditText) activity.findViewById(R.id.accountfields_et_password)).getError().toString());
		// No alert dialog, since validation stops the submit before any server request.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void passwordToggleKeepsTheCursor() {
		LoginActivity activity = fill(new Intent(), "ana@example.com", "secret12");
		EditText password = (EditText) activity.findViewById(R.id.accountfields_et_password);
		// With the cursor at position 3, toggling password visibility must leave it at 3.
		password.setSelection(3);
		activity.findViewById(R.id.iv_password_toggle).performClick();
		assertEquals(3, password.getSelectionStart());
	}

	@Test
	public void loadingDialogDismissedFromAnotherThreadBeforeItAppearsStaysAway() throws Exception {
		LoginActivity activity = fill(new Intent(), "ana@example.com", "secret12");
		// Shows and then dismisses the loading dialog from a thread other than main.
		Thread worker = new Thread(() -> {
			activity.showLoadingDialog();
			activity.dismissLoadingDialog();
		});
		worker.start();
		worker.join();
		// Running the main looper afterwards must not leave a dialog showing. Either no dialog at
		// all or a hidden one passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgotPasswordSendsRequestAndShowsToast() throws Exception {
		// The password is left empty; the restore dialog is prefilled from the email field.
		LoginActivity activity = fill(new Intent(), "ana@example.com", "");
		activity.findViewById(R.id.bt_restore).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ana@example.com", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.forgot_password_success), ShadowToast.getTextOfLatestToast());

		// an address the server does not know
		ShadowToast.reset();
		activity.findViewById(R.id.bt_restore).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("bob@example.com");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.forgot_password_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredAccessTokenIsRefreshedAndRequestRetried() throws Exception {
		Harness.logIn("bea@example.com", "secret12");
		AccountManagerHelper helper = AccountManagerHelper.getInstance(RuntimeEnvironment.getApplication());
		String expired = token(helper.getAccount());
		// Moves the stub server's clock three hours ahead, so the access token cached at login is
		// treated as expired.
		StubServer.advanceClock(Duration.ofHours(3));

		// This profile fetch must succeed through a token refresh and retry; the cached token is
		// then present and differs from the expired one.
		assertEquals("Ana", Harness.serverUser().getPerson().getFirstName());
		assertNotNull(token(helper.getAccount()));
		assertNotEquals(expired, token(helper.getAccount()));
	}
}
