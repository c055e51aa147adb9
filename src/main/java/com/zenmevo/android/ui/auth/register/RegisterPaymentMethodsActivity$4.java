package com.zenmevo.android.ui.auth.register;

import android.app.Activity;

import com.zenmevo.android.ui.AbstractDialogFragment;

class RegisterPaymentMethodsActivity$4 implements AbstractDialogFragment.OnFragmentFinishedListener {
	
	final RegisterPaymentMethodsActivity activity;
	
	
	RegisterPaymentMethodsActivity$4(RegisterPaymentMethodsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
    public void onFragmentFinished(int resultCode) {
        // Any other result code leaves the screen open so another payment method can be tried.
        if (resultCode == Activity.RESULT_OK) {
        	this.activity.finish();
        }
    }
}
