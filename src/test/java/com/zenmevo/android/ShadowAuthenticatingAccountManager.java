/*
 * Supplies an auth token the way the platform's account service would when Robolectric only has
 * cached ones. getAuthToken answers at once from the token cache when it can. Otherwise it finds
 * the app's own authenticator service, builds it, and binds to it. It then calls the authenticator
 * on a new thread and completes an Answer future from that thread's callbacks. A token that comes
 * back is stored with setAuthToken, so the next call for the same account and type takes the
 * cached path.
 */
package com.zenmevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The account manager service's part that Robolectric leaves out: a token that is not cached is
 * asked of the authenticator the manifest declares (action android.accounts.AccountAuthenticator),
 * on a thread of its own as the service's binder call would be, and the token it answers is cached.
 */
@Implements(AccountManager.class)
public class ShadowAuthenticatingAccountManager extends ShadowAccountManager {

	/**
	 * Returns a future in both paths. Callers read it through getResult, which blocks up to 60 s
	 * by default, so a caller blocking here must not be the thread the authenticator needs.
	 */
	@Implementation
	@Override
	protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType, Bundle options,
			boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
		final Answer answer = new Answer();
		// A hit returns a future that is already complete, holding only KEY_AUTHTOKEN; the
		// authenticator is not built or called.
		String cached = peekAuthToken(account, authTokenType);
		if (cached != null) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_AUTHTOKEN, cached);
			answer.complete(result);
			return answer;
		}
		Application application = RuntimeEnvironment.getApplication();
		// The permission is granted to the application before the authenticator service is created
		// and asked, so that code runs with it held.
		shadowOf(application).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		Intent intent = new Intent("android.accounts.AccountAuthenticator");
		// The query is limited to the app's own package, and only the first match is used; with no
		// matching service declared, get(0) throws and the test fails here.
		ResolveInfo info = application.getPackageManager().queryIntentServices(intent.setPackage(application.getPackageName()), 0).get(0);
		final IAccountAuthenticator authenticator;
		try {
			// create() runs the service's onCreate before onBind, so the binder it returns is
			// ready to use; a class name that cannot be loaded fails the test as an
			// AssertionError.
			Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
			authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The authenticator is called off the caller's thread, so a caller that blocks on
		// getResult waits on a different thread than the one doing the work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
						@Override
						public void onResult(Bundle result) {
							String token = result.getString(AccountManager.KEY_AUTHTOKEN);
							// Only a non-null token is cached; a bundle without one still
							// completes the future unchanged, so the caller sees whatever else the
							// authenticator put in it.
							if (token != null) setAuthToken(account, authTokenType, token);
							answer.complete(result);
						}

						// Ignored, so the future stays pending until onResult or onError arrives
						// or getResult times out.
						@Override
						public void onRequestContinued() {
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
							answer.completeExceptionally(new AuthenticatorException(errorMessage));
						}
					}, account, authTokenType, new Bundle());
				} catch (Exception e) {
					// Any failure of the call itself, such as a RemoteException or a runtime error
					// in the authenticator, fails the future instead of dying with the thread.
					answer.completeExceptionally(e);
				}
			}
		}).start();
		return answer;
	}

	/**
	 * Lets a CompletableFuture serve as the AccountManagerFuture the caller expects; completion
	 * comes only from getAuthToken's two paths.
	 */
	private static class Answer extends CompletableFuture<Bundle> implements AccountManagerFuture<Bundle> {

		@Override
		public Bundle getResult() throws AuthenticatorException {
			// The default wait is 60 seconds; a longer authenticator run surfaces as an
			// AuthenticatorException wrapping the timeout.
			return getResult(60, TimeUnit.SECONDS);
		}

		@Override
		public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
			try {
				return get(timeout, unit);
			} catch (ExecutionException e) {
				// Unwraps the ExecutionException, so the AuthenticatorException carries the
				// authenticator's own error. Timeouts and interruption are wrapped as they are.
				throw new AuthenticatorException(e.getCause());
			} catch (Exception e) {
				throw new AuthenticatorException(e);
			}
		}
	}
}
