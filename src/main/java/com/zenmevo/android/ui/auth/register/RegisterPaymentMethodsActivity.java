package com.zenmevo.android.ui.auth.register;

import android.os.Bundle;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.PinSecuredActivity;

/**
 * Lets a newly registered user add a PayPal account or a credit card.
 */
public class RegisterPaymentMethodsActivity extends PinSecuredActivity {

    /**
     * Shared by both add-payment fragments; it closes this screen once either finishes with
     * RESULT_OK.
     */
    AbstractDialogFragment.OnFragmentFinishedListener fragmentFinishedListener = new RegisterPaymentMethodsActivity$4(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_payment_methods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_OK is set up front with the incoming intent, so leaving by back or after adding a
        // method both report success to the caller.
        setResult(RESULT_OK, getIntent());
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.paypal_button).setOnClickListener(new RegisterPaymentMethodsActivity$1(this));

        findViewById(R.id.creditcard_button).setOnClickListener(new RegisterPaymentMethodsActivity$2(this));

        findViewById(R.id.back_image_view).setOnClickListener(new RegisterPaymentMethodsActivity$3(this));
    }
}
