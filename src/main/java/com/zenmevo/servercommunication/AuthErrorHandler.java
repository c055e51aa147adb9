/*
 * Wraps a request's ExecutorListener and decides what a Volley failure means for the session
 * before the caller hears of it; successful responses pass straight through. When an error carries
 * a network response, its body is parsed as a RequestError. An invalid_grant body invalidates the
 * sent token, then either re-executes the request without its Authorization header or notifies the
 * listener and logs out. A 401 lets the request try handleError first and logs out if it declines.
 * Other errors reach the listener's onError with the raw body or the error message.
 */
package com.zenmevo.servercommunication;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;

public class AuthErrorHandler<T extends ServerResponse> extends ExtendedExecutorListener<T> {

	private static final String TAG = AuthErrorHandler.class.getSimpleName();

	private final Context context;
	private VolleyRequest request;
	/**
	 * May be null; onResponse and notifyError both check before calling it.
	 */
	private ExecutorListener<T> listener;

	public AuthErrorHandler(Context context, VolleyRequest request, ExecutorListener<T> listener) {
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void onResponse(T response) {
		if (listener != null) listener.onResponse(response);
	}

	@Override
	public void onVolleyError(VolleyError error) {
		String data = null;
		if (error != null) {
			data = error.getMessage();
			if (error.networkResponse != null) {
				// The body replaces the message as the text passed on; new String decodes it with
				// the platform default charset.
				data = new String(error.networkResponse.data);
				int statusCode = error.networkResponse.statusCode;
				PaijLog.logError(TAG, "ExtendedExecutorListener > networkResponse > StatusCode: " + statusCode);
				PaijLog.logError(TAG, "ExtendedExecutorListener > networkResponse > data: " + data);
				RequestError requestError = null;
				try {
					// Malformed JSON is swallowed, so a non-JSON body, such as an HTML error page,
					// leaves requestError null and falls through to the status-code check.
					requestError = new Gson().fromJson(data, RequestError.class);
				} catch (JsonSyntaxException e) { }

				if (requestError != null) {
					PaijLog.logError(TAG, "ExtendedExecutorListener > RequestError > getError: " + requestError.getError());
					PaijLog.logError(TAG, "ExtendedExecutorListener > RequestError > getStatus: " + requestError.getStatus());
					PaijLog.logError(TAG, "ExtendedExecutorListener > RequestError > getErrorDescription: " + requestError.getErrorDescription());

					// if invalid-grant consume error, and, if allowed, try request again
					if ("invalid_grant".equals(requestError.getError())) {
						if (request.needsAuthorization()) {
							PaijLog.logVerbose(request.getClass(), "auth is needed but received invalid_grant - invalidate used token");
							try {
								// Passes the headers that were actually sent so the token in them
								// can be invalidated; getHeaders may throw AuthFailureError, which
								// is caught below.
								AccountManagerHelper.getInstance(context)
										.invalidateToken(request.getRequest().getHeaders());
								if (request.shouldRetry()) {
									PaijLog.logVerbose(request.getClass(), "request is repeatable, adding it again without old authorization");
									// Both the header and the flag are cleared before
									// re-execution, so the retry goes out without the rejected
									// token, and a second invalid_grant handled here would take
									// the no-token branch instead of looping.
									request.getRequest().getHeaders().remove("Authorization");
									request.setNeedsAuthorization(false);
									RequestExecutor.getInstance(context).execute(request, listener);
								} else {
									PaijLog.logInfo(request.getClass(), "request is not repeatable - logging out");
									notifyError(data);
									LogoutManager.getInstance(context).logoutAndAskForNewLogin(true, null);
								}
							} catch (AuthFailureError authException) {
								authException.printStackTrace();
							}
						} else {
							// no token was sent (e.g. a rejected refresh token): the caller hears of it
							notifyError(data);
						}
						return; // we consume errors with "invalid_grant"
					}
				}

				// Only reached when the body was not an invalid_grant error. If handleError
				// returns true, control falls through and the listener is still notified below.
				if (statusCode == 401) {
					PaijLog.logInfo(request.getClass(), "received 401 (unauthorized) - seems like an auth-needing-request was sent without token.");
					// give request a chance to solve it
					if (!request.handleError(context, error)) {
						PaijLog.logInfo(request.getClass(), "received 401 (unauthorized) - request did NOT consume error -> logging out");
						notifyError(data);
						LogoutManager.getInstance(context).logoutAndAskForNewLogin(true, null);
						return;
					}
				}
			}
		}

		// Reached for a null error (data stays null), an error without a response (data is its
		// message), a body that is not invalid_grant with a status other than 401, or a 401 the
		// request handled.
		PaijLog.logError(request.getClass(), "RequestListener > got unhandled or consumed error, passing through to request listener: " + data);
		notifyError(data);
	}

	private void notifyError(String data) {
		if (listener != null) {
			listener.onError(data);
		}
	}
}
