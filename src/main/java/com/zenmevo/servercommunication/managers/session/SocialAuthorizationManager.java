/*
 * Stores a user's authorizations as a JSON string in the current device account's user data, under
 * the authorizations key; UserManager.saveUser calls it after each profile save.
 */
package com.zenmevo.servercommunication.managers.session;

import android.content.Context;

import com.zenmevo.servercommunication.models.Authorization;
import com.zenmevo.servercommunication.util.GsonUtil;

import java.util.List;

@Deprecated
public class SocialAuthorizationManager extends AbstractSessionManager {
    private static final String logTag = SocialAuthorizationManager.class.getSimpleName();

    private static SocialAuthorizationManager instance;

    private SocialAuthorizationManager(Context context) {
        super(context);
    }

    public static SocialAuthorizationManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocialAuthorizationManager(context);
        }
        return instance;
    }

    /**
     * Overwrites any earlier value; the account comes from the helper, so an account must exist on
     * the device.
     */
    public void saveAuthorizations(List<Authorization> authorizations) {
        accountManager.setUserData(accountManagerHelper.getAccount(), "authorizations",
                                   GsonUtil.toJsonTree(authorizations).toString());
    }
}
