/*
 * Holds the message from a store update reply; success means the message is empty, so the null
 * default succeeds and the "Error" set on a parse failure fails.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;

public class UpdateStoreResponse implements ServerResponse {

    @SerializedName(value = "message")
    private String message;

    public UpdateStoreResponse() {
        this(null);
    }

    public UpdateStoreResponse(String message) {
        this.message = message;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.isEmpty(message);
    }
}
