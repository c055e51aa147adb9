/*
 * Base screen that adds screen protection, PIN lifecycle hooks and user or store update broadcasts
 * to its subclasses. onCreate sets FLAG_SECURE and registers for role changes, and onDestroy
 * removes that listener. onStart, onPause and onActivityResult forward to PinManager. Two
 * receivers are registered in onResume and unregistered in onPause; they either call the update
 * hooks directly or fetch the profile first. onResume also sends a user who is not logged in to a
 * new login.
 */
package com.zenmevo.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zenmevo.android.managers.PinManager;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.User;

public abstract class PinSecuredActivity extends BaseActivity
        implements UserRoleManager.UserRoleChangeListener {

    private static final String logTag = PinSecuredActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set FLAG_SECURE for all inherited classes
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The listener is added once per instance, at creation, and removed in onDestroy.
        UserRoleManager.getInstance(this).addListener(this);
    }

    /**
     * PinManager is told about every start of a subclass screen and gets the activity itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PinManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the calls balanced, so broadcasts
        // arrive only while the screen is resumed.
        IntentFilter intentFilter =
                new IntentFilter("com.zenmevo.android.RECEIVE_UPDATE_USER_ACTION");
        intentFilter.addAction(
                "com.zenmevo.android.RECEIVE_UPDATE_USER_INFORMATION_CHANGED");
        registerReceiver(updateUserReceiver, intentFilter);

        IntentFilter intentFilterStore =
                new IntentFilter("com.zenmevo.android.RECEIVE_UPDATE_STORE_ACTION");
        intentFilterStore.addAction(
                "com.zenmevo.android.RECEIVE_UPDATE_STORE_INFORMATION_CHANGED");
        registerReceiver(storeUpdateReceiver, intentFilterStore);

        super.onResume();

        // A screen resumed without a logged-in user is logged out and asked to log in again with
        // true; otherwise any loading dialog left open is dismissed.
        if (!UserManager.getInstance(this).isLoggedIn()) {
            PaijLog.logInfo(logTag, "user not logged in, redirect to onboarding");
            LogoutManager.getInstance(this).logoutAndAskForNewLogin(true, null);
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onPause() {
        // These calls must match the registrations in onResume, because Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        unregisterReceiver(updateUserReceiver);
        unregisterReceiver(storeUpdateReceiver);

        super.onPause();
        PinManager.getInstance().onActivityPaused(this);
    }

    /**
     * The listener added in onCreate is released here, so a destroyed screen gets no role changes.
     */
    @Override
    protected void onDestroy() {
        UserRoleManager.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the one for request code 998 below, is also forwarded to
        // PinManager with this activity.
        PinManager.getInstance().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only ACTION_VIEW intents whose browser application id extra equals this package are
        // started for a result; all other intents start normally.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW) &&
                TextUtils.equals(getApplicationContext().getPackageName(),
                        intent.getStringExtra("com.android.browser.application_id"))) {
            // Linkify links started from within this app are launched for a result
            PaijLog.logVerbose(logTag, "found Linkify link in: " + intent);
            startActivityForResult(intent, 998);
        } else {
            super.startActivity(intent);
        }
    }

    public void checkPin() {
        PinManager.getInstance().checkPin(this);
    }

    public void changePin() {
        PinManager.getInstance().changePin(this);
    }

    /**
     * NavigationDrawerActivity overrides this to reload the user.
     */
    @Override
    public void onUserRoleChanged(UserRole userRole) {
        // default implementation
    }

    /**
     * These hooks only log here; subclasses override them to refresh their views.
     */
    protected void onUserUpdateReceived(Intent intent) {
        PaijLog.logError(this, "onReceivedUpdateUser");
    }

    protected void onStoreUpdateReceived(Intent intent) {
        PaijLog.logError(this, "onReceivedUpdateStore");
    }

    private BroadcastReceiver updateUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The INFORMATION_CHANGED action calls the hook at once. The plain update action first
            // fetches the user profile and calls the hook only if the fetch succeeds; intent is
            // final so the callback can pass it on.
            if (intent.getAction()
                    .equals("com.zenmevo.android.RECEIVE_UPDATE_USER_INFORMATION_CHANGED")) {
                onUserUpdateReceived(intent);
            } else {
                UserManager.getInstance(context).fetchUserProfile(new UserManager.UserUpdateListener() {
                    @Override
                    public void onUserUpdated(User user) {
                        onUserUpdateReceived(intent);
                    }

                    @Override
                    public void onUserUpdateFailed() {
                        // ignore background operation
                    }
                });
            }
        }
    };
    /**
     * Works like updateUserReceiver, but calls onStoreUpdateReceived. A store update also fetches
     * the user profile, since UserManager holds the store data.
     */
    private BroadcastReceiver storeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(
                    "com.zenmevo.android.RECEIVE_UPDATE_STORE_INFORMATION_CHANGED")) {
                onStoreUpdateReceived(intent);
            } else {
                UserManager.getInstance(context).fetchUserProfile(new UserManager.UserUpdateListener() {
                    @Override
                    public void onUserUpdated(User user) {
                        onStoreUpdateReceived(intent);
                    }

                    @Override
                    public void onUserUpdateFailed() {
                        // ignore background operation
                    }
                });
            }
        }
    };
}
