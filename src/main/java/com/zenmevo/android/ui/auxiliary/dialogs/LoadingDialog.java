/*
 * Wraps a ProgressDialog so it can be shown and dismissed from any thread without duplicates. show
 * does nothing if a dialog is already showing or the activity is finishing. Otherwise it marks a
 * request and posts creation to the UI thread. dismiss clears that mark, so a dismiss that comes
 * before the posted creation prevents the dialog from appearing.
 */
package com.zenmevo.android.ui.auxiliary.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zenmevo.core.util.PaijLog;

public class LoadingDialog {

    ProgressDialog progressDialog;
    /**
     * Cleared by dismiss(), so a dismiss() that comes before the posted show has run cancels it.
     */
    volatile boolean showRequested;

    public void show(final Activity activity, final int messageResId, final boolean cancelable) {
        // A second show while a dialog is visible is dropped, so each visible dialog needs just
        // one dismiss.
        if ((progressDialog == null) || (!progressDialog.isShowing())) {
            if (!activity.isFinishing()) {
                showRequested = true;
                // runOnUiThread runs the block at once when called on the UI thread, and in that
                // case the dialog exists before show returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showRequested) {
                            progressDialog = ProgressDialog.show(activity, null, activity.getString(messageResId), true,
                                    cancelable);
                        }
                    }
                });
            } else {
                PaijLog.logVerbose("LoadingDialog", "ProgressDialog null, already shown or activity is finishing - aborting");
            }
        } else {
            PaijLog.logVerbose("LoadingDialog", "ProgressDialog null, already shown or activity is finishing - aborting");
        }
    }

    public void dismiss() {
        showRequested = false;
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            // Clearing the reference makes getProgressDialog return null and lets the next show
            // create a fresh dialog.
            progressDialog = null;
        }
    }

    public ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

}
