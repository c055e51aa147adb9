package com.zenmevo.android.ui.auth.register;

import android.view.View;

import com.zenmevo.android.paymentmethods.payworks.creditcard.RegisterCreditCardDetailsFragment;
import com.zenmevo.android.ui.TabableFragment;

class RegisterPaymentMethodsActivity$2 implements View.OnClickListener {
	
	final RegisterPaymentMethodsActivity activity;
	
	
	RegisterPaymentMethodsActivity$2(RegisterPaymentMethodsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		TabableFragment fragment = new RegisterCreditCardDetailsFragment();
        fragment.setOnFragmentFinishedListener(this.activity.fragmentFinishedListener);
        // Like the PayPal path, a RESULT_OK finish of this fragment closes the screen through the
        // shared listener.
        this.activity.attachFragment(fragment, "NEW_CREDITCARD_DETAILS");
	}
	
}
