/*
 * PUTs a store to merchant/stores/<storeId>.json, marking it public before serializing it as
 * {"store": ...}. The reply body is parsed into UpdateStoreResponse, and any parse failure becomes
 * an error response.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.response.UpdateStoreResponse;
import com.zenmevo.servercommunication.util.GsonUtil;
import com.zenmevo.servercommunication.util.IOUtil;

/**
 * Sets the Store as public.
 */
public class UpdateStoreRequest extends BasePutRequest<UpdateStoreResponse> {

    private String storeId;
    private Store store;

    public UpdateStoreRequest(String storeId, Store store) {
        this.storeId = storeId;
        this.store = store;
    }

    @Override protected String getPath() {
        return String.format("merchant/stores/%s.json", storeId);
    }

    @Override
    protected String getJsonBody() {
        JsonObject jsonObject = new JsonObject();
        // Sets the flag on the caller's own Store object, so the change stays after the request;
        // it runs again on every body build.
        store.setPublic(true);
        jsonObject.add("store", GsonUtil.toJsonTree(store));
        return jsonObject.toString();
    }

    @Override
    protected UpdateStoreResponse parseResponse(NetworkResponse networkResponse) {
        return parseUpdateStoreResponse(networkResponse);
    }

    protected UpdateStoreResponse parseUpdateStoreResponse(NetworkResponse networkResponse) {
        UpdateStoreResponse updateStoreResponse;
        try {
            updateStoreResponse = IOUtil.parseResponse(networkResponse, UpdateStoreResponse.class);
        } catch (Exception e) {
            // Catching every exception yields a message of "Error", which
            // UpdateStoreResponse.isSuccess reads as failure.
            updateStoreResponse = new UpdateStoreResponse("Error");
        }
        return updateStoreResponse;
    }
}
