/*
 * Signs a user in against the server and sets up the device account. login refuses to run when an
 * account exists, then sends the intent's account name and password as an OAuth token request. On
 * success, the access and refresh tokens are merged into the same intent. storeOAuthToken then
 * finds or creates the account, stores both tokens on it and registers the device. A failed device
 * registration revokes the token again. A registered device leads to a profile fetch, after which
 * the listener gets the intent.
 */
package com.zenmevo.servercommunication.managers.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.post.OAuthTokenRequest;
import com.zenmevo.servercommunication.response.OAuthTokenResponse;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

public class LoginManager extends AbstractSessionManager {
    static final String logTag = LoginManager.class.getSimpleName();
    private static LoginManager instance;

    UserManager userManager;

    private LoginManager(Context context) {
        super(context);

        userManager = UserManager.getInstance(context);
    }

    /**
     * Built on the first call and returned to every later caller; the context passed to later
     * calls is ignored.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    public void login(final Intent intent, final LoginListener listener) {
        doLogin(intent, listener);
    }

    private void doLogin(final Intent intent, final LoginListener listener) {
        // An existing account counts as logged in, so the listener gets an error and no request is
        // sent.
        if (userManager.isLoggedIn()) {
            if (listener != null) listener.onLoginError("Already logged in");
        } else {
            PaijLog.logDebug(logTag, "Logging in...");

            String authAccount = intent.getStringExtra("authAccount");
            String password = intent.getStringExtra("password");

            // Collects either the tokens or an error message; notifyResult chooses the outcome
            // only by whether the errorMessage key is present.
            final Bundle extras = new Bundle();

            RequestExecutor.getInstance(appContext).execute(new OAuthTokenRequest(authAccount, password), new ExecutorListener<OAuthTokenResponse>() {
                @Override
                public void onResponse(OAuthTokenResponse response) {
                    if (response.isSuccess()) {
                        extras.putString(AccountManager.KEY_AUTHTOKEN, response.getAccessToken());
                        extras.putString("EXTRA_AUTH_REFRESH_TOKEN", response.getRefreshToken());
                        notifyResult();
                    } else {
                        // A failed response goes through onError with its token type as the
                        // message, so it ends as a login error.
                        onError(response.getTokenType());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    extras.putString("errorMessage", errorMessage);
                    notifyResult();
                }

                private void notifyResult() {
                    if (extras.containsKey("errorMessage")) {
                        if (listener != null) listener.onLoginError(extras.getString("errorMessage"));
                    } else {
                        // Merging the tokens into the caller's intent lets storeOAuthToken read
                        // the account name and tokens from one place, and onLoginSuccess later
                        // receives this same intent.
                        intent.putExtras(extras);
                        storeOAuthToken(intent, listener);
                    }
                }
            });
        }
    }

    final void storeOAuthToken(final Intent intent, final LoginListener listener) {
        PaijLog.logError(logTag, "storeOAuthToken");
        String authAccount = intent.getStringExtra("authAccount");
        String password = intent.getStringExtra("password");

        String accountType;

        // Falls back to the helper's default account type when the intent names none.
        if (intent.getStringExtra("accountType") != null) {
            accountType = intent.getStringExtra("accountType");
        } else {
            accountType = accountManagerHelper.resolveAccountType(null);
        }

        // Creating the account on the device and setting the auth token we got
        Account account = accountManagerHelper.findAccount(authAccount, accountType);

        // A new account is added when none matches this name and type, or when
        // EXTRA_AUTH_ADD_NEW_ACCOUNT forces it; it is added with no password and no user data.
        if (account == null || intent.getBooleanExtra("EXTRA_AUTH_ADD_NEW_ACCOUNT", false)) {
            PaijLog.logError(logTag, "finishLogin > addAccountExplicitly");
            account = new Account(authAccount, accountType);
            accountManager.addAccountExplicitly(account, null, null);
        }

        String authTokenType;

        if (intent.getStringExtra("EXTRA_AUTH_TOKEN_TYPE") != null) {
            authTokenType = intent.getStringExtra("EXTRA_AUTH_TOKEN_TYPE");
        } else {
            // LogoutManager peeks the token for revocation under this same type, so the two must
            // stay equal.
            authTokenType = "Full access";
        }

        accountManager.setAuthToken(account, authTokenType, intent.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        // The refresh token is kept as account user data under this key; LogoutManager reads it
        // there to decide whether a logout goes ahead.
        accountManager.setUserData(account, "EXTRA_AUTH_REFRESH_TOKEN", intent.getStringExtra("EXTRA_AUTH_REFRESH_TOKEN"));

        // Device registration starts only after both tokens are stored.
        registerDevice(intent, listener);
    }

    private void registerDevice(final Intent intent, final LoginListener listener) {
        DeviceUtil.createDevice(appContext, new DeviceUtil.CreateDeviceCallback() {

            @Override
            public void onFailure() {
                PaijLog.logWarning(logTag, "onFailedToCreateDevice - do logout");
                // Without a registered device the session is rolled back: the token just stored is
                // revoked on the server and the user data is erased.
                LogoutManager.getInstance(appContext).revokeToken();
                if (listener != null)
                    listener.onLoginError("ERROR_REGISTER_DEVICE");
            }

            @Override
            public void onSuccess() {
                PaijLog.logDebug(logTag, "got token and GCM regID - login complete");
                // After we got the device token we load the user profile and cache it
                userManager.fetchUserProfile(new UserManager.UserUpdateListener() {
                    @Override
                    public void onUserUpdated(User user) {
                        notifyUpdated();
                    }

                    @Override
                    public void onUserUpdateFailed() {
                        notifyUpdated();
                    }

                    private void notifyUpdated() {
                        if (listener != null)
                            listener.onLoginSuccess(intent);
                    }
                });
            }
        });
    }

    /**
     * On success it receives the caller's intent, which by then carries the tokens; on failure it
     * receives a message such as ERROR_REGISTER_DEVICE.
     */
    public interface LoginListener {
        void onLoginSuccess(Intent intent);

        void onLoginError(String message);
    }

}
