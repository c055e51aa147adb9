/*
 * Reports an added payment identity, or a message when adding failed.
 */
package com.zenmevo.android.paymentmethods.controller;

import com.zenmevo.servercommunication.models.PaymentIdentity;

public interface OnAddPaymentListener {
    void onPaymentAdded(PaymentIdentity identity);
    void onAddFailed(String msg);
}
