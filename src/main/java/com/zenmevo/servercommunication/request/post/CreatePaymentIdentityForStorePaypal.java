/*
 * Changes only the path of the parent request; body building and response parsing are inherited
 * unchanged.
 */
package com.zenmevo.servercommunication.request.post;

/**
 * Adds a payment identity, e.g. a PayPal account, to a store of the merchant at
 * merchant/stores/{storeId}/payment_identities.json. The body is the same as for the user.
 */
public class CreatePaymentIdentityForStorePaypal extends CreatePaymentIdentityPayPal {

    private String storeId;

    public CreatePaymentIdentityForStorePaypal(String storeId, String paymentServiceProvider, String identificationHandle) {
        super(paymentServiceProvider, identificationHandle);
        this.storeId = storeId;
    }

    @Override protected String getPath() {
        // A store id "s1" gives "merchant/stores/s1/payment_identities.json"; the parent
        // constructor only stores its values, so nothing reads the path before storeId is
        // assigned.
        return String.format("merchant/stores/%s/payment_identities.json", storeId);
    }
}
