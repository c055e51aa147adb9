package com.zenmevo.android.ui.auth.register;

import android.view.View;

class RegisterPersonActivity$2 implements View.OnClickListener {

	final RegisterPersonActivity activity;
	
	
	RegisterPersonActivity$2(RegisterPersonActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.validateInput()) {
            // Passing true sends the flow to the store screen after login.
            RegisterPersonActivity.register(this.activity, true);
		}
	}
}
