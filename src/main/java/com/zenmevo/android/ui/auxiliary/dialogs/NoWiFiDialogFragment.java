/*
 * Builds a two-button alert with Wi-Fi title and message strings. OK calls
 * LocationUtil.openLocationSettings with the activity. Cancel has no listener, so it simply closes
 * the dialog. All content is created in onCreateDialog, with no custom view.
 */
package com.zenmevo.android.ui.auxiliary.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.util.LocationUtil;

/**
 * DialogFragment for showing an {@link android.app.AlertDialog} including buttons to go to the device settings and decline.
 */
public class NoWiFiDialogFragment extends AbstractDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.noWiFiDialog_title).setMessage(R.string.noWiFiDialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened through LocationUtil, the same call
                        // NoGPSDialogFragment makes.
                        LocationUtil.openLocationSettings(getActivity());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

}
