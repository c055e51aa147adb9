package com.zenmevo.android.ui.auth.register;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps passwordFilled current and re-evaluates the submit button from all three flags after every
 * edit.
 */
class RegisterActivity$3 implements TextWatcher {

	final RegisterActivity activity;
	
	
	RegisterActivity$3(RegisterActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Only emptiness is tracked here; the length rule is checked on submit.
		this.activity.passwordFilled = this.activity.passwordField.getText().length() > 0;
		if (this.activity.emailFilled && this.activity.passwordFilled && this.activity.confirmPasswordFilled) {
			this.activity.submitButton.setEnabled(true);
		} else {
			this.activity.submitButton.setEnabled(false);
		}				
	}
}
