/*
 * Keeps three flags in one process-wide object and updates them from screen starts, pauses and PIN
 * results. From those flags it decides whether to open a PIN screen over the current one. While a
 * PIN screen is open, the calling screen's navigation is locked and its content covered. A
 * verified or created PIN lifts both, and a back press on the PIN screen asks again as long as a
 * session exists. onStartActivity has to come before the pause it explains.
 */
package com.zenmevo.android.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.android.ui.pin.CheckPinActivity;
import com.zenmevo.android.ui.pin.CreatePinActivity;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.UserManager;

/**
 * Decides when the PIN is asked. PIN-secured screens report their start, pause and results here,
 * and every screen announces the activities it starts. The PIN is asked when the app comes back
 * to the foreground (a secured screen paused without an announced start and without finishing),
 * on the first secured screen of the process, and when a screen's start intent has
 * "force_pin_request". In-app navigation and results from apps the app started itself do not ask.
 */
public class PinManager {

    private static final String TAG = PinManager.class.getSimpleName();

    /**
     * Boolean extra on a secured screen's start intent. When true, it asks for the PIN once,
     * whatever the other flags say.
     */
    private static final String EXTRA_FORCE_PIN_REQUEST = "force_pin_request";
    private static final String EXTRA_CHANGE_PIN_REQUEST = "EXTRA_CHANGE_PING_REQUEST";

    /**
     * onActivityResult handles results only for REQUEST_CHECK_PIN and REQUEST_CREATE_PIN. Results
     * for REQUEST_CHANGE_PIN are passed over there.
     */
    private static final int REQUEST_CHECK_PIN = 3000;
    private static final int REQUEST_CREATE_PIN = 3001;
    private static final int REQUEST_CHANGE_PIN = 3002;

    // Results of the PIN screens: created (or change left), left with back, verified.
    private static final int RESULT_PIN_CREATED = 100;
    private static final int RESULT_PIN_LEFT = 200;
    private static final int RESULT_PIN_VERIFIED = 300;

    private static PinManager instance;

    // True at process start and after a secured screen went to the background.
    private boolean backgrounded = true;
    // An in-app start was announced; the next pause is navigation, not the app leaving.
    private boolean navigating = false;
    // A PIN screen was started and has not reported success yet.
    private boolean pinRequired = false;

    /**
     * Synchronized so two threads never create two instances, because all three flags live in this
     * one object.
     */
    public static synchronized PinManager getInstance() {
        if (instance == null) {
            instance = new PinManager();
        }
        return instance;
    }

    /**
     * Called for every start from a screen of the app; may be called twice for one start.
     */
    public void onStartActivity(Intent intent, Activity caller) {
        // Only sets the flag, so a second call for the same start changes nothing. The intent and
        // the caller are not read.
        navigating = true;
    }

    public void onActivityStarted(BaseActivity activity) {
        boolean forced = false;
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra(EXTRA_FORCE_PIN_REQUEST, false)) {
            // consumed once, so a later restart of the same screen does not ask again
            intent.removeExtra(EXTRA_FORCE_PIN_REQUEST);
            forced = true;
        }
        // Example: the first secured screen after process start still has backgrounded true, so it
        // asks even without the extra.
        boolean ask = forced || backgrounded;
        // Both flags are reset here, so the next pause is judged afresh and one trip to the
        // background asks only once.
        backgrounded = false;
        navigating = false;

        // When nothing asks but a PIN screen is still open, the newly started screen is covered
        // too, so its content stays hidden until the result.
        if (ask) {
            requestPin(activity);
        } else if (pinRequired) {
            // the PIN screen's result has not arrived yet
            lock(activity);
        }
    }

    public void onActivityPaused(BaseActivity activity) {
        // A pause counts as leaving only when no in-app start was announced, the screen is not
        // finishing and it is not changing configuration. Pressing home on a secured screen
        // therefore sets backgrounded, and rotating it does not.
        if (!navigating && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            PaijLog.logVerbose(TAG, "app left the foreground");
            backgrounded = true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, BaseActivity activity) {
        // Other request codes belong to the screen itself and are left alone.
        if (requestCode != REQUEST_CHECK_PIN && requestCode != REQUEST_CREATE_PIN) {
            return;
        }
        // Both success results clear pinRequired before unlocking, so a later start does not cover
        // the screen again.
        if (resultCode == RESULT_PIN_VERIFIED || resultCode == RESULT_PIN_CREATED) {
            pinRequired = false;
            unlock(activity);
        } else if (resultCode == RESULT_PIN_LEFT && hasSession(activity)) {
            // left with back: the screen stays covered and the PIN is asked again
            requestPin(activity);
        } else {
            // the PIN screen logged the user out
            pinRequired = false;
        }
    }

    /**
     * Asks for the PIN now.
     */
    public void checkPin(BaseActivity activity) {
        requestPin(activity);
    }

    /**
     * Lets the user set a new PIN.
     */
    public void changePin(BaseActivity activity) {
        Intent intent = new Intent(activity, CreatePinActivity.class);
        intent.putExtra(EXTRA_CHANGE_PIN_REQUEST, true);
        activity.startActivityForResult(intent, REQUEST_CHANGE_PIN);
    }

    private void requestPin(BaseActivity activity) {
        // Without a login, nothing is locked and pinRequired is cleared, so later starts do not
        // cover the screen either.
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            // without a session the secured screen sends the user to the login
            pinRequired = false;
            return;
        }
        pinRequired = true;
        // Locked before the PIN screen is started, so the secured content stays covered while it
        // opens.
        lock(activity);

        boolean stored = AccountManagerHelper.getInstance(activity).isPinStored();
        PaijLog.logVerbose(TAG, "requesting pin, stored: " + stored);
        // With a stored PIN the user is asked to enter it; without one, the user creates one
        // first. Both results come back through onActivityResult.
        if (stored) {
            activity.startActivityForResult(new Intent(activity, CheckPinActivity.class), REQUEST_CHECK_PIN);
        } else {
            activity.startActivityForResult(new Intent(activity, CreatePinActivity.class), REQUEST_CREATE_PIN);
        }
    }

    /**
     * A session lasts while the account holds a refresh token; the PIN screen clears it before
     * it logs the user out.
     */
    private boolean hasSession(BaseActivity activity) {
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            return false;
        }
        // The refresh token is read from the account's user data under "EXTRA_AUTH_REFRESH_TOKEN".
        // A missing account or an empty token means no session, so backing out of the PIN screen
        // then does not ask again.
        Account account = AccountManagerHelper.getInstance(activity).getAccount();
        return account != null && !TextUtils.isEmpty(
                AccountManager.get(activity).getUserData(account, "EXTRA_AUTH_REFRESH_TOKEN"));
    }

    // Same pairing as TabableFragment.lockActivity/unlockActivity.
    private void lock(BaseActivity activity) {
        // unlock undoes both calls made here, navigation first and then content, on the same
        // activity.
        activity.onLockNavigation();
        activity.onCoverContent();
    }

    private void unlock(BaseActivity activity) {
        activity.onUnlockNavigation();
        activity.onUncoverContent();
    }
}
