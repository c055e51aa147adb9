/*
 * Bundles the wiping of local user data into one static call; the private constructor means the
 * class has no instances.
 */
package com.zenmevo.servercommunication.managers;

import android.accounts.AccountManagerCallback;
import android.content.Context;

import com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

/**
 * Erases what the app keeps about the logged-in user.
 */
public class CleanUpManager {

    private CleanUpManager() {
    }

    /**
     * Clears the shared preferences (checkins, PIN tries, device guid), the role and the image
     * caches, then removes the account with its tokens, PIN and cached profile. The callback gets
     * the removal's future, or null when there was no account left.
     */
    public static void eraseAllUserData(Context context, AccountManagerCallback<Boolean> callback) {
        SharedPrefsUtil.clear(context);
        // Clearing the preferences does not reach the role that the UserRoleManager singleton
        // holds in memory, so the role is reset here too. This does not notify role listeners.
        UserRoleManager.getInstance(context).resetRole();

        ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance(context);
        imageLoaderExecutor.clearMemoryCache();
        imageLoaderExecutor.clearDiskCache();

        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);
        // The account is looked up at call time and removed last. The callback, not the return of
        // this method, signals that erasure has finished.
        accountManagerHelper.removeAccount(accountManagerHelper.getAccount(), callback);
    }
}
