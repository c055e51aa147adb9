package com.zenmevo.android.ui.auth.register;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps lastNameFilled current and enables both register buttons only while both name fields hold
 * text. Whitespace counts as text here.
 */
class RegisterPersonActivity$5 implements TextWatcher {

	final RegisterPersonActivity activity;
	
	
	RegisterPersonActivity$5(RegisterPersonActivity activity) {
		super();
		this.activity = activity;
	}

	@Override 
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ignore
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// ignore
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (this.activity.lastNameField.getText().length() > 0) {
            this.activity.lastNameFilled = true;
		} else {
            this.activity.lastNameFilled = false;
		}

        if (this.activity.firstNameFilled && this.activity.lastNameFilled) {
            this.activity.registerButton.setEnabled(true);
            this.activity.registerWithAvatarButton.setEnabled(true);
		} else {
            this.activity.registerButton.setEnabled(false);
            this.activity.registerWithAvatarButton.setEnabled(false);
		}				
	}
}
