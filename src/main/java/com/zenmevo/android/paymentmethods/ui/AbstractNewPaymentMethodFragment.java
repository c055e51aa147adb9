/*
 * Base for fragments that add a payment method. In onCreate it asks the subclass for its
 * PaymentMethods and keeps the result. Later, submitPayment registers the fragment as the add
 * listener and starts that method with the given data. If getPaymentMethods returned null,
 * submitPayment does nothing.
 */
package com.zenmevo.android.paymentmethods.ui;

import android.os.Bundle;

import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.controller.OnAddPaymentListener;
import com.zenmevo.android.ui.TabableFragment;

public abstract class AbstractNewPaymentMethodFragment extends TabableFragment implements OnAddPaymentListener {

    private PaymentMethods paymentMethods;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentMethods = getPaymentMethods();
    }

    public abstract PaymentMethods getPaymentMethods();


    /**
     * Registers this fragment as listener and hands the given payment data to the payment method.
     */
    public final <T> void submitPayment(T paymentMethod) {
        if(paymentMethods!=null) {
            // The listener is set before initialize, so the add result can reach this fragment's
            // callbacks.
            paymentMethods.setAddPaymentListener(this);
            paymentMethods.initialize(getActivity(),paymentMethod);
        }
    }

    public interface ISwitchToExistingFragment {

        void switchToExistingFragment();
    }
}
