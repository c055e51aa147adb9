/*
 * Holds the Gson-mapped body text and transaction of a checkin cloud message, on top of the
 * command and guid kept by the base class.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.models.Transaction;

/**
 * Field class for checkin messages
 */
public class CheckinCloudMessageData extends CloudMessageData {

    @SerializedName("body")
    private String body;

    /**
     * CloudMessageReceiver forwards a please-pay message only when this transaction and its guid
     * are non-null.
     */
    @SerializedName("transaction")
    private Transaction transaction;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
