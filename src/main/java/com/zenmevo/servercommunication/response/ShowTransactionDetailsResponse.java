/*
 * Holds a parsed transaction plus an error string read from the "error" key; success needs both an
 * empty error and a non-null transaction.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Transaction;

public class ShowTransactionDetailsResponse implements ServerResponse {

    @SerializedName(value = "transaction")
    private Transaction transaction;

    @SerializedName(value = "error")
    private String error;

    public ShowTransactionDetailsResponse() {
        this("");
    }

    public ShowTransactionDetailsResponse(String error) {
        this.error = error;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public boolean isSuccess() {
        // A transaction with error "x" fails, and an empty error without a transaction fails too.
        return TextUtils.isEmpty(error) && transaction != null;
    }
}
