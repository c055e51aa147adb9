package com.zenmevo.android.ui.pin;

import android.content.DialogInterface;

/**
 * OK button of the wrong-PIN dialog. It only dismisses, since the PIN view was already cleared.
 */
class CheckPinActivity$1 implements DialogInterface.OnClickListener {

    final CheckPinActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    CheckPinActivity$1(CheckPinActivity checkPinActivity) {
        super();
        activity = checkPinActivity;
    }
}
