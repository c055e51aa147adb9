/*
 * Serves the app's account type to the account manager, which keeps both tokens: the access token
 * in its token cache and the refresh token as account user data under "EXTRA_AUTH_REFRESH_TOKEN".
 * getAuthToken tries three things in order: the cached access token, then a refresh through the
 * request executor, then the login screen. A successful refresh writes both new tokens back into
 * the account manager. A refresh the server rejects as invalid_grant clears the stored refresh
 * token, so the next call goes straight to the login screen.
 */
package com.zenmevo.servercommunication.managers.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.R;
import com.zenmevo.servercommunication.RequestError;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.request.post.OAuthTokenRequest;
import com.zenmevo.servercommunication.response.OAuthTokenResponse;

/**
 * The authenticator of the app's account type. The account manager calls it when it holds no
 * token for the account (e.g. after invalidateToken): it then gets a new access token with the
 * stored refresh token. Adding an account, or an account without refresh token, leads to the
 * login screen.
 */
public class PaijAccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String logTag = PaijAccountAuthenticator.class.getSimpleName();

    /**
     * The application context, not the service, is kept because the refresh listener uses it after
     * getAuthToken has already returned.
     */
    private final Context context;

    public PaijAccountAuthenticator(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Only this path sets EXTRA_AUTH_ADD_NEW_ACCOUNT to true. The required features and
        // options are ignored.
        return createLoginBundle(response, accountType, authTokenType, true);
    }

    /**
     * Answers at once with a cached token; otherwise the refresh runs asynchronously and its result
     * reaches the account manager through the response.
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,
                               Bundle options) {
        final AccountManager accountManager = AccountManager.get(context);

        // The peek only reads the account manager's cache and makes no network call, so a cached
        // token is answered at once, in the returned bundle.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(authToken)) {
            return createTokenBundle(account, authToken);
        }

        // Read from the same user-data key that a successful refresh writes and that an
        // invalid_grant error clears.
        final String refreshToken = accountManager.getUserData(account, "EXTRA_AUTH_REFRESH_TOKEN");
        if (TextUtils.isEmpty(refreshToken)) {
            // No stored refresh token, for example after invalid_grant cleared it, means login is
            // the only way left. The login screen gets false for EXTRA_AUTH_ADD_NEW_ACCOUNT
            // because the account already exists.
            return createLoginBundle(response, account.type, authTokenType, false);
        }

        PaijLog.logDebug(logTag, "getAuthToken > refreshing the access token");
        // The anonymous subclass replaces only the body, with a refresh_token grant. It captures
        // the refresh token read above.
        final OAuthTokenRequest refreshRequest = new OAuthTokenRequest(null, null) {
            @Override
            protected String getJsonBody() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("grant_type", "refresh_token");
                jsonObject.addProperty("refresh_token", refreshToken);
                return jsonObject.toString();
            }
        };
        final ExecutorListener<OAuthTokenResponse> refreshListener = new ExecutorListener<OAuthTokenResponse>() {
            @Override
            public void onResponse(OAuthTokenResponse tokenResponse) {
                // Both tokens are stored before the result is sent, so a later peekAuthToken finds
                // the new access token without another refresh.
                accountManager.setAuthToken(account, authTokenType, tokenResponse.getAccessToken());
                accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", tokenResponse.getRefreshToken());
                response.onResult(createTokenBundle(account, tokenResponse.getAccessToken()));
            }

            @Override
            public void onError(String data) {
                PaijLog.logWarning(logTag, "getAuthToken > refresh failed: " + data);
                RequestError requestError = null;
                try {
                    // Gson returns null for null input and throws on text that is not JSON. In
                    // both cases requestError stays null and the stored refresh token is kept.
                    requestError = new Gson().fromJson(data, RequestError.class);
                } catch (JsonSyntaxException e) {
                    // not an error body
                }
                // A refresh token the server rejects is of no further use
                if (requestError != null && "invalid_grant".equals(requestError.getError())) {
                    accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", null);
                }
                // Every refresh failure reaches the caller as ERROR_CODE_NETWORK_ERROR, with the
                // raw error data as its message when there is any.
                response.onError(AccountManager.ERROR_CODE_NETWORK_ERROR, data != null ? data : "refresh failed");
            }
        };
        // The account manager calls in on a binder thread; requests start on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, after getAuthToken has already returned null.
                RequestExecutor.getInstance(context).execute(refreshRequest, refreshListener);
            }
        });
        // A null return tells the account manager that the answer will come later through
        // response.onResult or response.onError.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Gives the same label for every token type.
        return context.getString(R.string.auth_label_readwrite);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        // Sends the user back to the login screen for the existing account, so
        // EXTRA_AUTH_ADD_NEW_ACCOUNT is false.
        return createLoginBundle(response, account.type, authTokenType, false);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Not supported: callers get the exception instead of a result.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Answers false for any list of features, so no account of this type counts as having a
        // requested feature.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses the keys the account manager reads from a token result: account name, account type and
     * token. The getAuthToken paths use it for both the immediate answer and the answer sent
     * later.
     */
    private Bundle createTokenBundle(Account account, String authToken) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    /**
     * The login screen gets the extras that LoginManager.storeOAuthToken reads back.
     */
    private Bundle createLoginBundle(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                     boolean addNewAccount) {
        // The action comes from a string resource. setPackage limits the intent to activities in
        // this app's own package.
        Intent intent = new Intent(context.getString(R.string.ACTION_ACCOUNT_AUTHENTICATOR));
        intent.setPackage(context.getPackageName());
        // The response goes with the intent so the login screen can hand its result to the waiting
        // account manager call.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra("EXTRA_AUTH_TOKEN_TYPE", authTokenType);
        intent.putExtra("EXTRA_AUTH_ADD_NEW_ACCOUNT", addNewAccount);

        Bundle result = new Bundle();
        // Under KEY_INTENT, the account manager treats the result as a screen to show rather than
        // as a token.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}
