package com.zenmevo.android.ui.auth.register;

import android.view.View;

import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.ui.TabableFragment;

class RegisterPaymentMethodsActivity$1 implements View.OnClickListener {
	
	final RegisterPaymentMethodsActivity activity;
	
	
	RegisterPaymentMethodsActivity$1(RegisterPaymentMethodsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		TabableFragment fragment = new RegisterPayPalFragment();
        fragment.setOnFragmentFinishedListener(this.activity.fragmentFinishedListener);
        // Finishing this fragment with RESULT_OK closes the screen through the shared listener;
        // the tag identifies the attached fragment.
        this.activity.attachFragment(fragment, "ADD_PAYPAL_ACCOUNT");
	}
	
}
