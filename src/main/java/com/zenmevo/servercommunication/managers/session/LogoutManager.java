/*
 * Ends user sessions in three ways. logout cancels pending requests, removes the account and
 * resets the user role. logoutAndAskForNewLogin also clears the refresh token and revokes the
 * token on a manual logout. When no refresh token is then stored, it erases all user data and
 * opens the login screen; when there is no account, it opens that screen at once. revokeToken asks
 * the server to revoke the access token, invalidates it locally whatever the outcome, and erases
 * user data without opening the login screen.
 */
package com.zenmevo.servercommunication.managers.session;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExtendedExecutorListener;
import com.zenmevo.servercommunication.R;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.CleanUpManager;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.request.post.OAuthTokenRevokeRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class LogoutManager extends AbstractSessionManager {
    static final String logTag = LogoutManager.class.getSimpleName();

    private static LogoutManager instance;

    private UserManager userManager;

    public LogoutManager(Context context) {
        super(context);

        userManager = UserManager.getInstance(context);
    }

    public static LogoutManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogoutManager(context);
        }
        return instance;
    }

    public void logout(AccountManagerCallback<Boolean> callback) {
        if (userManager.isLoggedIn()) {
            PaijLog.logDebug(this, "Logging out...");

            // Queued requests are cancelled before the account is removed; the callback goes to
            // the account removal.
            RequestExecutor.getInstance(appContext).cancelAll();

            accountManagerHelper.removeAccount(accountManagerHelper.getAccount(), callback);
            UserRoleManager.getInstance(appContext).resetRole();
        }
    }

    public void logoutAndAskForNewLogin(boolean isUnauthorized, AccountManagerCallback<Boolean> callback) {
        PaijLog.logDebug(logTag, "logoutAndAskForNewLogin");

        if (userManager.isLoggedIn()) {
            // On a manual logout the token is revoked and the refresh token deleted
            if (!isUnauthorized) {
                PaijLog.logVerbose(logTag, "logoutAndAskForNewLogin > manual logout - revoking token and delete refreshToken");
                // This runs before the check below, which reads the stored refresh token to decide
                // whether data is erased.
                accountManagerHelper.setRefreshToken(null);
                doRevokeToken(callback);
            }

            // The logout only starts when no refresh token is stored
            String refreshToken = accountManager.getUserData(AccountManagerHelper.getInstance(appContext).getAccount(),
                "EXTRA_AUTH_REFRESH_TOKEN");
            // TextUtils.isEmpty treats null and empty alike; when a refresh token is still stored,
            // nothing is erased and the account stays.
            if (TextUtils.isEmpty(refreshToken)) {
                PaijLog.logVerbose(logTag, "logoutAndAskForNewLogin > refreshToken not stored - start logout");
                clearAccountAndNotify(callback, isUnauthorized, true);
            } else {
                PaijLog.logVerbose(logTag, "logoutAndAskForNewLogin > refreshToken stored - abort logout");
            }

        } else {
            // There is no account to clear, so the callback runs with a null future, which callers
            // must accept, and the login screen opens.
            if (callback != null) callback.run(null);
            launchAuthenticator(isUnauthorized);
        }
    }

    public void revokeToken() {
        doRevokeToken(null);
    }

    private void doRevokeToken(final AccountManagerCallback<Boolean> callback) {
        if (userManager.isLoggedIn()) {
            // The token is read from the cache without a server call, under the same type
            // LoginManager stores by default; it is null if none is cached.
            final String token = accountManager.peekAuthToken(accountManagerHelper.getAccount(), "Full access");
            RequestExecutor.getInstance(appContext).execute(new OAuthTokenRevokeRequest(token), new ExtendedExecutorListener<DefaultResponse>() {
                @Override
                public void onResponse(DefaultResponse response) {
                    onRevokeFinished();
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    onRevokeFinished();
                }

                private void onRevokeFinished() {
                    // Whatever the server answered, the token is invalidated locally
                    // and the user data is erased
                    accountManagerHelper.invalidateToken(token);
                    // The data is erased without opening the login screen, since the launch flag
                    // is false.
                    clearAccountAndNotify(callback, false, false);
                }
            });
        }
    }

    /**
     * Erases all user data through CleanUpManager; only when its callback reports completion is
     * the future passed on and, if asked, the login screen opened, so the screen appears after
     * removal.
     */
    final void clearAccountAndNotify(final AccountManagerCallback<Boolean> callback, final boolean isUnauthorized, final boolean launchAuthenticator) {
        CleanUpManager.eraseAllUserData(appContext, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                PaijLog.logError(logTag, "logoutAndAskForNewLogin > AccountManager has finished removing the Account");

                if (callback != null) callback.run(accountManagerFuture);

                if (launchAuthenticator)
                    launchAuthenticator(isUnauthorized);
            }
        });
    }

    /**
     * Starting from an application context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK drops the
     * existing back stack; EXTRA_AUTH_FORCED_LOGOUT tells the screen that the logout came from the
     * unauthorized case.
     */
    public void launchAuthenticator(boolean isUnauthorized) {
        Intent intent = new Intent(appContext.getString(R.string.ACTION_ACCOUNT_AUTHENTICATOR));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isUnauthorized) {
            intent.putExtra("EXTRA_AUTH_FORCED_LOGOUT", true);
        }
        appContext.startActivity(intent);
    }
}
