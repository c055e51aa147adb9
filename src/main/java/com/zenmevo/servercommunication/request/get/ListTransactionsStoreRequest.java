/*
 * Lists one store's transactions with the desc flag set and parses the reply into a
 * ListTransactionsResponse, or into an error response if parsing fails.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ListTransactionsResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ListTransactionsStoreRequest extends BaseGetRequest {

    private String storeId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseListTransactionsResponse(networkResponse);
    }

    public ListTransactionsStoreRequest(String storeId) {
        this.storeId = storeId;
        // desc is always sent as "1", and this constructor offers the caller no way to change it.
        addParam("desc", "1");
    }

    @Override
    protected String getPath() {
        return String.format("merchant/stores/%s/transactions.json", storeId);
    }

    protected ListTransactionsResponse parseListTransactionsResponse(NetworkResponse response) {
        ListTransactionsResponse result;

        try {
            result = IOUtil.parseResponse(response, ListTransactionsResponse.class);
        } catch (Exception e) {
            // Parse errors are dropped silently and turned into a response with the Invalid
            // UserDetails message.
            result = new ListTransactionsResponse("Invalid UserDetails");
        }

        return result;
    }

}
