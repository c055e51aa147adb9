/*
 * Tests logging out against the stub server with a logged-in session from Harness. send issues raw
 * HTTP calls as another client would, which shows whether the server still accepts a token.
 * nextLoginScreen checks that the next activity the application started resolves to LoginActivity.
 * onWorker runs calls on fresh threads, so blocking executor calls can be observed while the main
 * looper is idle. Logouts are asynchronous, so each test polls with Harness.waitFor before
 * asserting.
 */
package com.zenmevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.get.ShowUserProfileRequest;
import com.zenmevo.servercommunication.response.ShowUserProfileResponse;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/**
	 * Read after Harness.reset and logIn, so it is the application that holds the logged-in
	 * account.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn("ana@example.com", "secret12");
		app = RuntimeEnvironment.getApplication();
	}

	/** The status the server answers for a request of its own, as another client would send it. */
	private static int send(String method, String path, String token, String body) {
		try {
			// The path is appended directly to StubServer.apiUrl(), so paths here carry no leading
			// slash.
			HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.apiUrl() + path).openConnection();
			connection.setRequestMethod(method);
			// The header is sent even with an empty token, as "Bearer ".
			connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			// getResponseCode returns 4xx and 5xx statuses as plain numbers instead of throwing,
			// so a 401 can be compared; only transport failures reach the catch.
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private Intent nextLoginScreen() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The intent is resolved through the package manager, so the check holds however the
		// intent names its target.
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	@Test
	public void manualLogoutRevokesTokenErasesAccountAndOpensLogin() throws Exception {
		// Read from the cache only; "Full access" is the token type the app's account uses
		// throughout these tests.
		String token = AccountManager.get(app).peekAuthToken(AccountManagerHelper.getInstance(app).getAccount(), "Full access");
		assertEquals(200, send("GET", "users/me.json", token, null));

		// as the drawer's logout button does once confirmed (NavigationDrawerTest)
		LogoutManager.getInstance(app).logoutAndAskForNewLogin(false, null);
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());
		// Polled separately because revoking on the server can finish after the local logged-out
		// state is set.
		Harness.waitFor(() -> send("GET", "users/me.json", token, null) == 401);

		// A logout the user asked for opens login without the forced-logout flag.
		assertFalse(nextLoginScreen().getBooleanExtra("EXTRA_AUTH_FORCED_LOGOUT", false));
		assertNull(UserManager.getInstance(app).getCachedUser());
		assertNull(DeviceUtil.getGuid(app));
	}

	/** Runs the call on a worker thread of its own, as a background job would. */
	private static <T> FutureTask<T> onWorker(Callable<T> call) {
		// A FutureTask on a new thread; get rethrows the call's exception wrapped in
		// ExecutionException.
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		return task;
	}

	@Test
	public void blockingProfileRequestOnAWorkerLeavesTheExecutorFreeAndEndsOfflineAndLoggedOut() throws Exception {
		RequestExecutor executor = RequestExecutor.getInstance(app);
		// A one-slot array lets the lambda hand its thread back to the test thread.
		Thread[] worker = new Thread[1];
		FutureTask<Object> profile = onWorker(() -> {
			worker[0] = Thread.currentThread();
			return executor.executeBlocking(new ShowUserProfileRequest());
		});
		// its answer comes through the main looper, which does not run meanwhile
		while (worker[0] == null || worker[0].getState() != Thread.State.WAITING) Thread.sleep(10);
		// While the first call still blocks, a second request sent from another thread must return
		// within 5 s. That shows the blocked call does not hold the executor.
		onWorker(() -> {
			executor.execute(new ShowUserProfileRequest(), null);
			return null;
		}).get(5, TimeUnit.SECONDS);
		Harness.waitFor(profile::isDone);
		assertEquals("Ana", ((ShowUserProfileResponse) profile.get()).getUser().getPerson().getFirstName());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the device appear offline. The blocking call must then
		// return null within 20 s and show the not-connected toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(onWorker(() -> executor.executeBlocking(new ShowUserProfileRequest())).get(20, TimeUnit.SECONDS));
		Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.toast_not_connected), ShadowToast.getTextOfLatestToast());

		// The network is restored before logging out, so the null that follows is caused by the
		// logged-out state and not by being offline.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		LogoutManager.getInstance(app).logoutAndAskForNewLogin(false, null);
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());
		assertNull(onWorker(() -> executor.executeBlocking(new ShowUserProfileRequest())).get(20, TimeUnit.SECONDS));
	}

	@Test
	public void rejectedRefreshTokenForcesLogout() throws Exception {
		// The refresh token is kept as account user data under this key, apart from the cached
		// access token.
		String refreshToken = AccountManager.get(app).getUserData(AccountManagerHelper.getInstance(app).getAccount(), "EXTRA_AUTH_REFRESH_TOKEN");
		// the session is ended elsewhere, e.g. by the user on another device
		assertEquals(200, send("POST", "oauth/revoke", "", "{\"token\":\"" + refreshToken + "\"}"));

		// Records from inside the anonymous listener that the failure callback ran.
		final String[] failed = new String[1];
		UserManager.getInstance(app).fetchUserProfile(new UserManager.UserUpdateListener() {
			@Override
			public void onUserUpdated(User user) {
			}

			@Override
			public void onUserUpdateFailed() {
				failed[0] = "failed";
			}
		});
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());

		// A logout caused by the rejected refresh token opens login with the forced-logout flag
		// set.
		assertTrue(nextLoginScreen().getBooleanExtra("EXTRA_AUTH_FORCED_LOGOUT", false));
		assertEquals("failed", failed[0]);
	}
}
