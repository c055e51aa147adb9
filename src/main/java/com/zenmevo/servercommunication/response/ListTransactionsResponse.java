/*
 * Holds a parsed transaction list; success means the message is empty, so getTransactions can
 * return null even when isSuccess is true, for example when the reply has neither key.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Transaction;

import java.util.List;

public class ListTransactionsResponse implements ServerResponse {

    @SerializedName(value = "transactions")
    private List<Transaction> transactions;

    @SerializedName(value = "message")
    private String message;

    public ListTransactionsResponse() {
        // Starts with an empty message, which isSuccess reads as success.
        this("");
    }

    public ListTransactionsResponse(String message) {
        this.message = message;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.isEmpty(message);
    }
}
