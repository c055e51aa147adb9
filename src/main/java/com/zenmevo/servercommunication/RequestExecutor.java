package com.zenmevo.servercommunication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.apps.common.testing.ui.espresso.contrib.CountingIdlingResource;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.util.DataTrafficUtil;
import com.zenmevo.servercommunication.util.PaijURIUtil;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that checks connectivity, adds device id, headers and bearer
 * authorization, then hands requests to the shared Volley queue.
 */
public class RequestExecutor {

    public static final String TAG = RequestExecutor.class.getSimpleName();

    private static RequestExecutor instance = null;

    private RequestQueue requestQueue;
    Context context;

    CountingIdlingResource idlingResource;

    /**
     * This ctor creates a request executor with an automatically created request queue.
     */
    private RequestExecutor(Context context) {
        // Keeping only the application context stops the singleton from holding on to an Activity
        // passed by the first caller.
        this.context = context.getApplicationContext();
        this.requestQueue = VolleyRequestQueue.getRequestQueue(context);
        this.idlingResource = new CountingIdlingResource("ServerRequestIdlingResource");
    }

    /**
     * Gets the singleton instance.
     */
    public static RequestExecutor getInstance(Context context) {
        // The first caller's context is the one kept; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new RequestExecutor(context);
        }

        return instance;
    }

    /**
     * Starts a new asynchronous request and calls {@link ExecutorListener#onResponse(ServerResponse)} callback on a
     * successful request, or optionally {@link ExecutorListener#onError} on fail.
     *
     * @param request  - the request to execute.
     * @param listener - response callback.
     */
    public synchronized <T extends ServerResponse> void execute(final VolleyRequest<T> request, ExecutorListener<T> listener) {
        executeRequest(request, listener);
    }

    /**
     * Starts a new blocking (synchronous) request and returns with the request response. Also handles errors.
     * The method blocks until it receives a result or an error - it returns null in case there was an error.
     *
     * @param request - the request to execute.
     * @return the result.
     */
    public <T extends ServerResponse> T executeBlocking(final VolleyRequest<T> request) {
        // The future turns the callback listener into a blocking get, so a failure surfaces as an
        // ExecutionException.
        final RequestFuture<T> future = RequestFuture.newFuture();

        /* start an asynchronous request; the lock is held while it starts, not while it is awaited */
        execute(request, new ExecutorListener<T>() {
            @Override
            public void onResponse(T response) {
                future.onResponse(response);
            }

            @Override
            public void onError(String error) {
                future.onErrorResponse(new VolleyError(error));
            }
        });

        try {

            // Waits with no timeout, so the listener has to fire on another thread or this never
            // returns.
            return future.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Reached only on interruption or a failed request; callers get null rather than an
        // exception.
        return null;
    }

    public synchronized void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Cancels every request in the queue whatever its tag. Unlike the tagged overload, this one is
     * not synchronized.
     */
    public void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Handles headers and authorization, filter out cases i.e. if not connected or not logged in, and creates and enqueues the request.
     */
    private <T extends ServerResponse> void executeRequest(final VolleyRequest<T> volleyRequest, final ExecutorListener<T> listener) {

        PaijLog.logVerbose(volleyRequest.getClass(), "Creating new Request");

        /* fail if not connected */
        if (!DataTrafficUtil.isConnected(context)) {
            // With no connection the request is never enqueued, and the listener gets
            // "ERROR_NOT_CONNECTED" on the calling thread; the toast is shown from the main thread.
            PaijLog.logInfo(volleyRequest.getClass(), "not connected. cancelling request execution.");

            if (!volleyRequest.isSilent()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.toast_not_connected, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (listener != null) {
                listener.onError("ERROR_NOT_CONNECTED");
            }

            return;
        }

        idlingResource.increment();

        /* always add the guid */
        addDeviceId(volleyRequest);
        /* always add language and agent headers */
        addHeaders(volleyRequest);

        // The listener has to be in place before authorizeRequest, since that may enqueue at once
        // or from a background thread.
        volleyRequest.setListener(new AuthErrorHandler(context, volleyRequest, new ExecutorListener<T>() {

            @Override
            public void onResponse(T response) {

                idlingResource.decrement();

                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(String error) {

                idlingResource.decrement();

                if (listener != null) {
                    listener.onError(error);
                }
            }
        }));

		/* gather authentication token to set authorization headers and enqueue request */
        authorizeRequest(volleyRequest);
    }

    /**
     * Adds the authorization header if the request needs one, then enqueues the request.
     * The auth token is fetched on a background thread.
     */
    private void authorizeRequest(final VolleyRequest<? extends ServerResponse> volleyRequest) {

        /* check if need to authorize */
        if (!volleyRequest.needsAuthorization()) {
			/* if no auth needed - just enqueue request and return */
            enqueueRequest(volleyRequest);
            return;
        }

        PaijLog.logVerbose(volleyRequest.getClass(), "authorization needed");

        UserManager userManager = UserManager.getInstance(context);

        // Returns without enqueuing; the listener gets "ERROR_NOT_LOGGED_IN" on the calling thread.
        if (!userManager.isLoggedIn()) {
            PaijLog.logInfo(volleyRequest.getClass(), "authorization needed, but not logged in. cancelling request execution.");
            volleyRequest.getRequest().deliverError(new VolleyError("ERROR_NOT_LOGGED_IN"));
            return;
        }

        final AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        final Account account = helper.getAccount();
        final AccountManager am = AccountManager.get(context);

        /* if can't get account - just enqueue request and return */
        if (account == null) {
            // With no account the request is sent without an Authorization header.
            enqueueRequest(volleyRequest);
            return;
        }

        // getResult blocks, so the token is read on a separate thread. The false argument means no
        // auth-failure notification is raised.
        final AccountManagerFuture<Bundle> authToken = am.getAuthToken(account, "Full access", null, false, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Waits up to 10000 ms (10 s). A timeout lands in the generic catch, and the
                    // request is then enqueued without the header.
                    final Bundle bundle = authToken.getResult(10000, TimeUnit.MILLISECONDS);

                    final String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    final String message = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);

                    // An error message wins over a token; the request then goes out unauthorized.
                    if (!TextUtils.isEmpty(message)) {

                        PaijLog.logWarning(volleyRequest.getClass(),message);

                    } else if (!TextUtils.isEmpty(token)) {

                        PaijLog.logError(volleyRequest.getClass(), "adding auth token to request header");
                        am.setAuthToken(account, "Full access", token);

                        volleyRequest.getRequest().getHeaders().put("Authorization", "Bearer " + token);

                    } else {
                        PaijLog.logInfo(volleyRequest.getClass(), "no auth token received");
                    }

                } catch (OperationCanceledException e) {

                    PaijLog.logWarning(volleyRequest.getClass(),"OperationCanceledException while getAuthToken() - need to log the user out");
                    // A cancelled token request logs the user out, but the finally block still
                    // enqueues this request.
                    LogoutManager.getInstance(context).logoutAndAskForNewLogin(true, null);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs on every path, so once a token fetch has started the request is always
                    // enqueued exactly once, with or without the header.
                    enqueueRequest(volleyRequest);
                }
            }
        }).start();
    }

    /**
     * Logs and enqueues request.
     *
     * @param volleyRequest - request to enqueue.
     * @param <T>           - type of response object.
     */
    final <T extends ServerResponse> void enqueueRequest(final VolleyRequest<T> volleyRequest) {
        /* log request */
        logRequest(volleyRequest);

        // May run on the token thread rather than the caller's thread.
        requestQueue.add(volleyRequest.getRequest());
    }

    /* HELPERS */

    /**
     * Fetches device guid and appens it as a request param.
     *
     * @param volleyRequest The volley request to add the param to
     * @param <T>           The type of the volley response.
     */
    private <T extends ServerResponse> void addDeviceId(VolleyRequest<T> volleyRequest) {
        String deviceId = DeviceUtil.getGuid(context);

        // The param is added only when an id exists and the request asks for it; an empty id is
        // never sent.
        if (!TextUtils.isEmpty(deviceId) && volleyRequest.needsDeviceId()) {
            volleyRequest.addParam("device_id", deviceId);
        }
    }

    /**
     * Utility method that gathers required headers and adds them to the {@link VolleyRequest}, which enqueues them to the main {@link Request} object.
     * Adds two headers - locale and user agent.
     *
     * @param volleyRequest The volley request to add the headers to.
     * @param <T>           The type of the volley response.
     */
    private <T extends ServerResponse> void addHeaders(final VolleyRequest<T> volleyRequest) {

        String languageHeader = PaijURIUtil.getLocaleString();
        String agentHeader = PaijURIUtil.getUserAgent(context);

        // Empty values are skipped rather than sent as blank headers.
        if (!TextUtils.isEmpty(languageHeader)) {
            volleyRequest.addHeader("Accept-Language", languageHeader);
        }

        if (!TextUtils.isEmpty(agentHeader)) {
            volleyRequest.addHeader("User-Agent", agentHeader);
        }
    }


    /**
     * Prints all request data to android console for debugging purposes.
     */
    private <T extends ServerResponse> void logRequest(VolleyRequest<T> volleyRequest) {

        final Request<T> request = volleyRequest.getRequest();

        PaijLog.logError(volleyRequest.getClass(), "URL: " + request.getUrl());
        PaijLog.logError(volleyRequest.getClass(), String.format("ContentType: %s", request.getBodyContentType()));

        try {
            if (request.getHeaders() != null) {
                Map<String, String> headers = new HashMap<>(request.getHeaders());
                /* never log the bearer token */
                if (headers.containsKey("Authorization")) {
                    // The mask is applied to a copy, so the header map actually sent keeps the
                    // real token.
                    headers.put("Authorization", "***");
                }
                PaijLog.logError(volleyRequest.getClass(), String.format("Header: %s", headers.toString()));
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        try {
            if (request.getBody() != null) {
                // Only the body's size is logged, since the body may carry credentials.
                PaijLog.logError(volleyRequest.getClass(), String.format("Params: %d bytes", request.getBody().length));
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }
}
