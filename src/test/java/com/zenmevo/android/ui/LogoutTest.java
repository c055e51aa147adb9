package com.zenmevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.zenmevo.android.Harness;
import com.zenmevo.android.ui.auth.LoginActivity;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
			HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.apiUrl() + path).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", "Bearer " + token);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private Intent nextLoginScreen() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	@Test
	public void manualLogoutRevokesTokenErasesAccountAndOpensLogin() throws Exception {
		String token = AccountManager.get(app).peekAuthToken(AccountManagerHelper.getInstance(app).getAccount(), "Full access");
		assertEquals(200, send("GET", "users/me.json", token, null));

		// as the drawer's logout button does once confirmed (NavigationDrawerTest)
		LogoutManager.getInstance(app).logoutAndAskForNewLogin(false, null);
		Harness.waitFor(() -> !UserManager.getInstance(app).isLoggedIn());
		Harness.waitFor(() -> send("GET", "users/me.json", token, null) == 401);

		assertFalse(nextLoginScreen().getBooleanExtra("EXTRA_AUTH_FORCED_LOGOUT", false));
		assertNull(UserManager.getInstance(app).getCachedUser());
		assertNull(DeviceUtil.getGuid(app));
	}

	@Test
	public void rejectedRefreshTokenForcesLogout() throws Exception {
		String refreshToken = AccountManager.get(app).getUserData(AccountManagerHelper.getInstance(app).getAccount(), "EXTRA_AUTH_REFRESH_TOKEN");
		// the session is ended elsewhere, e.g. by the user on another device
		assertEquals(200, send("POST", "oauth/revoke", "", "{\"token\":\"" + refreshToken + "\"}"));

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

		assertTrue(nextLoginScreen().getBooleanExtra("EXTRA_AUTH_FORCED_LOGOUT", false));
		assertEquals("failed", failed[0]);
	}
}
