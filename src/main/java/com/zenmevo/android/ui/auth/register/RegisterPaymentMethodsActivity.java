/*
 * Lets a newly registered user attach a PayPal account or a credit card by attaching the matching
 * fragment on button tap. Both fragments report back to one shared listener, which closes the
 * screen only on RESULT_OK. The result is set to RESULT_OK with the launching intent at creation,
 * so it stands however the screen closes unless a later setResult replaces it.
 */
package com.zenmevo.android.ui.auth.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.paymentmethods.payworks.creditcard.RegisterCreditCardDetailsFragment;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.PinSecuredActivity;
import com.zenmevo.android.ui.TabableFragment;

/**
 * Lets a newly registered user add a PayPal account or a credit card.
 */
public class RegisterPaymentMethodsActivity extends PinSecuredActivity {

    /**
     * One listener instance is shared by both fragments and is created with this activity at field
     * initialization.
     */
    AbstractDialogFragment.OnFragmentFinishedListener fragmentFinishedListener = new CloseOnSuccessListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_payment_methods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up front so the caller receives RESULT_OK with the original intent even if the user
        // leaves without adding a payment method.
        setResult(RESULT_OK, getIntent());
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.paypal_button).setOnClickListener(new PayPalClickListener(this));

        findViewById(R.id.creditcard_button).setOnClickListener(new CreditCardClickListener(this));

        findViewById(R.id.back_image_view).setOnClickListener(new BackClickListener(this));
    }

	static class PayPalClickListener implements View.OnClickListener {
	
		final RegisterPaymentMethodsActivity activity;
	
	
		PayPalClickListener(RegisterPaymentMethodsActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onClick(View view) {
			TabableFragment fragment = new RegisterPayPalFragment();
	        fragment.setOnFragmentFinishedListener(this.activity.fragmentFinishedListener);
	        // The tag passed to attachFragment names the PayPal fragment; the credit card listener
	        // uses its own tag.
	        this.activity.attachFragment(fragment, "ADD_PAYPAL_ACCOUNT");
		}
	
	}

	static class CreditCardClickListener implements View.OnClickListener {
	
		final RegisterPaymentMethodsActivity activity;
	
	
		CreditCardClickListener(RegisterPaymentMethodsActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onClick(View view) {
			TabableFragment fragment = new RegisterCreditCardDetailsFragment();
	        fragment.setOnFragmentFinishedListener(this.activity.fragmentFinishedListener);
	        this.activity.attachFragment(fragment, "NEW_CREDITCARD_DETAILS");
		}
	
	}

	static class BackClickListener implements View.OnClickListener {
	
		final RegisterPaymentMethodsActivity activity;
	
	
		BackClickListener(RegisterPaymentMethodsActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onClick(View view) {
			// The back arrow goes through onBackPressed so it behaves the same as the system back
			// key.
			this.activity.onBackPressed();
		}
	
	}

	static class CloseOnSuccessListener implements AbstractDialogFragment.OnFragmentFinishedListener {
	
		final RegisterPaymentMethodsActivity activity;
	
	
		CloseOnSuccessListener(RegisterPaymentMethodsActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
	    public void onFragmentFinished(int resultCode) {
	        // Non-OK result codes leave the screen open so the user can try again or pick the
	        // other method.
	        if (resultCode == Activity.RESULT_OK) {
	        	this.activity.finish();
	        }
	    }
	}
}
