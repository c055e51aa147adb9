/*
 * Base for the session managers: it holds the application context, the platform AccountManager and
 * the shared AccountManagerHelper, all obtained once in the constructor for subclasses to use.
 */
package com.zenmevo.servercommunication.managers.session;

import android.accounts.AccountManager;
import android.content.Context;

import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;

public abstract class AbstractSessionManager {
    private static final String logTag = AbstractSessionManager.class.getSimpleName();

    protected AccountManagerHelper accountManagerHelper;
    protected AccountManager accountManager;

    protected Context appContext;

    protected AbstractSessionManager(Context context) {
        // Only the application context is kept, so the long-lived singleton subclasses hold no
        // Activity.
        appContext = context.getApplicationContext();

        accountManager = AccountManager.get(appContext);
        accountManagerHelper = AccountManagerHelper.getInstance(appContext);
    }
}
