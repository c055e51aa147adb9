package com.zenmevo.android.ui.auth.register;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps confirmPasswordFilled current and re-evaluates the submit button from all three flags.
 */
class RegisterActivity$5 implements TextWatcher {

	final RegisterActivity activity;
	
	
	RegisterActivity$5(RegisterActivity activity) {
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
		// Editing the confirmation clears any mismatch error left on the password field.
		activity.passwordField.setError(null);
		activity.confirmPasswordFilled = activity.confirmPasswordField.getText().length() > 0;
		if (activity.emailFilled && activity.passwordFilled && activity.confirmPasswordFilled) {
			activity.submitButton.setEnabled(true);
		} else {
			activity.submitButton.setEnabled(false);
		}				
	}
}
