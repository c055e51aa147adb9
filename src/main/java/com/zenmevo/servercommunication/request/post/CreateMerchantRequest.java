/*
 * Builds the POST that creates a merchant from a Merchant model: GsonUtil turns the model into a
 * JSON tree, the tree is nested under "merchant", and the reply is parsed into a
 * CreateMerchantResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.response.CreateMerchantResponse;
import com.zenmevo.servercommunication.util.GsonUtil;

/**
 * Opens a business for the user: sends the merchant to merchant.json, wrapped as {"merchant": ...}.
 */
public class CreateMerchantRequest extends BasePostRequest<CreateMerchantResponse> {

    private Merchant merchant;

    public CreateMerchantRequest(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override protected String getPath() {
        return "merchant.json";
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        // The keys under "merchant" come from GsonUtil's serialisation of the Merchant, not from
        // this class, so changes to the model show up directly in the body.
        jsonObject.add("merchant", GsonUtil.toJsonTree(merchant));
        return jsonObject.toString();
    }

    @Override
    protected CreateMerchantResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, CreateMerchantResponse.class, new CreateMerchantResponse("Invalid merchant"));
    }
}
