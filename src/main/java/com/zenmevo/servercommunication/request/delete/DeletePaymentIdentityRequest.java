/*
 * Sends a DELETE for one of the current user's payment identities and reports success from the
 * status code alone, without reading the body.
 */
package com.zenmevo.servercommunication.request.delete;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class DeletePaymentIdentityRequest extends BaseDeleteRequest {

    private String paymentIdentityId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseDefaultResponse(networkResponse);
    }

    public DeletePaymentIdentityRequest(String paymentIdentityId) {
        this.paymentIdentityId = paymentIdentityId;

        // Besides appearing in the path, the id is also sent as a payment_identity_id parameter
        // through the base class's parameter map.
        addParam("payment_identity_id", paymentIdentityId);
    }

    protected DefaultResponse parseDefaultResponse(NetworkResponse response) {
        // Any 2xx status is success: 200 or 204 give true, while 404 gives false.
        boolean success = response.statusCode >= 200 && response.statusCode < 300;
        return new DefaultResponse(success);
    }

    @Override
    protected String getPath() {
        // Unlike the store variant, this path has no .json suffix, so identity "9" gives
        // user/payment_identities/9.
        return String.format("user/payment_identities/%s", paymentIdentityId);
    }

}
