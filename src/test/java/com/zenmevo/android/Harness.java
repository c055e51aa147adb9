/*
 * Sets up what the tests share: a static block starts the server and sets the system properties
 * before any test code runs, reset clears the server and nulls the app's singletons between tests,
 * and the waiting helpers drive Robolectric's main looper until an asynchronous answer has
 * arrived. The login and profile helpers go through the app's own managers.
 */
package com.zenmevo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenmevo.servercommunication.managers.session.LoginManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.User;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server, started once for the JVM, with the app pointed at it
 * through the setting (paij.server, paij.web, paij.pin, the trust store); a fresh start of the app's
 * process-wide singletons for each test; and waiting for answers that arrive on the main looper.
 */
public final class Harness {

	/**
	 * These are loaded by reflection; a singleton missing from this list keeps its state from one
	 * test into the next.
	 */
	private static final String[] SINGLETONS = {
			"com.zenmevo.android.managers.PinManager",
			"com.zenmevo.servercommunication.RequestExecutor",
			"com.zenmevo.servercommunication.VolleyRequestQueue",
			"com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor",
			"com.zenmevo.servercommunication.managers.UserRoleManager",
			"com.zenmevo.servercommunication.managers.auth.AccountManagerHelper",
			"com.zenmevo.servercommunication.managers.session.LoginManager",
			"com.zenmevo.servercommunication.managers.session.LogoutManager",
			"com.zenmevo.servercommunication.managers.session.SocialAuthorizationManager",
			"com.zenmevo.servercommunication.managers.session.UserManager",
			"com.zenmevo.servercommunication.util.PlayServicesUtil"};

	static {
		// JSSE reads these properties when it builds the default SSL context, so they are set
		// before any request, letting TLS to the local server validate against its key store.
		System.setProperty("javax.net.ssl.trustStore", StubServer.keyStoreFile().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", StubServer.KEY_STORE_PASSWORD);
		// start returns the server's base URL and runs only once, because a static block runs once
		// per class load.
		System.setProperty("paij.server", StubServer.start());
		System.setProperty("paij.web", StubServer.webUrl());
		System.setProperty("paij.pin", StubServer.pin());
	}

	private Harness() {
	}

	/**
	 * Empties the server and forgets the singletons an earlier test's application left; its
	 * request queue is stopped, so that no late answer reaches this test's main looper.
	 */
	public static void reset() throws Exception {
		StubServer.reset();
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				// Only static, non-final reference fields are cleared: Field.set refuses final
				// statics, and a primitive cannot take null.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					// cancelAll with an always-true filter drops every pending request, and stop
					// ends the queue's dispatch threads.
					if (field.get(null) instanceof RequestQueue) {
						((RequestQueue) field.get(null)).cancelAll(request -> true);
						((RequestQueue) field.get(null)).stop();
					}
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 20000 ms, and with the 20 ms sleep between rounds that makes at most about a thousand
		// looper passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs every task already due, so several answers may run in one pass before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// Once the deadline has passed, the test fails with "timed out" instead of returning.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper's tasks one at a time until the condition holds, for at most 20 seconds:
	 * unlike waitFor, it runs no answer that comes after the task that made the condition hold.
	 */
	public static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping only while the looper is idle gives background threads time to post their
			// answers.
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Waits until the activity shows a fragment under that tag and gives it. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, String tag) throws InterruptedException {
		// The cast is unchecked, so a fragment of another type under the tag fails with a
		// ClassCastException where the caller assigns it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the sticky tab with that title and runs the scroll animation that comes before it. */
	public static void tapTab(Activity activity, String title) {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.sticky_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child whose text equals the title is clicked, and each child must be a
			// TextView or the cast throws.
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
		}
		// idleFor moves the looper clock forward 500 ms and runs the delayed tasks due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Registers the user on the server and logs in through the app's LoginManager. */
	public static void logIn(String email, String password) throws InterruptedException {
		StubServer.registerUser(email, password, "Ana", "Silva");
		signIn(email, password);
	}

	/** Logs a user the server knows in through the app's LoginManager. */
	public static void signIn(String email, String password) throws InterruptedException {
		// authAccount is the key AccountManager uses for the account name; the password goes along
		// as a plain extra.
		Intent intent = new Intent().putExtra("authAccount", email).putExtra("password", password);
		// The holder stays null until one of the listener methods has run on the main looper and
		// written "ok" or "error: ...".
		final AtomicReference<String> result = new AtomicReference<>();
		LoginManager.getInstance(RuntimeEnvironment.getApplication()).login(intent, new LoginManager.LoginListener() {
			@Override
			public void onLoginSuccess(Intent intent) {
				result.set("ok");
			}

			@Override
			public void onLoginError(String message) {
				result.set("error: " + message);
			}
		});
		waitFor(() -> result.get() != null);
		// On failure, the assertion message is the listener's error text with "error: " in front.
		assertTrue(result.get(), "ok".equals(result.get()));
	}

	/** The user as the server now has it, fetched through the app. */
	public static User serverUser() throws InterruptedException {
		final AtomicReference<User> user = new AtomicReference<>();
		// onUserUpdateFailed leaves user null, so a failed fetch ends in the 20-second timeout
		// rather than in an exception here.
		UserManager.getInstance(RuntimeEnvironment.getApplication()).fetchUserProfile(new UserManager.UserUpdateListener() {
			@Override
			public void onUserUpdated(User fetched) {
				user.set(fetched);
			}

			@Override
			public void onUserUpdateFailed() {
			}
		});
		waitFor(() -> user.get() != null);
		return user.get();
	}

	/** Answers the PIN screen that a PIN-secured activity started as if the right PIN was entered. */
	public static void enterPin(Activity activity) {
		// Takes the next activity started for result from the shadow's queue, which must be the
		// PIN screen, and delivers result code 300 for it with no data.
		Intent pinScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pinScreen, 300, null);
	}
}
