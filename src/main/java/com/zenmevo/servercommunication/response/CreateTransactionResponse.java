/*
 * Holds a parsed transaction-creation reply; success requires a "transaction" object, and the
 * message is stored but not consulted.
 */
package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Transaction;

public class CreateTransactionResponse implements ServerResponse {

    @SerializedName(value = "transaction")
    private Transaction transaction;

    @SerializedName(value = "message")
    private String message;

    public CreateTransactionResponse() {
        this("");
    }

    public CreateTransactionResponse(String message) {
        this.message = message;
    }

    @Override
    public boolean isSuccess() {
        // So new CreateTransactionResponse("Error") reports failure only because its transaction
        // is null.
        return transaction != null;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
