/*
 * A named group with an id, a transaction count and a list of transaction entries typed as Device,
 * mapped by Gson.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stash {
    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "id")
    private int mId;

    /**
     * Read separately from transaction_count. No setter ties it to the size of the transactions
     * list, so the two can disagree, for example a count of 5 with a null list.
     */
    @SerializedName(value = "transaction_count")
    private int mTransactionCount;

    @SerializedName(value = "transactions")
    private List<Device> mTransactions;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getTransactionCount() {
        return mTransactionCount;
    }

    public void setTransactionCount(int transactionCount) {
        this.mTransactionCount = transactionCount;
    }

    public List<Device> getTransactions() {
        return mTransactions;
    }

    public void setTransactions(List<Device> transactions) {
        this.mTransactions = transactions;
    }

}
