/*
 * Fills the large PayPal row: the selected PayPal icon, a fixed title, the identity's
 * identification handle as the number, and the whole details layout hidden.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.view.View;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public class PaypalLargeViewHolder extends PaymentMethodsBaseViewHolder {
    public PaypalLargeViewHolder(final View view) {
        super(view);
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        iconView.setImageResource(PaymentMethods.PAYPAL.iconSelectedResId);
        titleView.setText(R.string.your_paypal_account);
        numberView.setText(paymentIdentity.getIdentificationHandle());
        detailsLayout.setVisibility(View.GONE);
    }
}
