/*
 * A POST that cancels one transaction, identified by its guid. The body is empty JSON and success
 * depends only on the status.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.response.DefaultResponse;

/**
 * Cancels an open transaction through user/transactions/{guid}/cancel.json. The transaction is
 * named only by the path.
 */
public class CancelTransactionRequest extends BasePostRequest<DefaultResponse> {

    private String transactionGuid;

    public CancelTransactionRequest(String transactionGuid) {
        // Used as given; String.format in getPath inserts it into the path without escaping.
        this.transactionGuid = transactionGuid;
    }

    @Override protected String getPath() {
        return String.format("user/transactions/%s/cancel.json", transactionGuid);
    }

    @Override
    protected String getJsonBody() {
        // An empty JsonObject serialises to "{}", which meets the base class rule that every POST
        // has a JSON body.
        return new JsonObject().toString();
    }

    @Override
    protected DefaultResponse parseResponse(NetworkResponse networkResponse) {
        // Any 2xx status counts as a successful cancel, whatever the body contains.
        return parseDefaultResponse(networkResponse);
    }
}
