package com.zenmevo.android.paymentmethods.ui;

import android.view.View;

import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.models.PaymentIdentity;

/**
 * Fills the small PayPal row: the plain PayPal icon and the identification handle as the number.
 * Only the value view is hidden, while the large row hides the whole details layout.
 */
public class PaypalViewHolder extends PaymentMethodsBaseViewHolder {
    public PaypalViewHolder(final View view) {
        super(view);
    }

    @Override
    public void bind(PaymentIdentity paymentIdentity) {
        iconView.setImageResource(PaymentMethods.PAYPAL.iconResId);
        numberView.setText(paymentIdentity.getIdentificationHandle());
        valueView.setVisibility(View.GONE);
    }
}
