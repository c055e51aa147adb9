/*
 * Tests the PIN gate. It covers creating a PIN twice after the first log-in, checking it on a
 * later launch, the delete key, forced logout after five wrong tries, changing the PIN from the
 * profile, and when returning to the app asks again. A screen's started activity is taken from its
 * shadow and built with start, which first asserts the intent targets the expected class. Results
 * go back through receiveResult, and covered reports whether the dashboard still hides its content
 * behind the PIN.
 */
package com.zenmevo.android.ui.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.android.ui.auth.onboarding.OnboardingActivity;
import com.zenmevo.android.ui.auxiliary.LauncherActivity;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.profile.ProfileActivity;
import com.zenmevo.android.widgets.NumericKeyboardView;
import com.zenmevo.android.widgets.PinView;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.UserManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/**
	 * Indexed by digit value, so KEYS[3] is the 3 key.
	 */
	private static final int[] KEYS = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
			R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};

	private Application app;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		app = RuntimeEnvironment.getApplication();
		Harness.logIn("ana@example.com", "secret12");
	}

	/** Taps the digits on the PIN screen's own keyboard. */
	private static void type(Activity pinScreen, String pin) {
		for (char digit : pin.toCharArray()) {
			// digit - '0' maps '0' through '9' to 0 through 9; any other character falls outside
			// the array and throws.
			pinScreen.findViewById(KEYS[digit - '0']).performClick();
		}
	}

	private static String message(Activity pinScreen) {
		return ((TextView) pinScreen.findViewById(R.id.pin_message_view)).getText().toString();
	}

	private static boolean covered(Activity dashboard) {
		// The dashboard hides its view pager until a PIN has been accepted.
		return dashboard.findViewById(R.id.viewpager).getVisibility() != View.VISIBLE;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the dashboard as the launcher does for a user with an account. */
	private DashboardActivity launch() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// For a logged-in user, the launcher starts the dashboard, which start asserts.
		return start(DashboardActivity.class, shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void firstStartAfterLogInCreatesPinTwiceThenShowsDashboard() {
		OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
		onboarding.findViewById(R.id.onboarding_login_button).performClick();
		// Fakes a successful log-in result, after which onboarding starts the dashboard and
		// finishes.
		shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		DashboardActivity dashboard = start(DashboardActivity.class, shadowOf(onboarding).getNextStartedActivity());
		assertTrue(onboarding.isFinishing());

		// The dashboard asks for a new PIN for a result.
		IntentForResult pinScreen = shadowOf(dashboard).getNextStartedActivityForResult();
		CreatePinActivity create = start(CreatePinActivity.class, pinScreen.intent);
		assertEquals(app.getString(R.string.pin_enter_new_pin), message(create));
		type(create, "2580");
		// The clock is advanced 300 ms before the re-enter prompt is read and the second entry
		// typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(app.getString(R.string.pin_reenter_new_pin), message(create));
		type(create, "2580");

		assertTrue(create.isFinishing());
		// The create screen's result code goes back to the dashboard, which then uncovers its
		// content.
		shadowOf(dashboard).receiveResult(pinScreen.intent, shadowOf(create).getResultCode(), null);
		assertFalse(covered(dashboard));
		assertTrue(AccountManagerHelper.getInstance(app).checkPin("2580"));
	}

	@Test
	public void returningUserEntersPin() {
		AccountManagerHelper.getInstance(app).storePin("2580");
		DashboardActivity dashboard = launch();
		IntentForResult pinScreen = shadowOf(dashboard).getNextStartedActivityForResult();
		CheckPinActivity check = start(CheckPinActivity.class, pinScreen.intent);
		assertEquals(app.getString(R.string.pin_enter_pin), message(check));

		type(check, "1111");
		// A wrong PIN keeps the check screen open.
		assertFalse(check.isFinishing());
		type(check, "2580");
		assertTrue(check.isFinishing());
		shadowOf(dashboard).receiveResult(pinScreen.intent, shadowOf(check).getResultCode(), null);
		assertFalse(covered(dashboard));
	}

	@Test
	public void deleteTakesBackADigitOfAFullPin() {
		CreatePinActivity create = Robolectric.buildActivity(CreatePinActivity.class).setup().get();
		type(create, "2580");
		create.findViewById(R.id.btnKeyDelete).performClick();
		// After one of four digits is deleted, getPin returns null.
		assertNull(create.getPinView().getPin());

		// a pin view or keyboard that no one listens to yet takes the delete key too
		new PinView(create, null).findViewById(R.id.btnKeyDelete).performClick();
		// Clicking delete on either view, built with no attributes and no listener, must not
		// throw.
		new NumericKeyboardView(create, null).findViewById(R.id.btnKeyDelete).performClick();
	}

	@Test
	public void fiveWrongPinsLogOut() throws Exception {
		AccountManagerHelper.getInstance(app).storePin("2580");
		CheckPinActivity check = start(CheckPinActivity.class, shadowOf(launch()).getNextStartedActivityForResult().intent);
		// Tries 1 to 4 each show a warning with 5 − tries attempts left (4, 3, 2, 1); it is
		// dismissed before the next try.
		for (int tries = 1; tries < 5; tries++) {
			type(check, "1111");
			assertEquals(app.getString(R.string.pin_ask_to_enter_pin_again, 5 - tries),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertFalse(check.isFinishing());
		// The fifth wrong PIN closes the screen and logs the user out asynchronously.
		type(check, "1111");

		assertTrue(check.isFinishing());
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());
		Intent login = shadowOf(app).getNextStartedActivity();
		// The login intent is resolved through the package manager, so the check holds whether or
		// not the intent names its class.
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
		assertTrue(login.getBooleanExtra("EXTRA_AUTH_FORCED_LOGOUT", false));
	}

	@Test
	public void changePinFromProfile() {
		AccountManagerHelper.getInstance(app).storePin("2580");
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity profile = controller.get();
		Harness.enterPin(profile);
		profile.findViewById(R.id.fragment_tab_account_changepin_button).performClick();

		IntentForResult pinScreen = shadowOf(profile).getNextStartedActivityForResult();
		CreatePinActivity create = start(CreatePinActivity.class, pinScreen.intent);
		type(create, "1357");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// A second entry that differs from the first restarts creation at the enter-new-PIN
		// prompt.
		type(create, "1358");
		assertEquals(app.getString(R.string.pin_enter_new_pin), message(create));
		type(create, "1357");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		type(create, "1357");
		assertTrue(create.isFinishing());
		assertTrue(AccountManagerHelper.getInstance(app).checkPin("1357"));

		// coming back from the PIN screen the app itself opened asks no PIN
		controller.pause().stop();
		// The result arrives while the profile is stopped, as it would when the PIN screen covers
		// it.
		shadowOf(profile).receiveResult(pinScreen.intent, shadowOf(create).getResultCode(), null);
		controller.restart().resume();
		// No check-PIN screen is requested after the app's own PIN screen returns.
		assertNull(shadowOf(profile).getNextStartedActivityForResult());
	}

	@Test
	public void pinIsAskedWhenTheAppComesBackButNotOnInAppNavigation() {
		AccountManagerHelper.getInstance(app).storePin("2580");
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		DashboardActivity dashboard = controller.get();
		Harness.enterPin(dashboard);

		dashboard.startActivity(new Intent(dashboard, ProfileActivity.class));
		// Drains the profile start, which counts as in-app navigation.
		shadowOf(dashboard).getNextStartedActivityForResult();
		controller.pause().stop().restart().resume();
		// Returning from the app's own screen asks no PIN.
		assertNull(shadowOf(dashboard).getNextStartedActivityForResult());
		assertFalse(covered(dashboard));

		// A leave and return with no in-app navigation before it stands for the app coming back,
		// so the PIN check is requested and the dashboard is covered.
		controller.pause().stop().restart().resume();
		assertEquals(CheckPinActivity.class.getName(), shadowOf(dashboard).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(covered(dashboard));
	}
}
