/*
 * Builds the POST that adds a payment identity made of a provider and a handle for the user, and
 * parses the reply into a PaymentIdentityResponse; the store variant subclasses it and swaps only
 * the path.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.PaymentIdentityResponse;

/**
 * Adds a payment identity, e.g. a PayPal account, to the user at user/payment_identities.json,
 * wrapped as {"payment_identity": ...}.
 */
public class CreatePaymentIdentityPayPal extends BasePostRequest<PaymentIdentityResponse> {

    /**
     * Both values are sent as given under payment_identity; unlike the credit-card request, no
     * card data is added.
     */
    private String paymentServiceProvider;
    private String identificationHandle;

    public CreatePaymentIdentityPayPal(String paymentServiceProvider, String identificationHandle) {
        this.paymentServiceProvider = paymentServiceProvider;
        this.identificationHandle = identificationHandle;
    }

    @Override protected String getPath() {
        return "user/payment_identities.json";
    }

    /**
     * The store subclass inherits this body, so changing it changes both the user request and the
     * store request.
     */
    @Override
    protected String getJsonBody() {
        JsonObject jsonIdentity = new JsonObject();
        jsonIdentity.addProperty("payment_service_provider", paymentServiceProvider);
        jsonIdentity.addProperty("identification_handle", identificationHandle);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("payment_identity", jsonIdentity);
        return jsonObject.toString();
    }

    @Override
    protected PaymentIdentityResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, PaymentIdentityResponse.class, new PaymentIdentityResponse("Invalid payment identity"));
    }
}
