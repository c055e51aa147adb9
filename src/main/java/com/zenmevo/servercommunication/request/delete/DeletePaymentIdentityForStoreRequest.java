/*
 * Sends a DELETE that removes one payment identity from a store and reports only whether the
 * server accepted it, without reading the response body.
 */
package com.zenmevo.servercommunication.request.delete;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class DeletePaymentIdentityForStoreRequest extends BaseDeleteRequest {

    private String storeId;
    private String paymentIdentityId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }

    public DeletePaymentIdentityForStoreRequest(String storeId, String paymentIdentityId) {
        this.storeId = storeId;
        this.paymentIdentityId = paymentIdentityId;
    }

    protected DefaultResponse parseDefaultResponse(NetworkResponse response) {
        // Any 2xx status counts as success, so 200 and 204 give true, while 199, 300 or 404 give
        // false.
        boolean success = response.statusCode >= 200 && response.statusCode < 300;
        return new DefaultResponse(success);
    }

    @Override
    protected String getPath() {
        // For store "5" and identity "9" the path is merchant/stores/5/payment_identities/9.json.
        return String.format("merchant/stores/%s/payment_identities/%s.json", storeId, paymentIdentityId);
    }

}
