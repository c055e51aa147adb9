/*
 * Declares a controller's two entry points: setup with caller-chosen data, and starting a
 * transaction's payment from a fragment.
 */
package com.zenmevo.android.paymentmethods.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenmevo.servercommunication.models.Transaction;

public interface IPaymentController {
    <D> void initialize(Activity activity, D data);

    void startPayment(Fragment fragment, Transaction transaction);
}
