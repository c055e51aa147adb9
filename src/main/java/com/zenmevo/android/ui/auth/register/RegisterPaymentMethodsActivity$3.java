package com.zenmevo.android.ui.auth.register;

import android.view.View;

class RegisterPaymentMethodsActivity$3 implements View.OnClickListener {
	
	final RegisterPaymentMethodsActivity activity;
	
	
	RegisterPaymentMethodsActivity$3(RegisterPaymentMethodsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// The back image behaves exactly like the system back press.
		this.activity.onBackPressed();
	}
	
}
