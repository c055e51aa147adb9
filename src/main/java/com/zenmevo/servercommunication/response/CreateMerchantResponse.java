/*
 * Holds a parsed merchant-creation reply; success means the message is empty, whether or not a
 * merchant was parsed.
 */
package com.zenmevo.servercommunication.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.models.Merchant;

public class CreateMerchantResponse implements ServerResponse {

    @SerializedName(value = "merchant")
    private Merchant merchant;

    @SerializedName(value = "message")
    private String message;

    public CreateMerchantResponse() {
        this("");
    }

    public CreateMerchantResponse(String message) {
        this.message = message;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    @Override
    public boolean isSuccess() {
        // Null or "" both count as success; any non-empty text such as "Error" reports failure.
        return TextUtils.isEmpty(message);
    }
}
