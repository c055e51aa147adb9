/*
 * Checks an entered PIN against the stored one and counts consecutive wrong entries in shared
 * preferences under "try_count", so the count survives the screen closing and reopening. A correct
 * PIN resets the count and finishes with result 300. A wrong one clears the view and shows how
 * many tries remain.
 */
package com.zenmevo.android.ui.pin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenmevo.android.R;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

public class CheckPinActivity extends BasePinActivity {

    private int wrongPinCount;

    @Override
    protected void onPinViewReady() {
        super.onPinViewReady();

        // Loaded each time the view is ready, so wrong entries from earlier visits still count
        // toward the limit.
        this.wrongPinCount = loadWrongPinCount();

        this.messageView.setText(R.string.pin_enter_pin);
    }

    private void storeWrongPinCount() {
        SharedPrefsUtil.putInt(this, "try_count", Integer.valueOf(this.wrongPinCount));
        PaijLog.logVerbose(this, "Stored wrong pin count " + this.wrongPinCount);
    }

    /**
     * 
     * @return the stored wrong pin count, 0 if not set
     * 
     */
    private int loadWrongPinCount() {
        int wrongPinCount = SharedPrefsUtil.getInt(this, "try_count", Integer.valueOf(0));
        PaijLog.logVerbose(this, "Loaded wrong pin count " + wrongPinCount);

        return wrongPinCount;
    }

    @Override
    public void onPinEntered(String pin) {
        AccountManagerHelper amh = AccountManagerHelper.getInstance(this);
        if (amh.checkPin(pin)) {
            this.wrongPinCount = 0;
            storeWrongPinCount();
            // The count is reset and stored before finishing, so the next check starts from zero.
            setResult(300);
            finish();
        } else {

            this.wrongPinCount++;

            // The fifth wrong entry in a row clears the refresh token and logs out. The count
            // starts again at 0 for the next login.
            if (this.wrongPinCount >= 5) {
                this.wrongPinCount = 0;
                storeWrongPinCount();
                // The refresh token is cleared before the logout starts.
                amh.setRefreshToken(null);
                LogoutManager.getInstance(this).logoutAndAskForNewLogin(true, null);
                finish();
            } else {
                getPinView().clearPin();
                storeWrongPinCount();

                showWrongPinDialog();
            }
        }
    }

    private void showWrongPinDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.pin_ask_to_enter_pin_again, Integer.valueOf(5 - this.wrongPinCount)))
                .setPositiveButton(getString(android.R.string.ok), new WrongPinDialogOkListener(this)).create().show();
    }

    /**
     * Only dismisses the dialog, because the PinView was already cleared before the dialog was
     * shown.
     */
    static class WrongPinDialogOkListener implements DialogInterface.OnClickListener {

        final CheckPinActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        WrongPinDialogOkListener(CheckPinActivity checkPinActivity) {
            super();
            activity = checkPinActivity;
        }
    }
}
