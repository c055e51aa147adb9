/*
 * Wraps the Android AccountManager for this app's account and is created once per process with the
 * application context. Every lookup goes through getAccount, which takes the first account of the
 * app's type, so token and PIN calls all act on that one account. With no account, reads give null
 * and writes do nothing. Tokens are invalidated in the account manager's cache, while the refresh
 * token and the PIN are user data entries.
 */
package com.zenmevo.servercommunication.managers.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.text.TextUtils;

import com.zenmevo.servercommunication.R;
import com.zenmevo.servercommunication.exceptions.PinIsNotStoredException;

import java.util.Map;

/**
 * Process-wide access to the one account of this app on the device (type R.string.ACCOUNT_TYPE).
 * The refresh token and the PIN are kept in the account's user data.
 */
public class AccountManagerHelper {
    private static AccountManagerHelper instance;

    private final Context appContext;
    private final AccountManager accountManager;

    private AccountManagerHelper(Context context) {
        appContext = context.getApplicationContext();
        // The application context outlives any activity, so the singleton can keep it.
        accountManager = AccountManager.get(appContext);
    }

    public static synchronized AccountManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManagerHelper(context);
        }
        return instance;
    }

    /**
     * An empty type stands for the account type of this app.
     */
    public String resolveAccountType(String accountType) {
        return TextUtils.isEmpty(accountType) ? appContext.getString(R.string.ACCOUNT_TYPE) : accountType;
    }

    /**
     * The first account of this app's type, or null when there is none.
     */
    public Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(resolveAccountType(null));
        // With several accounts of this type, the first one the account manager returns is used.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    public Account findAccount(String name, String accountType) {
        for (Account account : accountManager.getAccountsByType(resolveAccountType(accountType))) {
            // A null name matches nothing, so findAccount then returns null.
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Removes the account; the callback gets the result on the main thread. Without an account the
     * callback runs at once with a null future.
     */
    public void removeAccount(Account account, AccountManagerCallback<Boolean> callback) {
        if (account != null) {
            accountManager.removeAccount(account, callback, null);
        } else if (callback != null) {
            callback.run(null);
        }
    }

    /**
     * The name of the account, or null when there is none.
     */
    public String getAccountName() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    /**
     * Drops the token from the account manager's cache, so the next getAuthToken asks the
     * authenticator for a fresh one.
     */
    public void invalidateToken(String token) {
        if (token != null) {
            accountManager.invalidateAuthToken(resolveAccountType(null), token);
        }
    }

    /**
     * Invalidates the token of the "Authorization: Bearer <token>" header, if the headers hold one.
     */
    public void invalidateToken(Map<String, String> headers) {
        String authorization = headers != null ? headers.get("Authorization") : null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            // For example, "Bearer abc123" gives "abc123". The prefix test is case-sensitive, so
            // "bearer abc123" or any other scheme is left alone.
            invalidateToken(authorization.substring("Bearer ".length()));
        }
    }

    /**
     * A null token deletes the stored one, which lets a forced logout go ahead.
     */
    public void setRefreshToken(String refreshToken) {
        setUserData("EXTRA_AUTH_REFRESH_TOKEN", refreshToken);
    }

    public void storePin(String pin) {
        setUserData("EXTRA_AUTH_PIN", pin);
    }

    public boolean isPinStored() {
        // No account, no PIN and an empty PIN all count as not stored.
        return !TextUtils.isEmpty(getUserData("EXTRA_AUTH_PIN"));
    }

    /**
     * @throws PinIsNotStoredException when no PIN was stored for the account
     */
    public boolean checkPin(String pin) {
        String storedPin = getUserData("EXTRA_AUTH_PIN");
        // This also throws when there is no account at all, since getUserData then returns null.
        if (TextUtils.isEmpty(storedPin)) {
            throw new PinIsNotStoredException();
        }
        // The pin must equal the stored string exactly; a null pin gives false.
        return storedPin.equals(pin);
    }

    private String getUserData(String key) {
        Account account = getAccount();
        return account != null ? accountManager.getUserData(account, key) : null;
    }

    private void setUserData(String key, String value) {
        Account account = getAccount();
        if (account != null) {
            // Without an account the value is dropped without notice, so storePin and
            // setRefreshToken must run after the account exists.
            accountManager.setUserData(account, key, value);
        }
    }
}
