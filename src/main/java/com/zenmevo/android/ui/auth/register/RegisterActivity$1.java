package com.zenmevo.android.ui.auth.register;

import android.view.View;

import com.zenmevo.core.util.PaijLog;

/**
 * Submit handler. It moves on only when validateInput passes; otherwise the errors set by
 * validation stay visible on the fields.
 */
class RegisterActivity$1 implements View.OnClickListener {
	
	final RegisterActivity activity;
	
	
	RegisterActivity$1(RegisterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.validateInput()) {
            PaijLog.logVerbose(this, "User input is valid.");
            this.activity.launchRegisterPerson();
		} else {
            PaijLog.logVerbose(this, "User input is not valid.");
        }
	}
	
}
