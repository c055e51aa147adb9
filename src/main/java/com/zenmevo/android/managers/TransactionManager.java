/*
 * Sends transaction requests through the shared request executor. One request creates a sell
 * transaction; the other tells the server that a transaction is paid from one payment identity to
 * another. Each instance collects the tags of its payment requests, so cancelRequests can cancel
 * all of them at once.
 */
package com.zenmevo.android.managers;

import android.content.Context;

import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.SellTransaction;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.request.post.CreateTransactionRequest;
import com.zenmevo.servercommunication.request.put.AssumeTransactionRequest;
import com.zenmevo.servercommunication.response.CreateTransactionResponse;
import com.zenmevo.servercommunication.response.DefaultResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates sell transactions and announces the payment of a transaction to the server. The payment
 * requests started by one instance can be cancelled together.
 */
public class TransactionManager {

    /**
     * Tags of the payment requests this instance started. requestPayment fills the list and
     * cancelRequests empties it; create requests are not tracked here.
     */
    private final List<Object> requestTags = new ArrayList<Object>();

    /**
     * Creates a transaction for the merchant's first store, or the user's own one in the private role.
     */
    public void createTransaction(Context context, double amount, String currencyCode, String name,
                                  ExecutorListener<CreateTransactionResponse> listener) {
        // Only the merchant role sends the merchant slug as store id. Every other role sends null.
        String storeId = UserRoleManager.getInstance(context).getRole() == UserRole.MERCHANT ? UserManager.getInstance(context).getMerchantSlug() : null;
        SellTransaction sellTransaction = new SellTransaction(amount, currencyCode, name);
        RequestExecutor.getInstance(context).execute(new CreateTransactionRequest(storeId, sellTransaction), listener);
    }

    /**
     * Tells the server that the user pays the transaction from the sender identity to the receiver
     * identity. Without a receiver payment method or identity the listener gets onError at once.
     */
    public void requestPayment(Context context, String receiverPaymentIdentityId, PaymentMethods receiverMethod,
                               Transaction transaction, String senderPaymentIdentityId,
                               final ExecutorListener<DefaultResponse> listener) {
        // A null transaction, or an id the transaction does not hold, gives a null identity, which
        // ends in onError just below.
        PaymentIdentity receiverIdentity = transaction != null ? transaction.getPaymentIdentityById(receiverPaymentIdentityId) : null;
        if (receiverMethod == null || receiverIdentity == null) {
            // Called synchronously, before any request is made, so the listener can run before
            // this method returns.
            listener.onError("Invalid payment identity.");
            return;
        }

        // Besides both identity ids, the request carries the receiver's identification handle
        // taken from the transaction and the method's code.
        AssumeTransactionRequest request = new AssumeTransactionRequest(receiverPaymentIdentityId,
                receiverIdentity.getIdentificationHandle(), receiverMethod.getCode(), transaction, senderPaymentIdentityId);
        // The tag is saved before execute, so a cancelRequests call straight after this already
        // covers the request.
        requestTags.add(request.getTag());
        RequestExecutor.getInstance(context).execute(request, new ExecutorListener<DefaultResponse>() {
            @Override
            public void onResponse(DefaultResponse response) {
                // A server-side failure becomes onError with the response message, so the caller's
                // onResponse only ever sees successes.
                if (response.isSuccess()) {
                    listener.onResponse(response);
                } else {
                    listener.onError(response.getMessage());
                }
            }

            @Override
            public void onError(String data) {
                listener.onError(data);
            }
        });
    }

    public void cancelRequests(Context context) {
        // Tags are not removed when a request finishes. This loop therefore also covers requests
        // that have already completed, and afterwards forgets every tag.
        for (Object tag : requestTags) {
            RequestExecutor.getInstance(context).cancelAll(tag);
        }
        requestTags.clear();
    }
}
