/*
 * Builds the POST that creates a sell transaction: it picks the merchant-store path or the user
 * path by whether a store id was given, serialises the SellTransaction through GsonUtil under
 * "transaction", and parses the reply into a CreateTransactionResponse.
 */
package com.zenmevo.servercommunication.request.post;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.SellTransaction;
import com.zenmevo.servercommunication.response.CreateTransactionResponse;
import com.zenmevo.servercommunication.util.GsonUtil;

/**
 * Creates a sell transaction for a store of the merchant at
 * merchant/stores/{storeId}/transactions.json, or without a store for the user at
 * user/transactions.json, wrapped as {"transaction": ...}.
 */
public class CreateTransactionRequest extends BasePostRequest<CreateTransactionResponse> {

    /**
     * Only null selects the user path; any other value is put into the store path as it is.
     */
    private String storeId;
    private SellTransaction transaction;

    public CreateTransactionRequest(String storeId, SellTransaction transaction) {
        this.storeId = storeId;
        this.transaction = transaction;
    }

    @Override protected String getPath() {
        // For storeId "7" the path is "merchant/stores/7/transactions.json"; for null it is
        // "user/transactions.json".
        return storeId == null ? "user/transactions.json" : String.format("merchant/stores/%s/transactions.json", storeId);
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("transaction", GsonUtil.toJsonTree(transaction));
        return jsonObject.toString();
    }

    @Override
    protected CreateTransactionResponse parseResponse(NetworkResponse networkResponse) {
        return parseResponse(networkResponse, CreateTransactionResponse.class, new CreateTransactionResponse());
    }
}
