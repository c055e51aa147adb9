/*
 * Lets the user add a PayPal account or postpone it, and closes once either is done. The PayPal
 * button attaches a RegisterPayPalFragment whose RESULT_OK closes the activity.
 * RegisterPhoneContactActivity starts this screen with request 1002 and finishes itself when it
 * returns, whatever result it gives.
 */
package com.zenmevo.android.ui.auth.register;

import android.os.Bundle;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.PinSecuredActivity;
import com.zenmevo.android.ui.TabableFragment;

public class RegisterStorePaymentMethodsPayPalActivity extends PinSecuredActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_payment_methods_paypal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.register_payment_methods_payPal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabableFragment fragment = new RegisterPayPalFragment();
                fragment.setOnFragmentFinishedListener(new AbstractDialogFragment.OnFragmentFinishedListener() {
                    @Override
                    public void onFragmentFinished(int result) {
                        // A result other than RESULT_OK leaves the screen open so the user can
                        // retry or choose later.
                        if (result == RESULT_OK) {
                            finish();
                        }
                    }
                });
                attachFragment(fragment, "ADD_PAYPAL_ACCOUNT");
            }
        });
        findViewById(R.id.register_payment_methods_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set anywhere here, so the caller receives the default
                // RESULT_CANCELED, which RegisterPhoneContactActivity does not check.
                finish();
            }
        });
    }

}
