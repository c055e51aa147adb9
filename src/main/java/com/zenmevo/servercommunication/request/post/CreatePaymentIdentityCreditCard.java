/*
 * Builds the POST that stores a tokenised card for the user: the six constructor strings are split
 * between an outer payment_identity object and a nested credit_card_data object, and the reply is
 * parsed into a PaymentIdentityResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.PaymentIdentityResponse;

/**
 * Adds a tokenised credit card to the user at user/payment_identities.json. The token is the
 * identification handle; only the masked number, the holder and the expiry ("MM/yy") go along as
 * credit_card_data.
 */
public class CreatePaymentIdentityCreditCard extends BasePostRequest<PaymentIdentityResponse> {

    /**
     * All six values are kept as given and only read by getJsonBody; none is checked or
     * reformatted here, so expiry must already arrive in the expected form.
     */
    private String paymentServiceProvider;
    private String token;
    private String brand;
    private String maskedNumber;
    private String cardHolder;
    private String expiry;

    public CreatePaymentIdentityCreditCard(String paymentServiceProvider, String token, String brand, String maskedNumber,
                                           String cardHolder, String expiry) {
        this.paymentServiceProvider = paymentServiceProvider;
        this.token = token;
        this.brand = brand;
        this.maskedNumber = maskedNumber;
        this.cardHolder = cardHolder;
        this.expiry = expiry;
    }

    @Override protected String getPath() {
        return "user/payment_identities.json";
    }

    @Override
    protected String getJsonBody() {
        // The token stays out of this nested object and travels only as identification_handle one
        // level up.
        JsonObject jsonCard = new JsonObject();
        jsonCard.addProperty("masked_number", maskedNumber);
        jsonCard.addProperty("card_holder", cardHolder);
        jsonCard.addProperty("expiry", expiry);
        jsonCard.addProperty("brand", brand);

        JsonObject jsonIdentity = new JsonObject();
        jsonIdentity.addProperty("payment_service_provider", paymentServiceProvider);
        jsonIdentity.addProperty("identification_handle", token);
        // brand is sent twice, in the identity and inside credit_card_data, both taken from the
        // same field.
        jsonIdentity.addProperty("brand", brand);
        jsonIdentity.add("credit_card_data", jsonCard);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("payment_identity", jsonIdentity);
        return jsonObject.toString();
    }

    @Override
    protected PaymentIdentityResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, PaymentIdentityResponse.class, new PaymentIdentityResponse("Invalid payment identity"));
    }
}
