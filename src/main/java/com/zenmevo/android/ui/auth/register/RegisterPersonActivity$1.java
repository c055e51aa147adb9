package com.zenmevo.android.ui.auth.register;

import android.view.View;

class RegisterPersonActivity$1 implements View.OnClickListener {

	final RegisterPersonActivity activity;
	
	
	RegisterPersonActivity$1(RegisterPersonActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.validateInput()) {
            // Passing false sends the flow to payment methods after login.
            RegisterPersonActivity.register(this.activity, false);
		}	
	}
}
