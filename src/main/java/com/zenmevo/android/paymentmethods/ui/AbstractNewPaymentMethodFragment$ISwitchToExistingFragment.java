package com.zenmevo.android.paymentmethods.ui;

/**
 * Implemented by hosts that can show the existing payment methods after one has been added.
 */
public interface AbstractNewPaymentMethodFragment$ISwitchToExistingFragment {

    void switchToExistingFragment();
}
