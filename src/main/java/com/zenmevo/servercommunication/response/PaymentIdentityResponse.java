/*
 * Holds a parsed payment identity and an optional message; success means the message is empty, and
 * getMessage exposes the text when it is not.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.PaymentIdentity;

public class PaymentIdentityResponse implements ServerResponse {

    @SerializedName(value = "payment_identity")
    private PaymentIdentity paymentIdentity;

    @SerializedName(value = "message")
    private String message;

    public PaymentIdentityResponse() {
        this("");
    }

    public PaymentIdentity getPaymentIdentity() {
        return paymentIdentity;
    }

    public PaymentIdentityResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        // A body with neither "message" nor "payment_identity" still reports success, with
        // getPaymentIdentity returning null.
        return TextUtils.isEmpty(message);
    }
}
