/*
 * Lists the current user's transactions from a fixed path with desc set to "1", and parses the
 * body into a ListTransactionsResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ListTransactionsResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ListTransactionsUserRequest extends BaseGetRequest {

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseListTransactionsResponse(networkResponse);
    }

    public ListTransactionsUserRequest() {
        // The flag is added in the constructor, so it is in the parameter map from the moment the
        // request exists.
        addParam("desc", "1");
    }

    @Override
    protected String getPath() {
        return "user/transactions.json";
    }

    protected ListTransactionsResponse parseListTransactionsResponse(NetworkResponse response) {
        ListTransactionsResponse result;

        try {
            result = IOUtil.parseResponse(response, ListTransactionsResponse.class);
        } catch (Exception e) {
            // Unlike the store variant, this prints the stack trace before falling back to the
            // error response.
            e.printStackTrace();
            result = new ListTransactionsResponse("Invalid UserDetails");
        }

        return result;
    }

}
