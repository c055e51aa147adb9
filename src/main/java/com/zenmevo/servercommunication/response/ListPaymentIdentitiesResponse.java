/*
 * Holds a parsed list of payment identities; success means the list key was present, and the
 * message, null by default, is not consulted.
 */
package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.PaymentIdentity;

import java.util.List;

public class ListPaymentIdentitiesResponse implements ServerResponse {

    @SerializedName(value = "payment_identities")
    private List<PaymentIdentity> paymentIdentities;

    @SerializedName(value = "message")
    private String message;

    public ListPaymentIdentitiesResponse() {
        this(null);
    }

    public ListPaymentIdentitiesResponse(String message) {
        this.message = message;
    }

    public List<PaymentIdentity> getPaymentIdentities() {
        return paymentIdentities;
    }

    @Override
    public boolean isSuccess() {
        // An empty list still counts as success; only a missing list fails.
        return paymentIdentities != null;
    }
}
