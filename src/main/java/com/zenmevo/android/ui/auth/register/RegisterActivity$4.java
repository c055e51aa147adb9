package com.zenmevo.android.ui.auth.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RegisterActivity$4 implements TextView.OnEditorActionListener {

	final RegisterActivity activity;
	
	
	RegisterActivity$4(RegisterActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the Done action is consumed; other actions return false so the default handling
		// still runs.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
            this.activity.submitButton.performClick();
            handled = true;
        }
		return handled;
	}
}
