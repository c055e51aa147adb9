/*
 * Gives payment controllers one slot each for a process listener and an add listener, and
 * implements both listener interfaces itself, so subclasses report outcomes by calling their own
 * on* methods, which forward to whichever listener is set. handleActivityResult does nothing
 * unless a subclass overrides it.
 */
package com.zenmevo.android.paymentmethods.controller;

import android.content.Intent;

import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.io.Serializable;

public abstract class AbstractPaymentController implements IPaymentController, OnAddPaymentListener, OnProcessPaymentListener, Serializable {

    private OnProcessPaymentListener processPaymentListener;
    private OnAddPaymentListener addPaymentListener;

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Default impl
    }

    public void setProcessPaymentListener(OnProcessPaymentListener listener){
        processPaymentListener = listener;
    }

    public void setAddPaymentListener(OnAddPaymentListener listener){
        addPaymentListener = listener;
    }

    @Override
    public void onProcessCompleted() {
        // With no listener set the outcome is dropped without error; the same null check guards
        // all four callbacks.
        if (processPaymentListener != null){
            processPaymentListener.onProcessCompleted();
        }
    }

    @Override
    public void onProcessFailed(String msg) {
        if (processPaymentListener != null){
            processPaymentListener.onProcessFailed(msg);
        }
    }

    @Override
    public void onPaymentAdded(PaymentIdentity identity) {
        if (addPaymentListener != null){
            addPaymentListener.onPaymentAdded(identity);
        }
    }

    @Override
    public void onAddFailed(String msg) {
        if (addPaymentListener != null){
            addPaymentListener.onAddFailed(msg);
        }
    }
}
