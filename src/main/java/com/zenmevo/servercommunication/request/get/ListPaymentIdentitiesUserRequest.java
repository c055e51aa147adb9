/*
 * Lists the current user's payment identities from a fixed path with a silent GET that takes no
 * constructor arguments, then parses the reply into a ListPaymentIdentitiesResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ListPaymentIdentitiesUserRequest extends BaseGetRequest {

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseListPaymentIdentitiesResponse(networkResponse);
    }

    @Override
    public boolean isSilent() {
        return true;
    }

    @Override
    protected String getPath() {
        // The path is constant, so every instance reaches the same endpoint.
        return "user/payment_identities.json";
    }

    protected ListPaymentIdentitiesResponse parseListPaymentIdentitiesResponse(NetworkResponse response) {
        ListPaymentIdentitiesResponse result;

        try {
            result = IOUtil.parseResponse(response, ListPaymentIdentitiesResponse.class);
        } catch (Exception e) {
            // Any parse exception is swallowed without logging and replaced by a response carrying
            // the Invalid UserDetails message.
            result = new ListPaymentIdentitiesResponse("Invalid UserDetails");
        }

        return result;
    }

}
