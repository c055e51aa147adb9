/*
 * Sends a PUT to a transaction's debit path with an empty JSON object as the body. It logs the
 * reply's HTTP status code at debug level, then hands that raw code to the response object.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.response.DebitPrivateTransactionResponse;

public class DebitPrivateTransactionRequest extends BasePutRequest<DebitPrivateTransactionResponse> {

    private Transaction transaction;

    /**
     * The transaction is not checked here; getPath reads its guid, so it must be non-null by the
     * time the path is built.
     */
    public DebitPrivateTransactionRequest(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    protected String getJsonBody() {
        // Always serializes to {}.
        return new JsonObject().toString();
    }

    @Override protected String getPath() {
        return String.format("user/transactions/%s/debit.json", transaction.getGuid());
    }

    @Override
    protected DebitPrivateTransactionResponse parseResponse(NetworkResponse networkResponse) {
        return parseDebitResponse(networkResponse);
    }

    protected DebitPrivateTransactionResponse parseDebitResponse(NetworkResponse networkResponse) {
        PaijLog.logDebug(getClass(), "Response with StatusCode: " + networkResponse.statusCode);
        return new DebitPrivateTransactionResponse(networkResponse.statusCode);
    }
}
