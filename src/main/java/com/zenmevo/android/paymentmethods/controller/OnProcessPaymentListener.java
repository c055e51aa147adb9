/*
 * Reports that a payment process completed, or failed with a message.
 */
package com.zenmevo.android.paymentmethods.controller;

public interface OnProcessPaymentListener {
    void onProcessCompleted();
    void onProcessFailed(String msg);
}
