/*
 * Lists the payment identities registered for one store with a silent GET and parses the reply
 * into a ListPaymentIdentitiesResponse, falling back to an error response when parsing fails.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ListPaymentIdentitiesStoreRequest extends BaseGetRequest {

    private String storeId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseListPaymentIdentitiesResponse(networkResponse);
    }

    @Override
    public boolean isSilent() {
        return true;
    }

    public ListPaymentIdentitiesStoreRequest(String storeId) {
        this.storeId = storeId;
    }

    @Override
    protected String getPath() {
        // Store "5" gives merchant/stores/5/payment_identities.json.
        return String.format("merchant/stores/%s/payment_identities.json", storeId);
    }

    protected ListPaymentIdentitiesResponse parseListPaymentIdentitiesResponse(NetworkResponse response) {
        ListPaymentIdentitiesResponse result;

        try {
            result = IOUtil.parseResponse(response, ListPaymentIdentitiesResponse.class);
        } catch (Exception e) {
            // On any parse exception the result carries the message Invalid UserDetails, and the
            // exception itself is discarded without logging.
            result = new ListPaymentIdentitiesResponse("Invalid UserDetails");
        }

        return result;
    }

}
