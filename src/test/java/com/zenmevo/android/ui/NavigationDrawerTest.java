/*
 * Drives the flyout drawer from a logged-in DashboardActivity. Each screen is built from the
 * intent the previous one started. open checks that the intent targets the expected class, and tap
 * also checks that the old screen finishes and the new one asks for no PIN. Only the first
 * dashboard passes the PIN screen through Harness.enterPin.
 */
package com.zenmevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.about.AboutActivity;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.android.ui.auxiliary.dialogs.TwoButtonDialogFragment;
import com.zenmevo.android.ui.dashboard.DashboardActivity;
import com.zenmevo.android.ui.paymentinfo.PaymentInfoActivity;
import com.zenmevo.android.ui.profile.ProfileActivity;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so the application read next is the fresh one, and logIn comes after
		// it on that application.
		Harness.reset();
		app = RuntimeEnvironment.getApplication();
		Harness.logIn("ana@example.com", "secret12");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails unless the intent names exactly this class; an intent without a component throws
		// here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a flyout button; the screen it opens replaces this one and asks no PIN. */
	private static <T extends Activity> T tap(Activity from, int buttonId, Class<T> type) {
		// The flyout replaces the current screen, so the tapping activity must be finishing right
		// after the click.
		from.findViewById(buttonId).performClick();
		assertTrue(from.isFinishing());
		// Flyout screens are started for result, so the intent is read from the for-result queue.
		T to = open(type, shadowOf(from).getNextStartedActivityForResult().intent);
		// A newly opened screen that started a PIN screen would show up in its own for-result
		// queue.
		assertNull(shadowOf(to).getNextStartedActivityForResult());
		return to;
	}

	private DashboardActivity dashboard() {
		// An explicit intent is used, so the check in open holds.
		DashboardActivity dashboard = open(DashboardActivity.class, new Intent(app, DashboardActivity.class));
		Harness.enterPin(dashboard);
		return dashboard;
	}

	@Test
	public void drawerOpensEachScreen() {
		DashboardActivity dashboard = dashboard();
		// The flyout marks its own screen's entry as selected; the toolbar shows the user's first
		// and last name.
		assertTrue(dashboard.findViewById(R.id.flyout_dashboard).isSelected());
		assertEquals("Ana Silva", ((TextView) dashboard.findViewById(R.id.toolbar_title)).getText().toString());
		PaymentInfoActivity paymentInfo = tap(dashboard, R.id.flyout_payment_info, PaymentInfoActivity.class);
		assertTrue(paymentInfo.findViewById(R.id.flyout_payment_info).isSelected());
		TransactionsActivity transactions = tap(paymentInfo, R.id.flyout_transactions, TransactionsActivity.class);
		AboutActivity about = tap(transactions, R.id.flyout_about, AboutActivity.class);
		ProfileActivity profile = tap(about, R.id.flyout_profile_image, ProfileActivity.class);

		// Going back to the dashboard is not checked with tap: it starts a new task and clears the
		// old one instead of finishing the current screen.
		profile.findViewById(R.id.flyout_dashboard).performClick();
		Intent home = shadowOf(profile).getNextStartedActivityForResult().intent;
		// Compared exactly, so any extra flag on the intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		open(DashboardActivity.class, home);
	}

	@Test
	public void menuIconSwitchesRoleAndSkipsAScreenDestroyedByRotation() throws Exception {
		// The user gets a business on the server, and Harness.serverUser is called before the
		// screens are built.
		StubServer.openBusiness("ana@example.com", "Cafe Lua");
		Harness.serverUser();
		// A ProfileActivity is taken through pause, stop and destroy as a rotation would, and left
		// behind; the role switch must still work with it present.
		ActivityController<ProfileActivity> rotated = Robolectric.buildActivity(ProfileActivity.class).setup();
		rotated.pause().stop().destroy();

		DashboardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.action_bar_merchant_icon).performClick();
		// Advances the main looper by 500 ms so posted and delayed work from the click runs before
		// the role is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(UserRole.MERCHANT, UserRoleManager.getInstance(app).getRole());
		assertEquals("Cafe Lua", ((TextView) dashboard.findViewById(R.id.fragment_account_name)).getText().toString());
	}

	@Test
	public void logoutAsksFirst() throws Exception {
		DashboardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.flyout_logout).performClick();
		// The confirmation is found by its fragment tag; nothing is logged out until a button is
		// pressed.
		TwoButtonDialogFragment dialog = Harness.fragment(dashboard, "DIALOG_WANTTO_LOGOUT");
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertEquals(app.getString(R.string.dialog_really_logout), shadowOf(alert).getMessage().toString());

		// The negative button leaves the session in place.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(UserManager.getInstance(app).isLoggedIn());

		dashboard.findViewById(R.id.flyout_logout).performClick();
		((AlertDialog) Harness.<TwoButtonDialogFragment>fragment(dashboard, "DIALOG_WANTTO_LOGOUT").getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());
		// Read from the application's queue, since the login screen is not started by the
		// dashboard activity itself.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
	}
}
