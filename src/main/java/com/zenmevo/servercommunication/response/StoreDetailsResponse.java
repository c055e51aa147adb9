/*
 * Holds a parsed store; success depends only on a store being present, so the message, null by
 * default, is stored but never consulted by isSuccess.
 */
package com.zenmevo.servercommunication.response;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Store;

public class StoreDetailsResponse implements ServerResponse {

    @SerializedName(value = "store")
    private Store store;

    @SerializedName(value = "message")
    private String message;

    public StoreDetailsResponse() {
        this(null);
    }

    public StoreDetailsResponse(String message) {
        this.message = message;
    }

    public Store getStore() {
        return store;
    }

    @Override
    public boolean isSuccess() {
        return store != null;
    }
}
