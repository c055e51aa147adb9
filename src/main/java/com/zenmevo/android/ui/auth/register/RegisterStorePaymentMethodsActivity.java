/*
 * Offers payment setup choices during registration: add a PayPal account in a fragment, register a
 * phone contact, or skip for later. The result is set to RESULT_OK in onCreate, so the caller sees
 * success on every exit path. The PayPal fragment closes the screen when it reports RESULT_OK. The
 * phone option starts RegisterPhoneContactActivity under request code 1002, and a RESULT_OK reply
 * to that request also finishes this screen.
 */
package com.zenmevo.android.ui.auth.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.paypal.RegisterPayPalFragment;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.PinSecuredActivity;
import com.zenmevo.android.ui.TabableFragment;

public class RegisterStorePaymentMethodsActivity extends PinSecuredActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_store_payment_methods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this is set before any choice is made, leaving through the later button, the
        // PayPal fragment or the phone screen all report RESULT_OK with the incoming intent as
        // data.
        setResult(RESULT_OK, getIntent());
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
                        // Any other result from the fragment leaves the options on screen.
                        if (result == RESULT_OK) {
                            finish();
                        }
                    }
                });
                attachFragment(fragment, "ADD_PAYPAL_ACCOUNT");
            }
        });
        findViewById(R.id.register_payment_methods_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reusing and retargeting the incoming intent carries over all its extras,
                // including any NO_REDIRECT flag that RegisterPhoneContactActivity reads.
                Intent intent = getIntent();
                intent.setClass(RegisterStorePaymentMethodsActivity.this, RegisterPhoneContactActivity.class);
                startActivityForResult(intent, 1002);
            }
        });
        findViewById(R.id.register_payment_methods_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the phone contact registration was completed
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
