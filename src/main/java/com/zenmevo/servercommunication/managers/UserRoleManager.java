/*
 * Keeps one UserRole for the process, read from shared preferences on first use and written back
 * on every change. switchRole and updateMerchantRole go through setRole, which stores and notifies
 * only on an actual change; resetRole stores without notifying. Listeners sit in a weak set, so a
 * caller must keep its own reference to a listener for it to stay registered.
 */
package com.zenmevo.servercommunication.managers;

import android.content.Context;

import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the role the user acts in, PRIVATE or MERCHANT, keeps it in the shared preferences and
 * tells the listeners when it changes.
 */
public class UserRoleManager {

    private static UserRoleManager instance;

    private final Context appContext;
    private UserRole role;

    /**
     * Held weakly, so a listening activity that is gone drops out by itself.
     */
    private final Set<UserRoleChangeListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<UserRoleChangeListener, Boolean>());

    private UserRoleManager(Context context) {
        appContext = context.getApplicationContext();
        // A role never stored defaults to PRIVATE. The stored value is the enum's name, as setRole
        // and resetRole write it.
        role = UserRole.valueOf(SharedPrefsUtil.getString(appContext, "user_role", UserRole.PRIVATE.name()));
    }

    public static synchronized UserRoleManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserRoleManager(context);
        }
        return instance;
    }

    public UserRole getRole() {
        return role;
    }

    public void addListener(UserRoleChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UserRoleChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Switches PRIVATE to MERCHANT when the user has a merchant, and MERCHANT back to PRIVATE.
     */
    public void switchRole(User user) {
        // PRIVATE with a merchant becomes MERCHANT, and PRIVATE without one stays PRIVATE with no
        // listener told. MERCHANT becomes PRIVATE without reading user, because && stops at the
        // first test.
        setRole(role == UserRole.PRIVATE && user.getMerchant() != null ? UserRole.MERCHANT : UserRole.PRIVATE);
    }

    /**
     * A newly created merchant makes the user act as that merchant.
     */
    public void updateMerchantRole(Merchant merchant) {
        if (merchant != null) {
            setRole(UserRole.MERCHANT);
        }
    }

    /**
     * Back to PRIVATE on logout, without telling the listeners.
     */
    public void resetRole() {
        role = UserRole.PRIVATE;
        SharedPrefsUtil.putString(appContext, "user_role", role.name());
    }

    private void setRole(UserRole newRole) {
        if (newRole != role) {
            role = newRole;
            SharedPrefsUtil.putString(appContext, "user_role", role.name());
            // Listeners are called on a copy, so one may add or remove listeners while being
            // notified, and entries cleared from the weak set cannot disturb the loop.
            for (UserRoleChangeListener listener : new ArrayList<UserRoleChangeListener>(listeners)) {
                listener.onUserRoleChanged(role);
            }
        }
    }

    public interface UserRoleChangeListener {
        void onUserRoleChanged(UserRole role);
    }
}
